/*
 * Shows a DealsFragment in the single-fragment base with the banner hidden after base setup, and
 * closes on Back rather than passing the key on.
 */
package com.lee.news.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lee.news.fragment.DealsFragment;

public class DealsActivity extends NewsReaderSingleFragmentActivity {

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		mFrag = DealsFragment.newInstance();
	}

	@Override
    protected void onPostInit(Bundle savedInstanceState) {
    	super.onPostInit(savedInstanceState);
    	hideBanner();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back finishes directly and reports the key handled; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            super.finish();
            return true;
        }
        else    
            return super.onKeyDown(keyCode, event);
    }
}
