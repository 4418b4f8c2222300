/*
 * Base screen whose back press simply falls through to the platform default.
 */
package com.app.anbox;

import android.app.Activity;

public class BaseActivity extends Activity{


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
