/*
 * Displays the about_us layout, opened from the calculator's about button; its text holds the app
 * name and version.
 */
package com.brarelor.fanlaw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name and version.
 */
public class FanLawAboutUs extends Activity {

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
    }
}
