/*
 * Shows one web page in a WebView and follows its links in place. The URL arrives in arguments, is
 * kept in url and saved across recreation. Every navigation updates it, so onVisible tracks the
 * page now shown. Without network, the progress and WebView are hidden and a message is shown
 * instead. WWebViewClient resolves site-relative links against the auth_site host, hands
 * non-network schemes to other apps and hides the progress once a page finishes.
 */
package com.lee.news.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.model.Link;

public class WebFragment extends NewsReaderBaseFragment {
	private String url;
	
	/**
	 * Stays visible until the first page finishes loading.
	 */
	protected LinearLayout progressBar;
	protected WebView webView;

	public static WebFragment newInstance(String url) {
		WebFragment w = new WebFragment();
		
		Bundle args = new Bundle();
		args.putSerializable("url", url);
		w.setArguments(args);
		return w;
	}
	
	public WebFragment() {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         if(savedInstanceState != null)
             url = (String) savedInstanceState.getSerializable("url");
         else
             url = (String) getArguments().getSerializable("url");
     }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         return inflater.inflate(R.layout.fragment_webview, container, false);
     }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		progressBar = (LinearLayout) view.findViewById(R.id.progress);
        webView = (WebView) view.findViewById(R.id.linkWebView);
        
        // Connectivity is checked once, when the view is created; going offline later does not
        // change the screen.
        if(isNetworkAvailable()) {
	        // Settings are applied before loadUrl so the first load already uses them.
	        webView.getSettings().setDefaultTextEncodingName("utf-8");
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	        webView.getSettings().setBuiltInZoomControls(true);
	        
	        webView.getSettings().setDomStorageEnabled(true);
	        // Lets pages use their viewport meta tag for layout width.
	        webView.getSettings().setUseWideViewPort(true);
	        
	        
	        webView.setWebViewClient(new WWebViewClient());

            // On API 21+ allow third-party cookies in this webview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptThirdPartyCookies(webView, true);
            }
            
	        webView.loadUrl(url);
        }
        else {
        	TextView loadingMessage = (TextView)view.findViewById(R.id.loading_message);
	        loadingMessage.setText("Your device does not have internet access now.\nPlease try again when you have internet access.");
	        progressBar.setVisibility(View.GONE);
	        webView.setVisibility(View.GONE);
	        loadingMessage.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	     outState.putSerializable("url", url);
	}
	
	
    private class WWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if (url.startsWith("/")) {
        		url = "https://" + getResources().getString(R.string.auth_site) + url;
        	}
        	// Other schemes, such as mailto: or tel:, go to the app that handles them.
        	if (!URLUtil.isNetworkUrl(url)) {
        		try {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        		} catch (ActivityNotFoundException e) {
        			e.printStackTrace();
        		}
        		// Returning true stops the WebView from loading the link itself.
        		return true;
        	}
            // Stored so onSaveInstanceState and onVisible use the latest page.
            WebFragment.this.url = url;
            view.loadUrl(WebFragment.this.url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
        	// Runs after each finished page, so later navigations keep the WebView shown.
        	progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

    }
    
    @Override
	public void onVisible() {
		super.onVisible();
		Link link = new Link();
		link.setUrl(url);
		tracker.track(link);
		
	}
}
