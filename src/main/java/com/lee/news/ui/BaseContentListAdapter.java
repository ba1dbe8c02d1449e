/*
 * Backs list widgets with a list of content items, using each item's hash code as its id.
 * setContentList copies the incoming items into a new list. When the show_ads_in_stack flag is on,
 * it also inserts one placeholder Article with id "adInTheStack" right after the fifth item, which
 * subclasses draw as an ad row.
 */
package com.lee.news.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lee.news.R;
import com.lee.news.model.Article;
import com.lee.news.model.BaseContent;
import com.lee.news.model.BloxContent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContentListAdapter extends BaseAdapter {
    protected List<? extends BaseContent> contentList = new ArrayList<BaseContent>();
    public Context context;

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public BaseContent getItem(int i) {
        // Returns null past the end or when the list is null, and getItemId then yields 0 for that
        // position.
        return (contentList != null && i < contentList.size()) ? contentList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        BaseContent content = getItem(i);
        return content == null ? 0 : content.hashCode();
    }

    public List<? extends BaseContent> getContentList() {
        return contentList;
    }

    public void setContentList(List<? extends BaseContent> contentList) {
        List<BaseContent> tempArticleList = new ArrayList<BaseContent>();
        BloxContent ad = new Article();
        ad.setId("adInTheStack");
        // Example: with the flag on, seven items give eight, with the placeholder at index 5; five
        // items give six, with the placeholder last; four or fewer get none. The resource flag is
        // read only when i is 4.
        for (int i = 0; i < contentList.size(); i++) {
            tempArticleList.add(contentList.get(i));

            // Add adInTheStack
            if (i == 4 && context.getResources().getBoolean(R.bool.show_ads_in_stack)) {
                tempArticleList.add(ad);
            }
        }
        this.contentList = tempArticleList;
    }

    public BaseContentListAdapter(Context cx) {
        context = cx;
    }
}
