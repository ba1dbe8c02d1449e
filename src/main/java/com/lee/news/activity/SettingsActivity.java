package com.lee.news.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lee.news.R;
import com.urbanairship.UAirship;

/**
 * The preferences the app reads: the article text size, push notifications and the account used
 * for comments and premium content.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference("urbanairship_push_enabled").setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						UAirship.shared().getPushManager().setUserNotificationsEnabled((Boolean) newValue);
						return true;
					}
				});

		// AccountLoginActivity tells this screen by its calling activity, so it must be started
		// for a result.
		findPreference("account").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(SettingsActivity.this, AccountLoginActivity.class),
						AccountLoginActivity.ACCOUNT_LOGIN_REQUEST_CODE);
				return true;
			}
		});

		findPreference("sign_out").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
						.remove("user_email")
						.remove("user_password")
						.remove("user_subscription")
						.commit();
				showAccount();
				Toast.makeText(SettingsActivity.this, "Signed out", Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		showAccount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showAccount();
	}

	@SuppressWarnings("deprecation")
	private void showAccount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findPreference("account").setSummary(prefs.getString("user_email", "Not signed in"));
	}
}
