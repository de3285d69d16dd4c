/*
 * Displays the help layout, opened from the calculator's help button; its text covers the fan laws
 * and full-load amps.
 */
package com.brarelor.fanlaw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows scrollable help on the fan laws and on the calculator's fields.
 */
public class FanLawHelp extends Activity {

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
