/*
 * Checks when the article pager shows its content-swipe tip, given the interstitial ad. The test
 * syncs the default section until the content provider has rows and presets the ad counter in the
 * "LeeNewsAds" preferences. It then opens the pager three times through openPager, which resets
 * Robolectric's dialog record and returns the fragment tagged "tip", or null. The expected
 * sequence is an interstitial with no tip, then a tip, then neither.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lee.news.NewsApplication;
import com.lee.news.TestSupport;
import com.lee.news.config.UxTipsPreferences;
import com.lee.news.provider.NewsReaderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TipTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Builds the content URI of the default section's rows from its config hash. The pager
     * receives it in the "sectionUri" extra, and the wait loop queries it.
     */
    private static Uri sectionUri() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        return NewsReaderContract.Sections.buildContentDirUri(app.getTnConfigData().getDefaultContentSource().getHashCode());
    }

    /** Opens the article pager as a tap on the first headline does; returns its tip, if one shows. */
    private static DialogFragment openPager() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentUriPagerActivity.class)
                .putExtra("sectionUri", sectionUri().toString())
                .putExtra("currentItemId", "art-budget-vote");
        // The reset makes getLatestAlertDialog report only dialogs from this opening.
        ShadowAlertDialog.reset();
        ContentUriPagerActivity pager = Robolectric.buildActivity(ContentUriPagerActivity.class, intent).setup().get();
        return (DialogFragment) pager.getSupportFragmentManager().findFragmentByTag("tip");
    }

    @Test
    public void pagerShowsATipOnceADayWhenNoInterstitialShows() {
        // The first app load's section sync fills the default section.
        TestSupport.runStartedSyncs();
        // Waits until the section query returns at least one row. Try-with-resources closes each
        // polled cursor.
        TestSupport.waitFor(() -> {
            try (Cursor items = RuntimeEnvironment.getApplication().getContentResolver().query(sectionUri(), null, null, null, null)) {
                return items.getCount() > 0;
            }
        });
        // commit writes synchronously, so the count is stored before the first pager opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("LeeNewsAds", Context.MODE_PRIVATE).edit()
                .putInt("interstitialCount", 4).commit();

        // The fifth opening shows an interstitial and no tip.
        assertNull(openPager());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof PublisherAdView);

        DialogFragment tip = openPager();
        assertEquals(UxTipsPreferences.UXTIPS_CONTENT_SWIPE_TIP,
                shadowOf((AlertDialog) tip.getDialog()).getMessage().toString());
        assertTrue(tip.getDialog().isShowing());

        // The third opening returns no tip, since one has already shown.
        assertNull(openPager());
    }
}
