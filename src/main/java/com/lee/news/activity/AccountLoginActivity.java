/*
 * Login screen that collects an email and password, prefilled from the default shared preferences,
 * and returns an activity result to its caller. For a premium login, it posts the credentials to
 * the auth API through the shared Volley queue. The response code then decides whether to save
 * them, record a 30-day subscription and finish with RESULT_OK. Other logins save the credentials
 * locally and finish at once, and cancel finishes with RESULT_CANCELED. The hasSubscription flag
 * links the response handler to onDestroy, which reports the login outcome to the analytics
 * tracker.
 */
package com.lee.news.activity;

import static com.lee.util.LogUtils.LOGD;
import static com.lee.util.LogUtils.LOGW;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lee.analytics.AggregateTracker;
import com.lee.analytics.events.UIViewEvent;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.sync.RequestQueueManager;
import com.lee.util.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends Activity {

    private static final String TAG = LogUtils.makeLogTag( "AccountLoginActivity" );

    /**
     * Boolean extra. When true, the login goes through the remote auth check instead of only
     * saving credentials.
     */
    public static final String PREMIUM_LOGIN_EXTRA = "premiumLogin";

    /**
     * String extra echoed back unchanged in the result intent, but only after a premium login with
     * an active subscription.
     */
    public static final String ACCOUNT_LOGIN_EXTRA = "loginExtra";

    /** Request code used when starting this activity for a result **/
    public static final int ACCOUNT_LOGIN_REQUEST_CODE = 303;

    protected EditText emailEditText;

    protected EditText passwordEditText;

    /**
     * Set true only when the auth API answers code 100. It is read by the response handler and by
     * onDestroy.
     */
    private boolean hasSubscription = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_dialog_account_login );

        // Get handles on the view objects we need
        TextView postCommentsTextView = ( TextView ) findViewById( R.id.post_comments_text );
        Button loginButton = ( Button ) findViewById( R.id.login );
        Button cancelButton = ( Button ) findViewById( R.id.cancel );
        Button signUpButton = ( Button ) findViewById( R.id.sign_up );
        // Are we trying to access premium?
        final boolean premiumLogin = getIntent().getBooleanExtra( PREMIUM_LOGIN_EXTRA, false );

        // Do we have some extra to send back to the requesting activity?
        final String intentExtra = getIntent().getStringExtra( ACCOUNT_LOGIN_EXTRA );

        // Initialize email and pass fields from stored prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        String email = prefs.getString( "user_email", "" );
        String password = prefs.getString( "user_password", "" );

        emailEditText = (EditText) findViewById( R.id.email );
        emailEditText.setText( email );
        passwordEditText = (EditText) findViewById( R.id.password );
        passwordEditText.setText( password );

        // The caller component when this screen is started for a result. It is used to tell
        // whether the settings screen opened this one.
        ComponentName name = getCallingActivity();

        // If this is a premium login, change the text
        if ( premiumLogin ) {
            postCommentsTextView.setText( "Please sign in to access Premium Content.");
        }
        // If settings activity, do not require signup.
        else if (SettingsActivity.class.getName().equals(name.getClassName())) {
            // Non-premium logins opened from SettingsActivity hide the sign-up button and the
            // explanatory text.
            signUpButton.setVisibility( View.GONE );
            postCommentsTextView.setVisibility( View.GONE );
        }

        // Add a click listener to the login button
        loginButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Read at click time, so edits made after the prefill are used. The values are
                // final so the response listener can save them.
                final String email = emailEditText.getText().toString();
                final String password = passwordEditText.getText().toString();

                List<String> errors = new ArrayList<>();

                // Only emptiness is checked. When both fields are empty, one alert shows two
                // lines, each ending in a newline.
                if ( email.length() == 0 ) {
                    errors.add( "The Email field is invalid." );
                }

                if ( password.length() == 0 ) {
                    errors.add( "The Password field is invalid." );
                }

                if ( errors.size() > 0 ) {
                    StringBuffer message = new StringBuffer();
                    for ( String error : errors ) {
                        message.append( error ).append( '\n' );
                    }

                    // Null email and phone mean the alert gets no contact text and no extra
                    // buttons.
                    showErrorAlert( message.toString(), null, null );
                }
                else if ( premiumLogin ) {

                    // The source value names the device form: android_phone, or android_tablet
                    // when R.bool.is_tablet is true.
                    String syncronex_source = "android_";
                    syncronex_source += getResources().getBoolean( R.bool.is_tablet ) ? "tablet" : "phone";

                    // Form fields that Volley sends as the POST body through getParams below.
                    final Map<String, String> mParams = new HashMap<String, String>();

                    mParams.put("username", email);
                    mParams.put("password", password);
                    mParams.put("siteID", getString( R.string.site_id ));
                    mParams.put("site", getString( R.string.auth_site ));
                    mParams.put("syncronex_source", syncronex_source);

                    // The dialog is indeterminate and cancelable. Cancelling it does not cancel
                    // the request, so the listeners still run.
                    final ProgressDialog dialog = ProgressDialog.show( AccountLoginActivity.this, "Login Status", "Logging in...", true, true );

                    StringBuilder loginUrlBuilder = new StringBuilder( getString( R.string.api_auth_url ) );
                    // The query carries the decimal String.hashCode of the email and of the
                    // password, URL-encoded. A negative hash such as -42 keeps its minus sign.
                    loginUrlBuilder.append( "?uh=" ).append( URLEncoder.encode( String.valueOf(email.hashCode()) ) );
                    loginUrlBuilder.append( "&ph=" ).append( URLEncoder.encode( String.valueOf(password.hashCode()) ) );

                    LOGD( TAG, loginUrlBuilder.toString() );

                    // Construct a string post request for user login validation with our API
                    StringRequest loginRequest = new StringRequest( Request.Method.POST, loginUrlBuilder.toString(), new Response.Listener<String>() {
                        @Override
                        public void onResponse( String data ) {
                            LOGD( TAG, data );
                            dialog.dismiss();

                            try {
                                // A body that is not JSON, or that lacks an integer code, throws
                                // JSONException and ends in the error toast below.
                                JSONObject jsonObject = new JSONObject( data );
                                int code = jsonObject.getInt( "code" );
                                boolean userValid = false;
                                String message = "";

                                // 100 marks a valid, subscribed user, and -101 marks a valid user
                                // without a subscription and adds a message. -100 gives a message
                                // only. Any other code leaves both unset, so nothing is saved, no
                                // alert shows and the screen stays open.
                                switch ( code ) {
                                    case 100:
                                        userValid = true;
                                        hasSubscription = true;
                                        break;
                                    case -100:
                                        message = "No account found.\nPlease check username/password\n";
                                        break;
                                    case -101:
                                        message = "You need an premium subscription to access premium content\n";
                                        userValid = true;
                                        break;
                                }

                                // User is valid! Let's persist these credentials to our shared prefs
                                if ( userValid ) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( AccountLoginActivity.this );
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString( "user_email", email );
                                    editor.putString( "user_password", password );

                                    // Persist a 30 day subscription validation
                                    if ( hasSubscription ) {
                                        // Stores today's day-of-year plus 30, so a login on day
                                        // 100 stores 130. NewsApplication.isUserSubscribed
                                        // compares this value against the current day.
                                        int curDay = Calendar.getInstance().get( Calendar.DAY_OF_YEAR );
                                        editor.putInt( "user_subscription", ( curDay + 30 ) );
                                    }
                                    editor.commit();
                                }

                                // Check if user has subscription
                                if ( hasSubscription ) {
                                    // Delegate back to listening activity
                                    Intent intent = new Intent();
                                    intent.putExtra( ACCOUNT_LOGIN_EXTRA, intentExtra );
                                    setResult( Activity.RESULT_OK, intent );
                                    // finish() does not end this method. With code 100 the message
                                    // is empty, so no alert follows the finish.
                                    finish();
                                }

                                // We're not premium :(. Alert user if we have any messages we want them to see.
                                if ( !TextUtils.isEmpty( message ) ) {
                                    // Reached with a nonempty message for codes -100 and -101. The
                                    // contact strings add the help sentence and the Email and Call
                                    // buttons.
                                    showErrorAlert( message, getString( R.string.contact_email ), getString( R.string.contact_phone ) );
                                }
                            }
                            catch ( JSONException e ) {
                                e.printStackTrace();
                                Toast.makeText( AccountLoginActivity.this, "There was an error with login", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError volleyError ) {
                            // Network or HTTP failures dismiss the dialog and leave the entered
                            // values unsaved.
                            dialog.dismiss();
                            LOGW( TAG, volleyError.toString() );
                            Toast.makeText( AccountLoginActivity.this, "There was an error with login", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley encodes this map as the form body of the POST.
                            return mParams;
                        }
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The request headers are replaced by this map, which holds only the
                            // form content type.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put( "Content-Type", "application/x-www-form-urlencoded" );
                            return params;
                        }
                    };
                    RequestQueueManager.getInstance().add( loginRequest );

                }
                else {
                    // This path saves whatever was typed without contacting the server. It returns
                    // RESULT_OK without the loginExtra value.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( AccountLoginActivity.this );
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString( "user_email", email );
                    editor.putString( "user_password", password );
                    editor.commit();
                    Intent intent = new Intent();
                    setResult( Activity.RESULT_OK, intent );
                    finish();
                }
            }
        } );

        // Handles cancel button functionality
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // An empty intent is still returned, so callers get RESULT_CANCELED with no
                // extras.
                Intent intent = new Intent();
                setResult( Activity.RESULT_CANCELED, intent );
                finish();
            }
        } );

        signUpButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                TextView message = new TextView( AccountLoginActivity.this );
                SpannableString s = new SpannableString( "Please go to " + getResources().getString( R.string.account_signup_url ) + " to sign up" );
                // Linkify marks the sign-up URL as a web link, and the LinkMovementMethod set
                // below makes it tappable inside the dialog.
                Linkify.addLinks( s, Linkify.WEB_URLS );
                message.setText( s );
                message.setGravity( Gravity.CENTER );
                message.setTextColor( Color.WHITE );
                message.setMovementMethod( LinkMovementMethod.getInstance() );

                // Read through the static application context, which NewsApplication.onCreate sets
                // before any activity starts.
                String appName = NewsApplication.getContext().getResources().getString( R.string.conf_omniture_server );

                AlertDialog alertbox = new AlertDialog.Builder( AccountLoginActivity.this )
                        .setTitle( appName +  " Signup" )
                        .setCancelable( true )
                        .setNeutralButton( "Ok", null )
                        .setView( message ).create();

                alertbox.show();
            }
        } );

        // Track opening of this activity
        AggregateTracker.getInstance().track( new UIViewEvent( AccountLoginActivity.class, "/login" ) );

    }

    @Override
    protected void onDestroy() {
        // Analytics Change (Event: Login Success OR Login Failed)
        if ( hasSubscription ) {
            // Any destroy without a code-100 response is reported as Failure. That includes
            // cancel, a plain non-premium login and code -101.
            AggregateTracker.getInstance().trackCustomEvent( "Authentication", "Login", "Success" );
        }
        else {
            AggregateTracker.getInstance().trackCustomEvent( "Authentication", "Login", "Failure" );
        }
        super.onDestroy();
    }

    /**
     * Appends optional contact text to the message and builds an info alert. The extra buttons
     * appear only for a nonempty email or phone.
     */
    private void showErrorAlert( String message, final String email, final String phone ) {

        if ( !TextUtils.isEmpty( email ) || !TextUtils.isEmpty( phone ) ) {
            // Callers pass messages that end in a newline, so the help sentence starts on its own
            // line.
            message = message.concat( "Please email us or call our customer service center for help setting up an account." );
        }

        if ( !TextUtils.isEmpty( email ) ) {
            message = message.concat( "\nEmail: "+ email );
        }

        if ( !TextUtils.isEmpty( phone ) ) {
            message = message.concat( "\nPhone: "+ phone );
        }

        AlertDialog.Builder alert = new AlertDialog.Builder( this )
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle( "There are issues with login:" )
                .setMessage( message ).setNeutralButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        if ( !TextUtils.isEmpty( email ) ) {
            alert.setPositiveButton( "Email", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    String[] TO = { email };
                    // Opens a chooser of apps that handle ACTION_SEND, with the address, subject
                    // and body filled in. If no app can handle it, a toast is shown instead.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help setting up account for " + getString( R.string.app_name ));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Message here");
                    try {
                        startActivity( Intent.createChooser( emailIntent, "Send email..." ));
                    }
                    catch ( ActivityNotFoundException e ) {
                        Toast.makeText( AccountLoginActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT ).show();
                    }
                }
            });
        }

        if ( !TextUtils.isEmpty( phone ) ) {
            alert.setNegativeButton( "Call", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int which){
                    // ACTION_VIEW on a tel: URI opens the dialer with the number entered rather
                    // than placing the call.
                    Intent callIntent = new Intent( Intent.ACTION_VIEW );
                    callIntent.setData( Uri.parse( "tel:" + phone ) );
                    try {
                        startActivity( callIntent );
                    }
                    catch ( ActivityNotFoundException e ) {
                        Toast.makeText( AccountLoginActivity.this, "There is no phone app installed.", Toast.LENGTH_SHORT ).show();
                    }
                }
            });
        }

        alert.create().show();
    }

    /**
     * Convenience method to get handle on our application object.
     * @return Our happily casted {@link NewsApplication} object
     */
    public NewsApplication getApp() {
        // Throws ClassCastException unless the manifest declares NewsApplication as the
        // application class.
        return ( NewsApplication ) getApplication();
    }

}
