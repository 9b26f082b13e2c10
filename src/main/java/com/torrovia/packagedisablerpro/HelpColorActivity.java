/*
 * Shows the help layout and sends feedback through FeedbackHelper when onClickFeedback runs.
 * onCreateOptionsMenu returns true without inflating a menu, so no items are added.
 */
package com.torrovia.packagedisablerpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torrovia.packagedisablerpro.startup.FeedbackHelper;

public class HelpColorActivity extends Activity 
{
	private void setUpViews() {
	}

	/**
	 * Takes a View so it matches the signature a layout click handler needs; it ignores the view.
	 */
	public void onClickFeedback(View v) 
	{
		FeedbackHelper.sendFeedback(HelpColorActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_color);
		setUpViews();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
