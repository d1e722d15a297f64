/*
 * Starts BelteTraActivity from its own context and finishes at once, so only the started activity
 * remains.
 */
package com.samsung.android.beltetra.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Entry point that forwards to BelteTraActivity and then finishes.
 */
public class ShortcutActivity extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d("ShortcutActivity", "---onCreate---");
		Intent intent = new Intent(this, BelteTraActivity.class);
		startActivity(intent);
		// Calling finish removes this activity from the back stack.
		finish();
	}
}
