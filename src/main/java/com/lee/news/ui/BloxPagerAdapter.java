/*
 * Supplies one fragment per content item to a ViewPager, chosen by the item's concrete type. The
 * constructor keeps only Article, CalendarEvent, YouTubeVideo, Link and ImageGallery items, in
 * their original order, so page positions count only those. getItem builds a new fragment on each
 * call. YouTube videos, and links whose URL is a YouTube address, go to the native player fragment
 * when the YouTube app is installed and to an embed page in a WebFragment otherwise. Other links
 * open their URL in a WebFragment.
 */
package com.lee.news.ui;

import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.youtube.player.YouTubeIntents;
import com.lee.news.NewsApplication;
import com.lee.news.fragment.ArticleFragment;
import com.lee.news.fragment.BloxYoutubeFragment;
import com.lee.news.fragment.CalendarEventFragment;
import com.lee.news.fragment.ImageGalleryGridFragment;
import com.lee.news.fragment.WebFragment;
import com.lee.news.model.Article;
import com.lee.news.model.BaseContent;
import com.lee.news.model.BloxContent;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.ContentSourceData;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BloxPagerAdapter extends FixedFragmentStatePagerAdapter {

    private ArrayList<BloxContent> pContent;


    public BloxPagerAdapter(FragmentManager fm, List<? extends BaseContent> mContentList) {
        super(fm);

        // When we add more type of object, we should add it in here
        pContent = new ArrayList<BloxContent>();
        // Items of any other type are dropped, so a list of 6 with one unsupported item gives 5
        // pages, and later positions shift down by one.
        for (BaseContent item :  mContentList) {
            if(item instanceof Article){
                pContent.add((Article)item);
            } else if (item instanceof CalendarEvent) {
                pContent.add((CalendarEvent)item);
            } else if (item instanceof YouTubeVideo) {
                pContent.add((YouTubeVideo)item);
            } else if (item instanceof Link) {
                pContent.add((Link)item);
            } else if (item instanceof ImageGallery) {
                pContent.add((ImageGallery)item);
            }

        }
    }

    public BloxPagerAdapter(FragmentManager fm, ContentSourceData selectedContentSourceData) {
        this(fm, selectedContentSourceData.getContent());
    }

    @Override
    public int getCount() {
        return pContent.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie in 0 to getCount()-1, or ArrayList.get throws.
        BloxContent content = pContent.get(position);
        Fragment mFrag = null;
        if(content instanceof Article){
            Article mArticle = (Article)content;
            mFrag = ArticleFragment.newInstance(mArticle);
        } else if (content instanceof CalendarEvent) {
            CalendarEvent event = (CalendarEvent)content;
            mFrag = CalendarEventFragment.newInstance(event);

        } else if (content instanceof YouTubeVideo) {
            // The installed-app check is made on every call that builds a video fragment.
            if(YouTubeIntents.isYouTubeInstalled(NewsApplication.getContext())) {
                mFrag = BloxYoutubeFragment.newInstance((YouTubeVideo)content);
            } else {
                mFrag = WebFragment.newInstance("https://www.youtube.com/embed/" +((YouTubeVideo)content).getVideoID());
            }

        } else if (content instanceof Link) {
            Pattern compiledPattern = Pattern.compile(
                "(?:https?://)?(?:www\\.)?youtu(?:be\\.com/watch\\?(?:.*?&(?:amp;)?)?v=|\\.be/)([\\w\u200c\u200b\\-]+)(?:&(?:amp;)?[\\w\\?=]*)?",
                Pattern.CASE_INSENSITIVE
            );

            // Create a matcher for the compiledPattern
            Matcher matcher = compiledPattern.matcher(content.getUrl());

            // Match the compiledPattern
            if (matcher.find()) {
                // Build a video from the matched id
                YouTubeVideo mVideo = new YouTubeVideo();
                mVideo.setVideoID(matcher.group(1));
                // The link's id is copied onto the built video, so the fragment carries the
                // original content id.
                mVideo.setId(content.getId());
                if(YouTubeIntents.isYouTubeInstalled(NewsApplication.getContext())) {
                    mFrag = BloxYoutubeFragment.newInstance(mVideo);
                } else {
                    mFrag = WebFragment.newInstance("https://www.youtube.com/embed/" + mVideo.getVideoID());
                }
            } else {
                mFrag = WebFragment.newInstance(content.getUrl());
            }
        } else if (content instanceof ImageGallery) {
            mFrag = ImageGalleryGridFragment.newInstance((ImageGallery)content);
        } else {
            mFrag = WebFragment.newInstance(content.getUrl());
            // When we add more type of object, we should add it in here



        }
        return mFrag;

    }
    /**
     * Reads from the filtered list, so positions match getItem and getCount.
     */
    public String getItemBloxContentId(int position) {
        return pContent.get(position).getId();
    }
}
