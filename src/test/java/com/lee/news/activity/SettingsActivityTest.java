/*
 * Robolectric tests of the settings screen. They cover a text size choice that ends up in the
 * cached article HTML, the push toggle that also turns off the push library's user notifications,
 * and signing in to and out of an account. Each test opens a fresh settings activity through the
 * config's "Settings" content source and reads results from the default shared preferences. The
 * click helper finds a preference's row in the settings list and taps it, which is how each
 * setting is reached.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.model.Article;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private NewsApplication app;
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        app = (NewsApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        settings = Robolectric.buildActivity(SettingsActivity.class,
                app.getTnConfigData().getContentSourceByTitle("Settings").createLaunchIntent(app)).setup().get();
    }

    @Test
    public void chosenTextSizeReachesTheArticlePage() throws Exception {
        click("article_text_size");
        // Idles the main looper so the dialog opened by the click is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        // Idles again so the choice at position 2 is stored before the preference is checked; that
        // position is expected to map to "large".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("large", prefs.getString("article_text_size", ""));

        Article article = new Article();
        article.setId("art-text-size");
        article.setTitle("City council funds new trail downtown");
        article.setBody("<p>A path along the river.</p>");
        article.setStartTime(System.currentTimeMillis());
        // The article travels in the intent as an extra, so the pager needs no server to show it.
        Intent open = new Intent(app, ContentPagerActivity.class).putExtra("currentContentItem", article);
        Robolectric.buildActivity(ContentPagerActivity.class, open).setup();
        // Setup writes the article page into the cache directory under the article's id, so that
        // file is read to see the chosen size applied.
        String html = Files.asCharSource(new File(app.getArticleCacheDir(), "art-text-size.html"), Charsets.UTF_8).read();
        assertTrue(html.contains("font-size: large;"));
    }

    @Test
    public void pushCanBeTurnedOff() {
        // Push starts enabled, so one click must turn it off both in preferences and in the push
        // manager.
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        click("urbanairship_push_enabled");
        assertFalse(prefs.getBoolean("urbanairship_push_enabled", true));
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }

    /** Signing in from Settings keeps the account but grants no subscription; signing out forgets it. */
    @Test
    public void accountSignsInWithoutSubscriptionAndSignsOut() {
        click("account");
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The login is started for a result under the login activity's own request code, so
        // settings is handed the outcome when it returns.
        assertEquals(AccountLoginActivity.ACCOUNT_LOGIN_REQUEST_CODE, started.requestCode);
        assertEquals(AccountLoginActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class, started.intent);
        // The calling activity is set before setup so the login screen sees it was started from
        // settings, and the sign-up option is then expected to be hidden.
        shadowOf(login.get()).setCallingActivity(new ComponentName(app, SettingsActivity.class));
        AccountLoginActivity loginActivity = login.setup().get();
        assertEquals(View.GONE, loginActivity.findViewById(R.id.sign_up).getVisibility());
        ((EditText) loginActivity.findViewById(R.id.email)).setText("reader@example.com");
        ((EditText) loginActivity.findViewById(R.id.password)).setText("secret");
        loginActivity.findViewById(R.id.login).performClick();
        assertTrue(loginActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertEquals("reader@example.com", prefs.getString("user_email", null));
        assertEquals("secret", prefs.getString("user_password", null));
        // Signing in from here stores the email and password but writes no subscription key.
        assertFalse(prefs.contains("user_subscription"));

        // Hands the login result back to settings, which should then show the signed-in email as
        // the account summary.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals("reader@example.com", preference("account").getSummary().toString());

        // A subscription value is planted so that sign-out can be seen removing it too.
        prefs.edit().putInt("user_subscription", 400).commit();
        click("sign_out");
        assertFalse(prefs.contains("user_email"));
        assertFalse(prefs.contains("user_password"));
        assertFalse(prefs.contains("user_subscription"));
        assertEquals("Not signed in", preference("account").getSummary().toString());
    }

    @SuppressWarnings("deprecation")
    private Preference preference(String key) {
        return settings.findPreference(key);
    }

    /**
     * Matches the row whose item is the very same Preference object and taps that position. When
     * no row holds the key it throws an AssertionError naming it, so a missing preference fails
     * the test by name.
     */
    private void click(String key) {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference(key)) {
                list.performItemClick(null, i, rows.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
