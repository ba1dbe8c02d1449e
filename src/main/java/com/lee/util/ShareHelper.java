package com.lee.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lee.news.model.BloxContent;

/**
 * Builds the intents behind the share action.
 */
public class ShareHelper {

    private ShareHelper() {}

    /**
     * A plain-text ACTION_SEND of the item's title and URL, or null when the item has no URL.
     */
    public static Intent getShareIntent(Context context, BloxContent item) {
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String title = item.getTitle();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // With title "T" and url "U" the text is "T U". Without a title it is "U" alone. The
        // subject carries the title even when it is null.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? url : title + " " + url);
        return intent;
    }
}
