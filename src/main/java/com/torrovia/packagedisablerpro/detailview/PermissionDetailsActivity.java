/*
 * Shows the activity_package_permissions layout in a title-less window, reading no extras from its
 * intent.
 */
package com.torrovia.packagedisablerpro.detailview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torrovia.packagedisablerpro.R;

public class PermissionDetailsActivity extends Activity {
	
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_package_permissions);
		context = this;
	}
	
	private Context context;
}
