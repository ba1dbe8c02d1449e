/*
 * Checks how a video item in the article pager is shown. When the YouTube app's package is
 * registered in Robolectric's package manager, the visible page is a player fragment whose view is
 * a TextView showing the video id. Without it, a web fragment loads the embed URL instead. The
 * pager comes from helpers in ContentUriPagerActivityTest, and shownVideoPage picks the fragment
 * of the wanted type whose user-visible hint is set.
 */
package com.lee.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.activity.ContentUriPagerActivity;
import com.lee.news.activity.ContentUriPagerActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BloxYoutubeFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Throws an AssertionError rather than returning null, so a missing page fails with the type's
     * name.
     */
    private static Fragment shownVideoPage(ContentUriPagerActivity pager, Class<? extends Fragment> type) {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Robolectric builds a fresh environment for each test, so the install lasts only for the test
     * that calls this.
     */
    private static void installYouTube() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
    }

    @Test
    public void videoPlaysInTheYouTubePlayerWhenTheAppIsInstalled() {
        installYouTube();
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("yt-governor-address");
        Fragment player = shownVideoPage(pager, BloxYoutubeFragment.class);
        assertEquals("M7lc1UVf-VE", ((TextView) player.getView()).getText().toString());
    }

    @Test
    public void aPausedVideoPageStartsItsPlayerOnlyOnceResumed() {
        installYouTube();
        ActivityController<ContentUriPagerActivity> pager = ContentUriPagerActivityTest.pagerFromNewsList("yt-governor-address");
        Fragment player = shownVideoPage(pager.get(), BloxYoutubeFragment.class);
        // The player shows the id of the video it is started with.
        TextView video = (TextView) player.getView();
        // Pausing first and then clearing the text means any id shown later must come from a new
        // start.
        pager.pause();
        video.setText("");

        // Setting the hint while paused must not start the player; only the resume that follows
        // does.
        player.setUserVisibleHint(true);
        assertEquals("", video.getText().toString());
        pager.resume();
        assertEquals("M7lc1UVf-VE", video.getText().toString());
    }

    @Test
    public void videoShowsTheEmbedPageWithoutTheApp() {
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("yt-governor-address");
        Fragment page = shownVideoPage(pager, WebFragment.class);
        WebView webView = (WebView) page.getView().findViewById(R.id.linkWebView);
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(webView).getLastLoadedUrl());
    }
}
