/*
 * Starts MainActivity and finishes at once, so the splash screen never stays on the back stack.
 */
package com.dravevia.nosmoking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startActivity(new Intent().setClass(this, MainActivity.class));
		finish();
	}
}
