/*
 * Shows one news item in a WebView by filling an HTML template from a raw resource with the item's
 * fields, writing the page to a cache file and loading it, with a JavaScript bridge for image taps
 * and saving the article. When the item supports comments, a sliding drawer hosts a child comments
 * fragment, and a ViewFlipper switches between the comment list (child 0) and a post form (child
 * 1). Posting runs in an AsyncTask with credentials kept in default shared preferences. onCreate
 * must set item and itemHtml before onViewCreated uses them, and onViewCreated binds the views
 * that togglePostCommentForm, onCommentsLoaded and the gesture listener use later. Instance state
 * carries the item, the generated HTML, the draft comment, the flipper child and the drawer state
 * across recreation.
 */
package com.lee.news.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lee.analytics.AggregateTracker;
import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.activity.AccountLoginActivity;
import com.lee.news.activity.ContentPagerActivity;
import com.lee.news.api.ApiException;
import com.lee.news.api.CommentService;
import com.lee.news.io.ArticleFileMarshaller;
import com.lee.news.model.Article;
import com.lee.news.model.BloxContent;
import com.lee.news.model.ImageGallery;
import com.lee.news.ui.SlidingDrawerHandle;
import com.lee.util.LogUtils;
import com.lee.util.ResourceHelper;
import com.lee.util.ShareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements CommentsCallbacks so the child comments fragment can report its loaded count through
 * onCommentsLoaded.
 */
public class BloxDisplayItemFragment extends NewsReaderBaseFragment implements
        ContentCommentsFragment.CommentsCallbacks {
    private static final String TAG = LogUtils
            .makeLogTag("BloxDisplayItemFragment");

    /**
     * Set in onCreate from saved state or arguments; onCreateOptionsMenu reloads it from arguments
     * if it is still null.
     */
    protected BloxContent item;
    protected String itemId;
    /**
     * Generated page HTML, saved in instance state so a recreated fragment reuses it instead of
     * rebuilding the template.
     */
    private String itemHtml;
    private SlidingDrawer commentsSlidingDrawer;
    private SlidingDrawerHandle commentsSlidingDrawerHandle;
    private TextView commentsHeaderTextView;
    private EditText commentEditText;
    private ViewFlipper commentViewFlipper;
    private GestureDetector gestureDetector;
    private CommentService commentService;
    /**
     * Holds the most recent post task so onStop can cancel it while it is still running.
     */
    private PostCommentAsyncTask postCommentAsyncTask;

    /**
     * Starts from the item's own count and is replaced by onCommentsLoaded;
     * getCommentCountHandleText builds the header text from it.
     */
    private int commentCount;

    /** Whether users are allowed to use Community features (like commenting). **/
    private boolean userLoginAllowed;

    /**
     * Stores the item under the "item" argument key, the same key getItem reads back.
     */
    @SuppressWarnings("unused")
    public static BloxDisplayItemFragment newInstance(BloxContent item) {
        BloxDisplayItemFragment fragment = new BloxDisplayItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // After recreation the saved HTML is reused as is. Only a fresh creation calls
        // generateHtmlForItem, which needs item to be set first, so the assignment comes before
        // the call.
        if (savedInstanceState != null) {
            item = (BloxContent) savedInstanceState.getSerializable("item");
            itemHtml = savedInstanceState.getString("itemHtml");
        } else {
            item = this.getItem();
            itemHtml = generateHtmlForItem();
        }

        // Both values come from the item, whichever source supplied it, so item must be non-null
        // here.
        itemId = item.getId();
        commentCount = item.getCommentCount();

        userLoginAllowed = getResources().getBoolean(R.bool.blox_user_login_enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_blox_display_item, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final WebView articleWebView = (WebView) view.findViewById(R.id.item_webview_body);

        WebSettings webSettings = articleWebView.getSettings();

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Before KitKat the WebView needs an explicit path for Web SQL databases; from KitKat on
        // the implementation manages that path and this setting is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath("/data/data/" + articleWebView.getContext().getPackageName()
                    + "/databases/");
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Forwards page console output to the app log with its line and source, so script errors
        // in the template show up in logcat.
        articleWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {

                LogUtils.LOGI("log_" + TAG, message + " -- From line " + lineNumber + " of "
                        + sourceID);
            }
        });

        articleWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this client has already loaded a replacement URL. Returning
                // false lets the WebView load the original URL itself.
                boolean stop = false;
                if (url.startsWith("file:///")) {
                    File fileToLoad = new File(url.substring(7));
                    if (!fileToLoad.exists()) {
                        String newurl = "https://"
                                + getResources().getString(R.string.auth_site)
                                + url.substring(7);
                        view.loadUrl(newurl);
                        stop = true;

                    }
                }
                return stop;

            }

        });
        /*
         * Setup the javascript interface so that the web view can interact with
		 * the current activity.
		 */
        articleWebView.addJavascriptInterface(new Object() {

                                                  @SuppressWarnings("unused")
                                                  @JavascriptInterface
                                                  public void onImageClick() {
                                                      BloxDisplayItemFragment.this.tracker
                                                              .trackCustomEvent("AssetInteraction", "PhotoTapped", "");
                                                      // getImagesIntent returns null when the item has no
                                                      // images, so this tap only has a gallery to open for
                                                      // items with images.
                                                      Intent intent = BloxDisplayItemFragment.this.getImagesIntent();
                                                      BloxDisplayItemFragment.this.startActivity(intent);

                                                  }

                                                  @SuppressWarnings("unused")
                                                  @JavascriptInterface
                                                  public void onStarClick() {
                                                      LogUtils.LOGD(TAG,
                                                              "onStarClick");
                                                      ArticleFileMarshaller afm = new ArticleFileMarshaller(
                                                              getActivity());
                                                      // The saved list is loaded from disk on every tap. A
                                                      // null result is treated as an empty list, so the
                                                      // first save creates it.
                                                      List<Article> itemSavedList = afm
                                                              .load();
                                                      if (itemSavedList == null) {
                                                          itemSavedList = new ArrayList<Article>();
                                                      }
                                                      String toastString;
                                                      // contains relies on the list elements' equals
                                                      // against the current item, so an article already
                                                      // saved is not added twice.
                                                      if (itemSavedList
                                                              .contains(item)) {
                                                          toastString = getResources()
                                                                  .getString(
                                                                          R.string.article_already_saved_title)
                                                                  + ": "
                                                                  + getResources()
                                                                  .getString(
                                                                          R.string.article_already_saved);
                                                      } else {
                                                          // Inserting at index 0 keeps the most recently saved
                                                          // article first. The cast requires the item to be an
                                                          // Article at runtime, or a ClassCastException is
                                                          // thrown.
                                                          itemSavedList.add(0,
                                                                  (Article) item);
                                                          afm.save(itemSavedList);
                                                          toastString = getResources()
                                                                  .getString(
                                                                          R.string.article_saved);
                                                          BloxDisplayItemFragment.this.tracker
                                                                  .trackCustomEvent("AssetInteraction",
                                                                          "SaveAsset", "");
                                                      }

                                                      Toast toast = Toast
                                                              .makeText(
                                                                      getActivity(),
                                                                      toastString,
                                                                      Toast.LENGTH_SHORT);
                                                      toast.show();

                                                  }

                                                  @SuppressWarnings("unused")
                                                  @JavascriptInterface
                                                  public boolean isSaved() {
                                                      ArticleFileMarshaller afm = new ArticleFileMarshaller(
                                                              getActivity());
                                                      List<Article> itemSavedList = afm
                                                              .load();
                                                      boolean result = false;
                                                      if (itemSavedList != null
                                                              && itemSavedList
                                                              .contains(item)) {
                                                          result = true;
                                                      }
                                                      return result;
                                                  }

                                              }
                , "articleActivity");

        // Each article gets its own file, named after its id
        String filename = item.getId() + ".html";

        String filenameFull = getApplication().getArticleCacheDir()
                .getAbsolutePath()
                + "/" + filename;
        if (ResourceHelper.writeFileIfEmpty(getApplication().getArticleCacheDir(), filename,
                itemHtml)) {
            LogUtils.LOGD(TAG, "loading url");

            articleWebView.loadUrl("file:///" + filenameFull);
        } else {
            // The file couldn't be written, so load the html data with no base URL
            AggregateTracker.getInstance().trackError("Article didn't write", false);
            // With a null base URL the same HTML is still shown, but relative links no longer
            // resolve against the cache directory.
            articleWebView.loadDataWithBaseURL(null, itemHtml, "text/html", "utf-8", null);
        }

        if (item.isSupportsComments()) {
            // The listener reads gestureDetector only when a touch arrives, and the field is
            // assigned further down this method before any touch can be delivered. Returning the
            // detector's result keeps normal WebView scrolling unless the detector reports the
            // event as consumed.
            articleWebView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        if (item.isSupportsComments()) {
            String commentId = item.getCommentID();
            boolean hasComments = item.getCommentCount() > 0;
            // Falls back to the item id when there is no separate comment id. Example: a null
            // comment id on item "abc" loads the comment thread for "abc".
            if (commentId == null) {
                commentId = item.getId();
            }
            ContentCommentsFragment commentsFragment = ContentCommentsFragment
                    .newInstance(commentId, hasComments, this);
            this.addFragmentToFrame(R.id.comment_list_fragment,
                    commentsFragment);
        } else {
            // Items without comment support hide the whole drawer. The buttons and listeners below
            // are still bound, but the user cannot reach them.
            view.findViewById(R.id.comment_sliding_drawer).setVisibility(View.GONE);
        }

        final Button commentHandlePostButton = (Button) view.findViewById(
                R.id.comment_handle_post_button);
        final Button submitCommentButton = (Button) view.findViewById(R.id.comment_submit);
        final Button cancelCommentButton = (Button) view.findViewById(R.id.comment_cancel);

        commentsHeaderTextView = (TextView) view.findViewById(R.id.comments_header_text_view);
        commentsHeaderTextView.setText(this.getCommentCountHandleText());

        commentEditText = (EditText) view.findViewById(R.id.comment_edit_text);
        commentViewFlipper = (ViewFlipper) view
                .findViewById(R.id.comment_view_flipper);
        commentsSlidingDrawer = (SlidingDrawer) view
                .findViewById(R.id.comment_sliding_drawer);
        commentsSlidingDrawerHandle = (SlidingDrawerHandle) view
                .findViewById(R.id.comment_sliding_drawer_handle);

        // Double taps on the web view toggle the drawer's visibility through
        // WebViewGestureListener.
        gestureDetector = new GestureDetector(getActivity(), new WebViewGestureListener());
        // The service is created once per view and reused by PostCommentAsyncTask.doInBackground.
        commentService = new CommentService(getResources().getString(R.string.site_id));

        // Closing the drawer always resets it to the comment list and count header, so the next
        // open starts on the list, not the form.
        commentsSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                BloxDisplayItemFragment.this
                        .togglePostCommentForm(false);
                BloxDisplayItemFragment.this.trackView();
            }
        });

        commentsSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                LogUtils.LOGD(TAG, "comments opened");
                // Each drawer open is recorded as a view of "/comments/" followed by the item id.
                BloxDisplayItemFragment.this.tracker.track(new UIViewEvent(BloxDisplayItemFragment.class,
                        "/comments/" + BloxDisplayItemFragment.this.itemId));
            }
        });

        // The R.bool.blox_user_login_enabled flag read in onCreate decides whether posting is
        // offered at all.
        if (userLoginAllowed) {
            // Show the login controls
            commentHandlePostButton.setVisibility(View.VISIBLE);
            commentHandlePostButton.setFocusable(true);

            commentHandlePostButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences sharedPrefs = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    String userEmail = sharedPrefs.getString("user_email", null);
                    String userPassword = sharedPrefs.getString("user_password", null);

                    // Either stored credential missing sends the user to AccountLoginActivity. Its
                    // result comes back through onActivityResult, which opens the form once both
                    // values are present.
                    if ((userEmail == null) || (userPassword == null)) {
                        Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                        startActivityForResult(intent, AccountLoginActivity.ACCOUNT_LOGIN_REQUEST_CODE);
                    } else {
                        BloxDisplayItemFragment.this.togglePostCommentForm(true);
                    }
                }
            });
        } else {
            // Hide the login controls
            commentHandlePostButton.setVisibility(View.GONE);
        }

        submitCommentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String comment = "";
                Editable eText = commentEditText.getText();
                if (eText != null) {
                    comment = eText.toString();
                }

                // The check uses the trimmed text, so a comment of only spaces is rejected, but
                // the untrimmed text is what gets posted.
                if (comment.trim().length() == 0) {
                    Toast errorToast = Toast.makeText(
                            BloxDisplayItemFragment.this.getActivity(),
                            "Comment Empty: Please enter the text of your comment before submitting it.",
                            Toast.LENGTH_SHORT);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                } else {
                    BloxDisplayItemFragment.this.postCommentAsyncTask = new PostCommentAsyncTask();
                    // The argument order (item, then comment text) must match the casts in
                    // doInBackground.
                    BloxDisplayItemFragment.this.postCommentAsyncTask.execute(item,
                            comment);
                }
            }
        });

        cancelCommentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BloxDisplayItemFragment.this
                        .togglePostCommentForm(false);
            }
        });

        // Restores the values written by onSaveInstanceState. The draft text is only put back when
        // the drawer was open on the post form with some text in it.
        if (savedInstanceState != null) {
            boolean commentSlidingDrawerOpened = savedInstanceState
                    .getBoolean("commentSlidingDrawerOpened");
            boolean displayPostCommentForm = savedInstanceState
                    .getInt("commentViewFlipperDisplayedChild") == 1;
            String commentEditTextValue = savedInstanceState.getString("commentEditText");
            int commentEditTextValueLength = commentEditTextValue != null ? commentEditTextValue
                    .length() : 0;

            if (commentSlidingDrawerOpened && displayPostCommentForm
                    && commentEditTextValueLength > 0) {
                commentEditText.setText(commentEditTextValue);
            }

            if (displayPostCommentForm) {
                this.togglePostCommentForm(true);
            }

            // The open or close call comes last, so the drawer ends in the state that was saved,
            // after togglePostCommentForm(true) may have started an animated open.
            if (commentSlidingDrawerOpened) {
                commentsSlidingDrawer.open();
            } else {
                commentsSlidingDrawer.close();
            }
        }
    }

    /**
     * Does nothing here. The drawer-close listener calls it, so an override runs each time the
     * comments drawer closes.
     */
    protected void trackView() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) may interrupt the background post. A cancelled task gets onCancelled
        // instead of onPostExecute, which dismisses the progress dialog.
        if ((postCommentAsyncTask != null)
                && (postCommentAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            postCommentAsyncTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", item);
        outState.putString("itemHtml", this.itemHtml);

        // The view fields are null when no view was ever created, so each value falls back to a
        // default: empty text, child 0 (the list) and a closed drawer.
        String commentEditTextValue = "";
        if (commentEditText != null) {
            Editable eText = commentEditText.getText();
            if (eText != null) {
                commentEditTextValue = eText.toString();
            }
        }

        outState.putString("commentEditText", commentEditTextValue);
        outState.putInt("commentViewFlipperDisplayedChild",
                commentViewFlipper != null ? commentViewFlipper.getDisplayedChild() : 0);
        outState.putBoolean("commentSlidingDrawerOpened",
                commentsSlidingDrawer != null && commentsSlidingDrawer.isOpened());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the login request is handled, and only when the login screen returned an intent.
        if ((requestCode == AccountLoginActivity.ACCOUNT_LOGIN_REQUEST_CODE) && (intent != null)) {
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            String userEmail = sharedPrefs.getString("user_email", "");
            String userPassword = sharedPrefs.getString("user_password", "");

            // Preferences default to "" here, so isEmpty covers both an absent key and a stored
            // empty string. The form opens only when both email and password are set.
            if (!TextUtils.isEmpty(userEmail) && !TextUtils.isEmpty(userPassword)) {
                togglePostCommentForm(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.article_menu, menu);

        // The menu can be built before item is set, so it falls back to the arguments.
        if (this.item == null) {
            this.item = getItem();
        }

        item.getLatitude();
        item.getLongitude();

        // We don't support maps here, so nuke them from orbit
        menu.removeItem(R.id.menu_map);

        // Comments are shown in the sliding drawer, not from the menu
        menu.removeItem(R.id.menu_comments);

        getImagesIntent();
        menu.removeItem(R.id.menu_photos);

        // Sharing is offered only for items with a non-empty URL. The share intent from
        // ShareHelper is attached only when it is not null, otherwise the provider keeps whatever
        // intent it had.
        if ((item.getUrl() != null) && !item.getUrl().isEmpty()) {
            ShareActionProvider mShareActionProvider = (ShareActionProvider)
                    MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
            Intent shareIntent = ShareHelper.getShareIntent(getActivity(), item);
            if (shareIntent != null) {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.menu_share);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action based on tapping in the ActionBar
        if (item.getItemId() == R.id.menu_comments) {
            this.tracker.trackCustomEvent("ActionBar", "ActionSelected", "Comments");
        } else if (item.getItemId() == R.id.menu_map) {
            this.tracker.trackCustomEvent("ActionBar", "ActionSelected", "Venue");
        } else if (item.getItemId() == R.id.menu_event) {
            this.tracker.trackCustomEvent("ActionBar", "ActionSelected", "SaveEvent");
        } else if (item.getItemId() == R.id.menu_contact) {
            this.tracker.trackCustomEvent("ActionBar", "ActionSelected", "ContactCard");
        } else if (item.getItemId() == R.id.menu_photos) {
            this.tracker.trackCustomEvent("ActionBar", "ActionSelected", "Photos");
        } else if (item.getItemId() == R.id.menu_share) {
            this.tracker.trackCustomEvent("AssetInteraction", "ShareAsset", this.item.getTitle(),
                    this.item);
        } else {
            // Any id not listed above is tracked as "Undocumented". The call still falls through
            // to the superclass handler.
            this.tracker.trackCustomEvent("ActionBar", "ActionSelected", "Undocumented");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads back the item stored by newInstance. It assumes arguments were set, since
     * getArguments() is dereferenced directly.
     */
    protected BloxContent getItem() {
        return (BloxContent) this.getArguments().getSerializable("item");
    }

    /**
     * Returns an empty body here. generateHtmlForItem splits whatever this returns into the two
     * article text sections.
     */
    protected String getItemContent() {
        return "";
    }

    /**
     * Reads the R.raw.article template as UTF-8, line by line, ending every line with "\n". On a
     * read error it logs and returns what was read so far, possibly an empty string. The stream is
     * closed in every case.
     */
    protected String retrieveItemHtml() {
        InputStream in = getResources().openRawResource(R.raw.article);
        StringBuilder html = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                html.append(line).append("\n");
            }
        } catch (Exception ex) {
            Log.e("android-news", "Error loading article raw resource", ex);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                Log.e("android-news", "Error closing article raw resource", ex);
            }
        }
        return html.toString();
    }

    /**
     * Builds the page by replacing placeholder tags in the template. String.replace swaps every
     * occurrence of a tag, and a tag missing from the template is simply left out.
     */
    protected String generateHtmlForItem() {
        String itemHtml = retrieveItemHtml();
        itemHtml = itemHtml.replace("<news:articleHeadline/>", item.getTitle());
        itemHtml = itemHtml
                .replace(
                        "<news:articleStar/>",
                        "<img id=\"star\" onclick=\"starClick();\" src=\"file:///android_asset/star178.png\"/>");

        if (item.getByline() != null) {
            itemHtml = itemHtml.replace("<news:articleByline/>", item.getByline());
        } else {
            itemHtml = itemHtml.replace("<news:articleByline/>", "");
        }

        StringBuffer timeString = generateTimeStringForItem(item);
        if (timeString != null) {
            itemHtml = itemHtml.replace("<news:articlePostTime/>", timeString);
        } else {
            itemHtml = itemHtml.replace("<news:articlePostTime/>", "");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored text size preference is inserted as is. With no preference set, the
        // placeholder becomes empty.
        String mFontSize = prefs.getString("article_text_size", "");
        itemHtml = itemHtml.replace("<news:articleFontSize/>", mFontSize);
        String adUrl = getString(R.string.conf_google_adURL);
        itemHtml = itemHtml.replace("<news:adUrl/>", adUrl);
        //calculate Pixel density

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to density-independent pixels. Example: 1080 px wide at density 3.0
        // gives dpWidth 360.
        int dpWidth = (int) (outMetrics.widthPixels / density);
        String articleWidth;
        // The choice is made on raw pixels, not dp. A screen 600 px or wider requests the "300"
        // image version, a narrower one requests "100". For example, 1080 px gives "300".
        if (outMetrics.widthPixels >= 600) {
            articleWidth = "300";
            if (dpWidth < 720) {
                int scaledWidth = (int) (dpWidth * .4);
            }
        } else {
            articleWidth = "100";
        }
        String image_url = item.getFirstArticleImageUrlWithVersion(articleWidth);
        String articleImageHtml = null;
        // With no image URL the image placeholder is replaced by nothing, so the page shows no
        // image and has no tap target for onImageClick.
        if (!TextUtils.isEmpty(image_url)) {
            articleImageHtml = "<img onclick=\"window.articleActivity.onImageClick();\" id=\"ArticleImage\" src=\""
                    + image_url + "\" />";
        }
        // We use this as a 'temporary value' to hold our article content
        String body = this.getItemContent();

        if (articleImageHtml != null) {
            itemHtml = itemHtml.replace("<news:articleImage/>", articleImageHtml);
        } else {
            itemHtml = itemHtml.replace("<news:articleImage/>", "");
        }

        String SPLIT_TOKEN = "<splitThis/>";
        String[] articleBodySections = {"", ""};
        // Marks the end of every paragraph so the body can be cut into paragraphs. Example:
        // "<p>a</p><p>b</p><p>c</p><p>d</p>" splits into four pieces.
        body = body.replace("</p>", "</p>" + SPLIT_TOKEN);
        String[] splits = body.split(Pattern.quote(SPLIT_TOKEN));

        // The first three pieces go to articleText0 and the rest to articleText1. In the example
        // above, section 0 gets a, b and c, and section 1 gets d. An empty body splits into one
        // empty piece, so both sections stay empty.
        for (int i = 0; i < splits.length; i++) {
            if (i < 3) {
                articleBodySections[0] += splits[i];
            } else {
                articleBodySections[1] += splits[i];
            }

        }

        // Stuff our body into the appropriate location
        for (int i = 0; i < articleBodySections.length; i++) {
            // Fills "<news:articleText0/>" and "<news:articleText1/>". The template presumably
            // places content between them, such as the ad.
            itemHtml = itemHtml.replace("<news:articleText" + i + "/>", articleBodySections[i]);
        }

        return itemHtml;
    }

    protected StringBuffer generateTimeStringForItem(BloxContent item) {
        // Returns an empty buffer when the item has no start time, so the post time placeholder
        // becomes blank. Otherwise it returns "Posted: " followed by the short day name, day,
        // short month, year and 12-hour time with AM/PM, in the default locale.
        StringBuffer timeString = new StringBuffer();

        if (item.getStartTime() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy h:mm a");
            timeString.append("Posted: ").append(sdf.format(item.getStartTime()));
        }

        return timeString;
    }

    protected String getCommentCountHandleText() {
        // Only exactly one takes the singular. For example, 1 gives "1 COMMENT", while 0 gives "0
        // COMMENTS" and 5 gives "5 COMMENTS".
        return this.commentCount == 1 ?
                this.commentCount + " COMMENT" :
                this.commentCount + " COMMENTS";
    }

    /**
     * Requires onViewCreated to have bound the header, flipper and drawer. Showing the form also
     * opens the drawer if it is closed. Hiding it puts back the count text, using the latest
     * commentCount.
     */
    protected void togglePostCommentForm(boolean showForm) {
        if (showForm) {
            commentsHeaderTextView.setText("POST COMMENT");
            commentViewFlipper.setDisplayedChild(1);

            if (!commentsSlidingDrawer.isOpened()) {
                commentsSlidingDrawer.animateOpen();
            }
        } else {
            commentViewFlipper.setDisplayedChild(0);
            commentsHeaderTextView.setText(this.getCommentCountHandleText());
        }
    }

    private class PostCommentAsyncTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute or onCancelled, so the dialog
         * closes whether the post finishes or is cancelled.
         */
        private ProgressDialog progressDialog;
        /**
         * Set on the background thread when the service throws. onPostExecute reads it on the UI
         * thread to build the detailed error message.
         */
        private ApiException exception;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(BloxDisplayItemFragment.this.getActivity(), "",
                    "Posting your comment...");
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            BloxContent item = (BloxContent) params[0];
            String comment = (String) params[1];
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(BloxDisplayItemFragment.this.getActivity());
            // Credentials are read again at post time. They can be null here, because the submit
            // button does not itself check for a login.
            String userEmail = sharedPrefs.getString("user_email", null);
            String userPassword = sharedPrefs.getString("user_password", null);

            Boolean result;

            try {
                BloxDisplayItemFragment.this.tracker.trackCustomEvent("AssetInteraction",
                        "CommentSubmitted", "Comments");
                result = commentService.postComment(
                        BloxDisplayItemFragment.this.getResources().getString(R.string.api_base_url),
                        userEmail,
                        userPassword, item.getId(),
                        item.getUrl(), item.getTitle(),
                        comment);
            } catch (ApiException e) {
                exception = e;
                // A thrown ApiException counts as a failed post. The stored exception tells
                // onPostExecute to list the service's error strings.
                result = false;
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            // Success needs no exception and a true result. A null or false result with no
            // exception shows the generic connectivity-and-credentials message.
            if ((exception == null) && (result != null) && result) {
                BloxDisplayItemFragment.this.togglePostCommentForm(false);
                Toast toast = Toast
                        .makeText(
                                BloxDisplayItemFragment.this.getActivity(),
                                "Your comment has been posted. It may take several minutes for your comment to appear.",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                String errorMessage;

                if (exception != null) {
                    Log.w("android-news", "Exception attempting to post comment", exception);

                    StringBuffer errorBuffer = new StringBuffer(
                            "Got the following errors when attempting to post your comment:\n\n");

                    // Each service error becomes its own " - error" line under the heading, for
                    // example " - Invalid password".
                    for (String error : exception.getErrors()) {
                        errorBuffer.append(" - ").append(error).append("\n");
                    }

                    errorMessage = errorBuffer.toString();
                } else {
                    errorMessage = "Your comment could not be posted. Please check that you have internet access and that your email and password are correct.";
                }

                Toast toast = Toast
                        .makeText(BloxDisplayItemFragment.this.getActivity(),
                                "Error Posting Comment: " + errorMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    protected class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles the whole drawer. Hiding it also tells the handle to drop its
            // sibling margin, while showing it leaves the handle unchanged.
            if (BloxDisplayItemFragment.this.commentsSlidingDrawer.getVisibility() == View.VISIBLE) {
                BloxDisplayItemFragment.this.commentsSlidingDrawer.setVisibility(View.GONE);
                BloxDisplayItemFragment.this.commentsSlidingDrawerHandle
                        .toggleAddSiblingMargin(false);
            } else {
                BloxDisplayItemFragment.this.commentsSlidingDrawer.setVisibility(View.VISIBLE);
            }

            // Returning false does not report the tap as consumed, so the touch listener lets the
            // WebView handle the event as well.
            return false;
        }
    }

    @Override
    public void onCommentsLoaded(int numComments) {
        // The count is always stored, but the header is only refreshed when the post form is not
        // showing in an open drawer, so "POST COMMENT" is not overwritten there.
        // togglePostCommentForm(false) later shows the updated count.
        this.commentCount = numComments;

        if (!(commentsSlidingDrawer.isOpened() && (commentViewFlipper.getDisplayedChild() == 1))) {
            commentsHeaderTextView.setText(this.getCommentCountHandleText());
        }
    }

    /**
     * Returns null when the item has no images. Otherwise it returns an intent for
     * ContentPagerActivity carrying a gallery built from the item under "currentContentItem".
     */
    protected Intent getImagesIntent() {
        Intent intent = null;

        if (item.hasImages()) {
            intent = new Intent();
            intent.setClass(getActivity(), ContentPagerActivity.class);
            intent.putExtra("currentContentItem", ImageGallery.newGallery(item));
        }
        return intent;
    }

    /**
     * Uses the child fragment manager, so the comments fragment is nested under this fragment. It
     * does nothing for a null fragment or a container missing from the layout, and it relies on
     * getView(), which is already set when onViewCreated runs.
     */
    private void addFragmentToFrame(int containerId, Fragment fragment) {
        if ((fragment != null) && (this.getView().findViewById(containerId) != null)) {
            FragmentManager manager = this.getChildFragmentManager();
            Fragment fragmentToRemove = manager.findFragmentById(containerId);

            // An empty container gets an add. An occupied one, for example after recreation
            // restored the previous comments fragment, gets a replace, so only one comments
            // fragment stays in the frame.
            if (fragmentToRemove == null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(containerId, fragment);
                transaction.commit();
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(containerId, fragment);
                transaction.commit();
            }
        }
    }
}
