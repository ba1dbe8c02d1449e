/*
 * Tests the article pager opened from the launcher's synced news list. pagerFromNewsList starts
 * the launcher and runs the syncs it queued. It then waits until the item's row appears, clicks
 * it, builds the pager from the intent that click started and waits until the pager's current page
 * is that item. The tests then read what the app leaves behind: the article HTML in the app's
 * article cache directory, analytics hits in the log, the saved reading list, toasts and the feed
 * server's comment feed. Several helpers are public or package-visible so other test classes can
 * open, share and script pages the same way.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.common.io.ByteStreams;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.fragment.BloxDisplayItemFragment;
import com.lee.news.io.ArticleFileMarshaller;
import com.lee.news.model.Article;
import com.lee.news.ui.BloxContentViewPager;
import com.lee.news.ui.BloxPagerAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentUriPagerActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Opens an item of the launcher's synced news section the way a tap on its row does, and
     * waits for the pager to show it among the section's items.
     */
    public static ContentUriPagerActivity openFromNewsList(String id) {
        return pagerFromNewsList(id).get();
    }

    /** As openFromNewsList, returning the pager's controller. */
    public static ActivityController<ContentUriPagerActivity> pagerFromNewsList(String id) {
        // Building the launcher only queues its sync service intents; nothing syncs until
        // runStartedSyncs runs them on this thread.
        EditorialActivity launcher = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        TestSupport.runStartedSyncs();
        final ListFragment list = (ListFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A sync batch yields to readers before its last link, so wait for the item's own row.
        TestSupport.waitFor(() -> list.getListAdapter() != null && row(list.getListAdapter(), id) >= 0);
        ListView listView = list.getListView();
        ListAdapter rows = listView.getAdapter();
        int i = row(rows, id);
        // The click gets a freshly built row view, its position and its id, as a real tap would
        // pass them to the list's listener.
        listView.performItemClick(rows.getView(i, null, listView), i, rows.getItemId(i));
        Intent intent;
        // The launcher may have started other activities first, so recorded intents are drained
        // until the pager's. The loop assumes such an intent was recorded.
        do {
            intent = shadowOf(launcher).getNextStartedActivity();
        } while (!ContentUriPagerActivity.class.getName().equals(intent.getComponent().getClassName()));
        ActivityController<ContentUriPagerActivity> pager = Robolectric.buildActivity(ContentUriPagerActivity.class, intent).setup();
        final BloxContentViewPager vp = (BloxContentViewPager) pager.get().findViewById(R.id.pager);
        // The current page must carry this id, not merely exist, so a pager that opens on another
        // item times out here.
        TestSupport.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > 0
                && id.equals(((BloxPagerAdapter) vp.getAdapter()).getItemBloxContentId(vp.getCurrentItem())));
        return pager;
    }

    private static int row(ListAdapter rows, String id) {
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // Only cursor rows are compared, so rows of any other type are skipped. A result of -1
            // means the row is not there yet, and that keeps the caller's wait polling.
            if (row instanceof Cursor && id.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("id")))) {
                return i;
            }
        }
        return -1;
    }

    public static String articleFile(ContentUriPagerActivity pager, String id) throws Exception {
        // Each article is cached as its id plus ".html" in the app's article cache directory.
        final File file = new File(((NewsApplication) pager.getApplication()).getArticleCacheDir(), id + ".html");
        // Waits up to ten seconds for the page to be written before the file is read.
        TestSupport.waitFor(file::exists);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Whether one analytics hit holds all the given parts. */
    static boolean tracked(String... parts) {
        // Hits are read from the log under the analytics tag, and all parts must appear in a
        // single message; for example, tracked("action=ShareAsset", "cd12=art-budget-vote") fails
        // if the two parts come in separate hits.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4-standin")) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The article page the pager shows now. */
    public static BloxDisplayItemFragment shownPage(FragmentActivity pager) {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages built, and only the current page has the
            // user-visible hint. When no page has it, the test fails with an AssertionError.
            if (fragment instanceof BloxDisplayItemFragment && fragment.getUserVisibleHint()) {
                return (BloxDisplayItemFragment) fragment;
            }
        }
        throw new AssertionError("no article page shown");
    }

    /** Calls the shown page's "articleActivity" interface as the template's script does. */
    public static void callPageScript(FragmentActivity pager, String method) throws Exception {
        WebView webView = (WebView) shownPage(pager).getView().findViewById(R.id.item_webview_body);
        // Robolectric's shadow keeps the object registered under this name, so reflection can call
        // the same method the page's script would call.
        Object page = shadowOf(webView).getJavascriptInterface("articleActivity");
        Method call = page.getClass().getMethod(method);
        // getMethod finds only public methods; setAccessible lets invoke reach one declared on a
        // class that is not itself public.
        call.setAccessible(true);
        call.invoke(page);
    }

    @Test
    public void articlePageIsWrittenFromTheTemplateAndSwipesToTheNextItem() throws Exception {
        ContentUriPagerActivity pager = openFromNewsList("art-budget-vote");
        assertEquals("Latest", pager.getTitle().toString());

        String html = articleFile(pager, "art-budget-vote");
        // The HTML is passed as the failure message, so a failed check prints the whole page.
        assertTrue(html, html.contains("<h1>Legislature passes state budget</h1>"));
        assertTrue(html, html.contains("By Anna Reyes, Staff Writer"));
        assertTrue(html, html.contains("<p>Lawmakers approved the state budget late Thursday"));
        assertTrue(html, html.contains("src=\"http://localhost:8089/images/capitol-100.png\""));
        WebView webView = (WebView) shownPage(pager).getView().findViewById(R.id.item_webview_body);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/art-budget-vote.html"));

        BloxContentViewPager vp = (BloxContentViewPager) pager.findViewById(R.id.pager);
        // Moves one page forward, to the next item in the section, art-school-board.
        vp.setCurrentItem(vp.getCurrentItem() + 1);
        assertTrue(articleFile(pager, "art-school-board").contains("School board approves new start date"));
        // The swiped-to page is the one now shown: its page view reaches analytics.
        TestSupport.waitFor(() -> tracked("art-school-board.html"));
    }

    @Test
    public void starSavesTheArticleToTheReadingListOnce() throws Exception {
        ContentUriPagerActivity pager = openFromNewsList("art-budget-vote");
        // Reading the file waits until the page has been written, so the star acts on a loaded
        // page.
        articleFile(pager, "art-budget-vote");
        // The template's starClick() calls onStarClick.
        callPageScript(pager, "onStarClick");
        assertEquals(pager.getString(R.string.article_saved), ShadowToast.getTextOfLatestToast());
        List<Article> saved = new ArticleFileMarshaller(pager).load();
        assertEquals(1, saved.size());
        assertEquals("Legislature passes state budget", saved.get(0).getTitle());

        // A second star shows the already-saved toast, and the reading list still holds one
        // article.
        callPageScript(pager, "onStarClick");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(pager.getString(R.string.article_already_saved)));
        assertEquals(1, new ArticleFileMarshaller(pager).load().size());
    }

    /** One app that takes shared text; the Share menu lists the apps found when it gets its intent. */
    public static void installShareTarget() {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        // The target is registered for a plain-text ACTION_SEND, the type ShareHelper's intent
        // carries, so it is the first item in the share submenu.
        target.activityInfo.packageName = "com.example.messages";
        target.activityInfo.name = "com.example.messages.Compose";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.messages";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }

    /** Taps Share in the action bar, then the offered app; returns what that app is sent. */
    public static Intent share(Activity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // Opening Share first builds its submenu of target apps; the first item is then chosen.
        menu.performIdentifierAction(R.id.menu_share, 0);
        SubMenu targets = menu.findItem(R.id.menu_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        // The intent for the chosen app is recorded and not launched, so its extras can be read.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        return shared;
    }

    @Test
    public void shareOffersTitleAndUrlAndTracksTheArticle() throws Exception {
        installShareTarget();
        ContentUriPagerActivity pager = openFromNewsList("art-budget-vote");
        articleFile(pager, "art-budget-vote");

        Intent shared = share(pager);
        // Tapping Share tracks the article (the tap threw ClassCastException before issue 10's mend).
        TestSupport.waitFor(() -> tracked("action=ShareAsset", "cd12=art-budget-vote"));
        // The expected text is the title, a space and the URL, as ShareHelper builds it when the
        // title is not empty.
        assertEquals("Legislature passes state budget http://www.newssite.example/news/art-budget-vote.html",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signedInReaderPostsACommentFromTheDrawer() throws Exception {
        ContentUriPagerActivity pager = openFromNewsList("art-farm-economy");
        articleFile(pager, "art-farm-economy");
        View page = shownPage(pager).getView();

        // Signed out, Post asks for a sign-in first; signing in stores the credentials the post reads.
        page.findViewById(R.id.comment_handle_post_button).performClick();
        // With no stored credentials, Post starts the login screen for a result. The test stores
        // the credentials itself and replays RESULT_OK, so the login screen never runs.
        Intent login = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(pager).edit()
                .putString("user_email", "reader@example.com").putString("user_password", "secret").commit();
        shadowOf(pager).receiveResult(login, Activity.RESULT_OK, new Intent());

        ViewFlipper form = (ViewFlipper) page.findViewById(R.id.comment_view_flipper);
        // Child 1 of the flipper is the comment form, shown once sign-in succeeds.
        assertEquals(1, form.getDisplayedChild());
        ((EditText) page.findViewById(R.id.comment_edit_text)).setText("Corn looks fine out our way, at \u20ac4 a bushel.");
        page.findViewById(R.id.comment_submit).performClick();
        // The flipper returns to child 0 when the post completes, and that is the signal to check
        // the toast.
        TestSupport.waitFor(() -> form.getDisplayedChild() == 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your comment has been posted."));

        // The site now lists it among the item's comments.
        String feed;
        // Reads the comment feed straight from the local server, so the assertion covers what the
        // site stored and not what the screen shows.
        try (InputStream in = new URL("http://localhost:8089/feeder/art-farm-economy.json?mode=comments").openStream()) {
            feed = new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
        assertTrue(feed, feed.contains("Corn looks fine out our way, at \u20ac4 a bushel."));
    }

    @Test
    public void leavingWhileACommentIsPostedClosesItsProgressDialog() throws Exception {
        ActivityController<ContentUriPagerActivity> pager = pagerFromNewsList("art-farm-economy");
        articleFile(pager.get(), "art-farm-economy");
        // Credentials are stored first, so Post opens the comment form at once and does not start
        // the login screen.
        PreferenceManager.getDefaultSharedPreferences(pager.get()).edit()
                .putString("user_email", "reader@example.com").putString("user_password", "secret").commit();
        View page = shownPage(pager.get()).getView();
        page.findViewById(R.id.comment_handle_post_button).performClick();
        ((EditText) page.findViewById(R.id.comment_edit_text)).setText("Back in a minute.");
        page.findViewById(R.id.comment_submit).performClick();
        // The latest dialog is the progress dialog shown while the comment is posted.
        final Dialog posting = ShadowDialog.getLatestDialog();
        assertTrue(posting.isShowing());

        // Stopping the screen cancels the post; its dialog goes once the post returns.
        pager.pause().stop();
        // After stop, the dialog must close once the cancelled post comes back; if it is still
        // showing, the wait times out.
        TestSupport.waitFor(() -> !posting.isShowing());
    }
}
