/*
 * Shows one "Tip of the Day" alert with the tip text and an Okay button. The text and a preference
 * key arrive in arguments and are carried across recreation through saved state. onCreate logs a
 * view at "/tip/" plus the key and stores, in private preferences, today's day of year and a true
 * flag under the key.
 */
package com.lee.news.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lee.analytics.AggregateTracker;
import com.lee.analytics.Tracker;
import com.lee.analytics.events.UIViewEvent;
import com.lee.news.NewsApplication;

import java.util.Calendar;

public class TipDialogFragment extends DialogFragment {

	private String tipText;
	private String tipPref;
	protected NewsApplication newsApp;
	protected Tracker tracker;
	
	/**
	 * Both values go into the arguments because the system recreates the fragment with its
	 * no-argument constructor.
	 */
	public static TipDialogFragment newInstance(String tipPref, String tipText) {
		TipDialogFragment t = new TipDialogFragment();
		
		Bundle args = new Bundle();
		args.putSerializable("tipText", tipText);
		args.putSerializable("tipPref", tipPref);
		t.setArguments(args);
		return t;
	}

	public TipDialogFragment() {
		super();
	}

    public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Saved state takes priority over the arguments, the same order onCreate uses.
		if(savedInstanceState != null) {
	    	tipText = (String) savedInstanceState.getSerializable("tipText");
	    	tipPref = (String) savedInstanceState.getSerializable("tipPref");
		}
		else {
	    	tipText = (String) getArguments().getSerializable("tipText"); 
	    	tipPref = (String) getArguments().getSerializable("tipPref"); 
		}

        return new AlertDialog.Builder(getActivity())
        .setTitle("Tip of the Day")
        .setMessage(tipText)
        .setCancelable(true)
        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .create();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
	    	tipText = (String) savedInstanceState.getSerializable("tipText");
	    	tipPref = (String) savedInstanceState.getSerializable("tipPref");
		}
		else {
	    	tipText = (String) getArguments().getSerializable("tipText"); 
	    	tipPref = (String) getArguments().getSerializable("tipPref"); 
		}
		// Requires the application object to be a NewsApplication.
		newsApp = (NewsApplication)getActivity().getApplication();
		tracker = AggregateTracker.getInstance();
        tracker.track(new UIViewEvent(TipDialogFragment.class,  "/tip/" + tipPref));
		// Runs on every onCreate, recreation included, which writes the same day and flag again.
		updatePref();
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	outState.putSerializable("tipText", tipText);
    	outState.putSerializable("tipPref", tipPref);
	}
    
  private void updatePref() {
  	// Day of year runs from 1 to 366, so it does not tell the same day in different years apart.
  	int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
  	SharedPreferences uxPrefs = getActivity().getSharedPreferences("LeeNewsTips", getActivity().MODE_PRIVATE);
	// commit writes synchronously before returning.
	uxPrefs.edit()
		.putInt("tipDay", curDay)
		.putBoolean(tipPref, true)
		.commit();
  }
}
