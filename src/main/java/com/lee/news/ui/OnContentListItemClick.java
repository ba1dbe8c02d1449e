/*
 * Opens ContentPagerActivity for the list item that was tapped, passing the section title.
 * Articles, links, galleries and videos are passed as the item itself, plus the source name when
 * one was given. Calendar events are passed as an id together with the BloxDataRequest, and open
 * only when a data request was supplied. Which constructor was used therefore decides what each
 * kind of item sends.
 */
package com.lee.news.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lee.news.activity.ContentPagerActivity;
import com.lee.news.db.BloxDataRequest;
import com.lee.news.model.Article;
import com.lee.news.model.BaseContent;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;

public class OnContentListItemClick implements AdapterView.OnItemClickListener {
    private Context context;
    private String contentSectionTitle;
    private BloxDataRequest dataRequest;
    private String contentSourceName;

    public OnContentListItemClick(Context context) {
        this(context, "", "");
    }

    public OnContentListItemClick(Context context, String contentSourceName, String contentSectionTitle) {
        this.context = context;
        this.contentSourceName = contentSourceName;
        this.contentSectionTitle = contentSectionTitle;
    }

    public OnContentListItemClick(Context context, BloxDataRequest dataRequest) {
        this(context, dataRequest, "");
    }
    public OnContentListItemClick(Context context, BloxDataRequest dataRequest, String contentSectionTitle) {
        this.context = context;
        this.dataRequest = dataRequest;
        this.contentSourceName = "";
        this.contentSectionTitle = contentSectionTitle;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the list's own adapter, so a wrapping adapter resolves its
        // own positions. A null item, such as an ad row's, matches neither branch and the click is
        // ignored.
        BaseContent content = (BaseContent)parent.getAdapter().getItem(position);
        if (
                (content instanceof Article) ||
                (content instanceof Link) ||
                (content instanceof ImageGallery) ||
                (content instanceof YouTubeVideo)
        ){
            Intent intent = new Intent(context, ContentPagerActivity.class);
            intent.putExtra("currentContentItem", content);
            intent.putExtra("contentSectionTitle", contentSectionTitle);
            // The constructors taking a BloxDataRequest set no source name, so none is sent.
            if (!contentSourceName.isEmpty()) intent.putExtra("contentSourceName", contentSourceName);
            context.startActivity(intent);

        } else if(content instanceof CalendarEvent) {
            Intent intent = new Intent(context, ContentPagerActivity.class);
            intent.putExtra("contentSectionTitle", contentSectionTitle);
            // With a constructor that takes no BloxDataRequest, a calendar event click starts
            // nothing.
            if (dataRequest != null) {
                intent.putExtra("currentItemId", ((CalendarEvent)content).getId());
                intent.putExtra("dataRequest", dataRequest);
                context.startActivity(intent);
            }
        }
    }
}
