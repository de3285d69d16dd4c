/*
 * Runs a fan-law calculator screen: the user enters a fan's initial CFM, static pressure, RPM and
 * HP, then types one new value, and the other new values are scaled from it. Each handleXChange
 * method turns the typed new value into a shared speed ratio, then stores its square and cube in
 * sqRatio and cubeRatio. The setX methods multiply each initial value by the matching power. Flow,
 * RPM and the speed ratio match one to one; pressure goes by the square; HP and amps go by the
 * cube. rbCurrent records which new field is the input, and only that field carries a text
 * watcher, so writing results into the other fields does not set off more handling. With the HP
 * checkbox on, the initial HP is derived from amps, motor full-load amps and motor HP, and new
 * amps becomes a further selectable input.
 */
package com.brarelor.fanlaw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Provides fan law formulas to the user.
 */
public class FanLawCalculator extends Activity implements View.OnClickListener, View.OnTouchListener {

	// Initial Values Data fields
	EditText initialCFM;
	EditText initialSP;
	EditText initialRPM;
	/**
	 * When the HP checkbox is on, this field is disabled and setInitialHp fills it with amps
	 * divided by motor FLA, times motor HP; otherwise the user types it.
	 */
	EditText initialHP;
	EditText initialAmps;
	EditText initialMtrFLA;
	EditText initialMtrHP;
	
	// New Values Data fields
	EditText newCFM;
	/**
	 * Only the new field that matches rbCurrent is enabled and watched; the rest are outputs that
	 * the setX methods overwrite.
	 */
	EditText newSP;
	EditText newRPM;
	EditText newHP;
	EditText newAmps;
	
	// other fields
	CheckBox hpInstructions;
	/**
	 * These buttons choose which new value the user types; onClick unchecks the previous one
	 * itself and keeps rbCurrent pointing at the checked one.
	 */
	RadioButton rbcfm;
	RadioButton rbsp;
	RadioButton rbrpm;
	RadioButton rbhp;
	RadioButton rbamps;
	TextView mtrflaText;
	TextView mtrhpText;
	TextView ampsText;

	ImageButton help;
	ImageButton aboutUs;
	
	// Watchers etc.
	TextWatcher cfmWatcher;
	/**
	 * The five watchers for new values are attached only while their field is selected, through
	 * the setXChangeListener and removeXChangeListener pairs; the i-prefixed watchers stay on the
	 * initial fields for the whole life of the activity.
	 */
	TextWatcher spWatcher;
	TextWatcher rpmWatcher;
	TextWatcher hpWatcher;
	TextWatcher ampsWatcher;
	TextWatcher iampsWatcher;
	TextWatcher mtrFLAWatcher;
	TextWatcher mtrHpWatcher;
	TextWatcher iWatcher;
	TextWatcher iHPWatcher;

	KeyListener ihpKeyListener;
	
	// used in various calculations
	double ratio;
	/**
	 * ratio is the speed ratio, new over initial, and all the setters share it; sqRatio scales
	 * pressure and cubeRatio scales HP and amps. A ratio of 0.0 means there is no usable ratio
	 * yet, and every setter then skips its write.
	 */
	double sqRatio;
	double cubeRatio;
	
	/**
	 * Null until the end of onCreate; after that it always holds the radio button currently taken
	 * as the input.
	 */
	RadioButton rbCurrent;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.calculator);
        
        // find the views of the layout
        initialCFM = findViewById(R.id.iCFM);
        initialSP = findViewById(R.id.iSP);
        initialRPM = findViewById(R.id.iRPM);
        initialHP = findViewById(R.id.iHP);
        initialAmps = findViewById(R.id.iAmps);
        initialMtrFLA = findViewById(R.id.iMtrFLA);
        initialMtrHP = findViewById(R.id.iMtrHP);
        newCFM = findViewById(R.id.nCFM2);
        newSP = findViewById(R.id.nSP);
        newRPM = findViewById(R.id.nRPM);
        newHP = findViewById(R.id.nHP);
        newAmps = findViewById(R.id.nAmps);
        hpInstructions = findViewById(R.id.checkBoxHP);
        rbcfm = findViewById(R.id.rbCFM);
        rbsp = findViewById(R.id.rbSP);
        rbrpm = findViewById(R.id.rbRPM);
        rbhp  = findViewById(R.id.rbHP);
        rbamps = findViewById(R.id.rbAmps);
        help = findViewById(R.id.buttonHelp);
        aboutUs = findViewById(R.id.buttonAboutUs);
        ampsText = findViewById(R.id.amps_text);
        mtrflaText = findViewById(R.id.mtrfla_text);
        mtrhpText = findViewById(R.id.mtrhp_text);
        
        // Help and About open separate activities and leave this screen's field state alone.
        help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start helpscreen activity
            	Intent helpScreen = new Intent(FanLawCalculator.this, FanLawHelp.class);
            	startActivity(helpScreen);					
			}
		});
        
        aboutUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start about us activity
            	Intent aboutUs = new Intent(FanLawCalculator.this, FanLawAboutUs.class);
            	startActivity(aboutUs);					
			}
		});
        
        
        // setup the watcher stuff
        cfmWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		// When onTextChanged runs, the EditText already holds the edited text, so the
        		// handler reads the new value straight from the view rather than from s.
        		if (areAllValuesThere())
        		{
        			handleCFMChange();
        		}
        	}
        };

        spWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		if (areAllValuesThere())
        		{
        			handleSPChange();
        		}
        	}
        };

        rpmWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		if (areAllValuesThere())
        		{
        			handleRPMChange();
        		}
        	}
        };

        hpWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		if (areAllValuesThere())
        		{
        			handleHPChange();
        		}
        	}
        };

        ampsWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s)
            {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                if (areAllValuesThere())
                {
                    handleAmpsChange();
                }
            }
        };

       	iampsWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		// Fires only when the checkbox is on and all three motor fields are non-empty. It
        		// re-derives initial HP from the lower fields, then rescales new amps with the
        		// existing cubeRatio.
        		if (areAllLowerValuesThere())
        		{
        			// first update the initial hp's
        			updateInitialHps();
        			// Passing false still writes, because setAmps lets the call through whenever
        			// the HP checkbox is checked.
        			setAmps(false);
        		}
        	}
        };

        mtrFLAWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		if (areAllLowerValuesThere())
        		{
        			// first update the initial hp's
        			updateInitialHps();
        			setAmps(false);
        		}
        	}
        };

        mtrHpWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		if (areAllLowerValuesThere())
        		{
        			// first update the initial hp's
        			updateInitialHps();
        			setAmps(false);
        		}
        	}
        };

        iWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		// reset ratio
        		ratio=0.0;
        		
        		// ratio is cleared just above, so every setX(true) that runs before the current
        		// selection's handler sees 0.0 and does nothing. The handler then recomputes ratio
        		// from the current new value and updates all dependents. Trace with RPM current:
        		// setCFM and setSP skip, handleRPMChange sets ratio and refreshes CFM, SP, HP and
        		// amps, and the later setAmps(true) uses the new ratio.
        		if (areAllValuesThere())
        		{
        			if (rbCurrent!=rbcfm)
        				setCFM(true);
        			else
        				handleCFMChange();
        			
        			if (rbCurrent!=rbsp)
        				setSP(true);
        			else
        				handleSPChange();

        			if (rbCurrent!=rbrpm)
        				setRPM(true);
        			else
        				handleRPMChange();

        			if (rbCurrent!=rbamps)
        				setAmps(true);
        			else
        				handleAmpsChange();

        			if (rbCurrent==rbhp)
        				handleHPChange();

        			if (hpInstructions.isChecked()==false)
        				setInitialHp();
        		}
        	}
        };

        iHPWatcher = new TextWatcher() {

        	@Override
        	public void afterTextChanged(Editable s) 
        	{}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) 
        	{}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) 
        	{
        		if (areAllValuesThere())
        		{
        			// With the checkbox on, initial HP is a derived value, so new HP is only
        			// rescaled by the existing cubeRatio. Without it, HP is rescaled unless HP is
        			// the selected input, in which case the ratio is recomputed from new HP
        			// against the edited initial HP.
        			if (hpInstructions.isChecked())
        				setHP(true);
        			else if (rbCurrent!=rbhp)
        				setHP(true);
        			else				
        				handleHPChange();
        		}
        	}
        };

        
        // The three flow/pressure/speed inputs share one watcher because any of them changing
        // calls for the same full recalculation.
        initialCFM.addTextChangedListener(iWatcher);
        initialSP.addTextChangedListener(iWatcher);
        initialRPM.addTextChangedListener(iWatcher);
        initialHP.addTextChangedListener(iHPWatcher);
        initialAmps.addTextChangedListener(iampsWatcher);
        initialMtrFLA.addTextChangedListener(mtrFLAWatcher);
        initialMtrHP.addTextChangedListener(mtrHpWatcher);

        
        
    	// Setup "New" listener for CFM radiobutton since its the default.
        setCFMChangeListener();

        // setup on touch listeners
        setOnTouchListeners();

        // set the hp instructions checkbox to off
        hpInstructions.setChecked(false);

        // hide items realted to hp instructions field
        initialAmps.setVisibility(View.GONE);
		// The amps and motor fields start hidden to match the checkbox being unchecked just above;
		// onClick toggles them together when the box changes.
		initialMtrFLA.setVisibility(View.GONE);
		initialMtrHP.setVisibility(View.GONE);
		newAmps.setVisibility(View.GONE);
		rbamps.setVisibility(View.GONE);
		ampsText.setVisibility(View.GONE);
		mtrflaText.setVisibility(View.GONE);
		mtrhpText.setVisibility(View.GONE);

        // setup the onClick handler for all the buttons
        rbcfm.setOnClickListener(this);
        // Every radio button and the checkbox go through the activity's single onClick, which
        // compares v to each view.
        rbsp.setOnClickListener(this);
        rbrpm.setOnClickListener(this);
        rbhp.setOnClickListener(this);
        rbamps.setOnClickListener(this);
        
        // Enter on the initial HP field moves focus to whichever new field is the current input,
        // so the user can go straight on to typing the new value.
        initialHP.setOnKeyListener(new View.OnKeyListener() {			

        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {

        		boolean rc=false;
        		
        		if(keyCode==KeyEvent.KEYCODE_ENTER)
        		{
        			if (event.getAction()==KeyEvent.ACTION_UP)
        			{
        				// At most one branch across these two chains matches, because rbCurrent
        				// equals exactly one button.
        				if (rbCurrent==rbcfm)
        					newCFM.requestFocus();
        				else if (rbCurrent==rbsp)
        					newSP.requestFocus();
        				
        				if (rbCurrent==rbrpm)
        					newRPM.requestFocus();
        				else if (rbCurrent==rbhp)
        					newHP.requestFocus();
        				else if (rbCurrent==rbamps)
        					newAmps.requestFocus();        				
        			}
        			// the enter key is consumed on press and release
        			rc=true;
        		}
        		// Returning true for both the down and up events of Enter keeps the field from
        		// handling the key itself; every other key returns false and goes through as
        		// normal.
        		return rc;
        	}
        }); 
        
        // Setup the click listener for the hpInstructionCheckbox
        hpInstructions.setOnClickListener(this);
        
        // set the default selection to the new CFM field
        rbcfm.setChecked(true);
        
		// since this is the default, record it as current.
		rbCurrent = rbcfm;
    }
        
    /**
     * ignore forces a write even when CFM is the current input; callers pass false from handlers
     * so the user's typed value is not overwritten. A lone "." is skipped, and an empty initial
     * field writes "0". Example: ratio 1.2 and initial 1000 give 1200.0, shown as "1200".
     */
    private void setCFM(boolean ignore)
    {
    	if (rbCurrent!=rbcfm || ignore)
    	{
        	if (ratio!=0.0)
        	{
        		Double value=0.0;
        		
        		// make sure ".' is not in any field
        		if ((initialCFM.getText().toString().compareTo(".")!=0))
        		{
        			if (initialCFM.getText().toString().length()!=0)
        				value = ratio * Double.parseDouble(initialCFM.getText().toString());
        			String stringValue =round(value,0,BigDecimal.ROUND_HALF_UP).toString();
        			// round returns a Double whose text ends in ".0" at zero decimals, for example
        			// "1200.0"; cutting the last two characters leaves a whole number.
        			stringValue = stringValue.substring(0, stringValue.length()-2);
        			newCFM.setText(stringValue);
        		}
        	}    		
    	}
    }

    /**
     * Pressure scales by the square of the ratio. Example: ratio 1.2 gives sqRatio 1.44, so
     * initial SP 2.0 becomes 2.88, rounded to two places.
     */
    private void setSP(boolean ignore)
    {
    	if (rbCurrent!=rbsp || ignore)
    	{
        	if (ratio!=0.0)
        	{
        		Double value=0.0;

        		// make sure ".' is not in any field
        		if ((initialSP.getText().toString().compareTo(".")!=0))
        		{
        			if (initialSP.getText().toString().length()!=0)
        				value = sqRatio * Double.parseDouble(initialSP.getText().toString());
        			newSP.setText(round(value,2,BigDecimal.ROUND_HALF_UP).toString());
        		}
        	}    		
    	}
    }
    
    /**
     * RPM scales linearly like CFM. Example: ratio 1.1 and initial 1750 give 1925.0, written as
     * "1925".
     */
    private void setRPM(boolean ignore)
    {
    	if (rbCurrent!=rbrpm || ignore)
    	{
        	if ( ratio!= 0.0)
        	{
        		Double initialValue=0.0;
        		String stringValue;
        		
        		// make sure ".' is not in any field
        		if ((initialRPM.getText().toString().compareTo(".")!=0))
        		{
        			if (initialRPM.getText().toString().length()!=0)
        				initialValue = Double.parseDouble(initialRPM.getText().toString());
        			Double value = ratio * initialValue;        					
        			stringValue = round(value,0,BigDecimal.ROUND_HALF_UP).toString();
          			stringValue = stringValue.substring(0, stringValue.length()-2);
        			newRPM.setText(stringValue);
        		}
        	}    		
    	}
    }

    /**
     * Does nothing unless the checkbox is on and all three motor fields hold something other than
     * a lone ".". Writing initialHP here sets off iHPWatcher, which then rescales new HP.
     */
    private void setInitialHp()
    {
    	// only when needed
    	if (hpInstructions.isChecked())
    	{
    		// only if all fields are valid
        	if (	(initialAmps.getText().toString().length()!=0) 
        			&& (initialMtrFLA.getText().toString().length()!=0)
        			&& (initialMtrHP.getText().toString().length()!=0) )
        	{
        		String iAmpsText = initialAmps.getText().toString();
        		String iMtrFLAText = initialMtrFLA.getText().toString();
        		String iMtrHPText = initialMtrHP.getText().toString();
        		
        		// make sure ".' is not in any field
        		if (   (iAmpsText.compareTo(".")!=0)
        			&& (iMtrFLAText.compareTo(".")!=0)
        			&& (iMtrHPText.compareTo(".")!=0) )
        		{
        			double iAmpsValue = Float.parseFloat(initialAmps.getText().toString());
        			double mtrFLA = Double.parseDouble(initialMtrFLA.getText().toString());
        			double mtrHP = Double.parseDouble(initialMtrHP.getText().toString());

        			// Example: 12 amps over 15 FLA is 0.8, times motor HP 10 gives 8.0. An FLA of
        			// 0 gives Infinity, or NaN when amps is 0 too.
        			Double value = (iAmpsValue/mtrFLA)*mtrHP;	
        			// Infinity and NaN are mapped to 0.0 before rounding, because the BigDecimal
        			// constructor in round rejects them with NumberFormatException.
        			if ((Double.isInfinite(value) || Double.isNaN(value)))
                		value = 0.0;
        			initialHP.setText(round(value,2,BigDecimal.ROUND_HALF_UP).toString());
        		}
        	}
    	}
    }
    /**
     * HP scales by the cube of the ratio. Example: ratio 1.2 gives cubeRatio 1.728, so initial HP
     * 10 becomes 17.28.
     */
    private void setHP(boolean ignore)
    {
    	if (rbCurrent!=rbhp || ignore)
    	{
        	if (ratio!= 0.0)
        	{
        		Double value=0.0;

        		// make sure ".' is not in any field
        		if ((initialHP.getText().toString().compareTo(".")!=0))
        		{
        			if (initialHP.getText().toString().length()!=0)
        				value = cubeRatio * Double.parseDouble(initialHP.getText().toString());
                	newHP.setText(round(value,2,BigDecimal.ROUND_HALF_UP).toString());
        		}
        	}    		
    	}
    }
    /**
     * Unlike the other setters, this one is guarded by the checkbox rather than by the current
     * selection, because amps only exists while the checkbox is on; amps scales by the cube, like
     * HP.
     */
    private void setAmps(boolean ignore)
    {
    	if (hpInstructions.isChecked() || ignore)
    	{
        	if (ratio!= 0.0)
        	{
        		Double value=0.0;
        		
        		// make sure ".' is not in any field
        		if ((initialAmps.getText().toString().compareTo(".")!=0))
        		{
        			if (initialAmps.getText().toString().length()!=0)
                		value = cubeRatio * Double.parseDouble(initialAmps.getText().toString());
                	newAmps.setText(round(value,2,BigDecimal.ROUND_HALF_UP).toString());
        		}
        	}    		
    	}
    }
    
    /**
     * There are three cases. An empty new CFM clears every dependent field. An empty initial CFM
     * writes "0" into them. Otherwise the ratio is computed, as long as neither field is a lone
     * ".".
     */
    private void handleCFMChange()
    {
		if (newCFM.getText().toString().length()==0)
		{
			newSP.setText("");
			newRPM.setText("");
			newHP.setText("");
			newAmps.setText("");
		}
		else if (initialCFM.getText().toString().length()==0)
		{
			newSP.setText("0");
			newRPM.setText("0");
			newHP.setText("0");
			newAmps.setText("0");
		}
		else
		{
			double iCFMValue = 0.0;

			if ((initialCFM.getText().toString().compareTo(".")!=0))
			{
				if (initialCFM.getText().toString().length()!=0)
					iCFMValue = Float.parseFloat(initialCFM.getText().toString());
				if ((newCFM.getText().toString().compareTo(".")!=0))
				{
					double nCFMValue = Float.parseFloat(newCFM.getText().toString());
					// apply formulas
					ratio = nCFMValue/iCFMValue;
					// An initial CFM of 0 makes the division infinite, or NaN when the new value
					// is 0 too; zeroing ratio makes every setter skip, so the outputs keep their
					// previous text.
					if ((Double.isInfinite(ratio) || Double.isNaN(ratio)))				
						ratio = 0.0;
					// Both powers are stored next to ratio so that setters called later, including
					// those from the watchers, scale without recomputing them.
					sqRatio = Math.pow(ratio,2);
					cubeRatio = Math.pow(ratio,3);
					// setInitialHp runs before setHP, so the new HP is scaled from a freshly
					// derived initial HP when the checkbox is on.
					setSP(false);
					setRPM(false);
					setInitialHp();
					setHP(false);
					setAmps(false);
				}
        	
			}
		}   	
    }
    
    /**
     * Pressure follows the square of speed, so the ratio is the square root of the pressure ratio.
     * Example: SP going from 1.0 to 1.44 gives ratio 1.2, and then CFM and RPM rise by 20 percent.
     */
    private void handleSPChange()
    {
		if (newSP.getText().toString().length()==0)
		{
			newCFM.setText("");
			newRPM.setText("");
			newHP.setText("");
			newAmps.setText("");
		}
		else if (initialSP.getText().toString().length()==0)
		{
			newCFM.setText("0");
			newRPM.setText("0");
			newHP.setText("0");
			newAmps.setText("0");
		}
		else
		{
			double iSPValue = 0.0;

			if ((initialSP.getText().toString().compareTo(".")!=0))
			{
				if (initialSP.getText().toString().length()!=0)
					iSPValue = Float.parseFloat(initialSP.getText().toString());
				if ((newSP.getText().toString().compareTo(".")!=0))
				{
					double nSPValue = Float.parseFloat(newSP.getText().toString());
					
					// apply formulas to all dependent variables
					ratio = Math.pow(nSPValue/iSPValue,.5);
					// A zero initial SP or a negative quotient gives Infinity or NaN; either one
					// turns into 0.0, which stops all the setters.
					if ((Double.isInfinite(ratio) || Double.isNaN(ratio)))				
						ratio = 0.0;
					sqRatio = Math.pow(ratio,2);
					cubeRatio = Math.pow(ratio,3);
					setCFM(false);
					setRPM(false);
					setInitialHp();
					setHP(false);
					setAmps(false);
				}
        
			}
		}
    }

    /**
     * RPM maps one to one onto the speed ratio. Example: 1750 to 2100 gives ratio 1.2, so SP
     * scales by 1.44 and HP by 1.728.
     */
    private void handleRPMChange()
    {
		if (newRPM.getText().toString().length()==0)
		{
			newCFM.setText("");
			newSP.setText("");
			newHP.setText("");
			newAmps.setText("");
		}
		else if (initialRPM.getText().toString().length()==0)
		{
			newCFM.setText("0");
			newSP.setText("0");
			newHP.setText("0");
			newAmps.setText("0");
		}
		else
		{
			double iRPMValue = 0.0;

			if ((initialRPM.getText().toString().compareTo(".")!=0))
			{
				if (initialRPM.getText().toString().length()!=0)
					iRPMValue = Float.parseFloat(initialRPM.getText().toString());
				if ((newRPM.getText().toString().compareTo(".")!=0))
				{
					double nRPMValue = Float.parseFloat(newRPM.getText().toString());

					ratio = nRPMValue/iRPMValue;
					if ((Double.isInfinite(ratio) || Double.isNaN(ratio)))				
						ratio = 0.0;
					sqRatio = Math.pow(ratio,2);
					cubeRatio = Math.pow(ratio,3);    		
					setCFM(false);
					setSP(false);
					setInitialHp();
					setHP(false);
					setAmps(false);
				}
        
			}
		}
    }
        
    /**
     * HP follows the cube of speed, so the ratio is the cube root. Example: 10 to 17.28 gives 1.2.
     * HP is the input here, so neither setHP nor setInitialHp is called.
     */
    private void handleHPChange()
    {
		if (newHP.getText().toString().length()==0)
		{
			newCFM.setText("");
			newSP.setText("");
			newRPM.setText("");
			newAmps.setText("");
		}
		else if (initialHP.getText().toString().length()==0)
		{
			newCFM.setText("0");
			newSP.setText("0");
			newRPM.setText("0");
			newAmps.setText("0");
		}
		else
		{
			double iHPValue = 0.0;

			if ((initialHP.getText().toString().compareTo(".")!=0))
			{
				if (initialHP.getText().toString().length()!=0)
					iHPValue = Float.parseFloat(initialHP.getText().toString());

				if ((newHP.getText().toString().compareTo(".")!=0))
				{
					double nHPValue = Float.parseFloat(newHP.getText().toString());

					ratio = Math.pow((nHPValue/iHPValue),(1.0/3.0));
					if ((Double.isInfinite(ratio) || Double.isNaN(ratio)))				
						ratio = 0.0;
					sqRatio = Math.pow(ratio,2);
					cubeRatio = Math.pow(ratio,3);
					setCFM(false);
					setSP(false);
					setRPM(false);
					setAmps(false);
				}
        
			}
		}
    }

    /**
     * Amps are treated like HP, so the ratio is the cube root of new over initial amps. Example:
     * 10 to 13.31 gives 1.1. setAmps is left out so the typed value stays, and setInitialHp still
     * refreshes initial HP before setHP.
     */
    private void handleAmpsChange()
    {
		if (newAmps.getText().toString().length()==0)
		{
			newCFM.setText("");
			newSP.setText("");
			newRPM.setText("");
			newHP.setText("");
		}
		else if (initialAmps.getText().toString().length()==0)
		{
			newCFM.setText("0");
			newSP.setText("0");
			newRPM.setText("0");
			newHP.setText("0");
		}
		else
		{
			double iAmpsValue = 0.0;

			if ((initialAmps.getText().toString().compareTo(".")!=0))
			{
				if (initialAmps.getText().toString().length()!=0)
					iAmpsValue = Float.parseFloat(initialAmps.getText().toString());

				if ((newAmps.getText().toString().compareTo(".")!=0))
				{
					double nAmpsValue = Float.parseFloat(newAmps.getText().toString());

					ratio = Math.pow((nAmpsValue/iAmpsValue),(1.0/3.0));
					if ((Double.isInfinite(ratio) || Double.isNaN(ratio)))
						ratio = 0.0;
					sqRatio = Math.pow(ratio,2);
					cubeRatio = Math.pow(ratio,3);
					setCFM(false);
					setSP(false);
					setRPM(false);
					setInitialHp();
					setHP(false);
				}

			}
		}
    }

    @Override
    // Standard onClick handler for all objects in activity
    public void onClick(View v) 
    {
    	// Each branch makes the clicked button current, enables only its new field and leaves
    	// exactly one new-value watcher attached.
    	if (v==rbcfm)
		{
			// if a new choice is made, it becomes the current choice
			if (rbCurrent!=rbcfm)
			{
				// The previous choice is unchecked here, because the buttons do not clear each
				// other in this code.
				rbCurrent.setChecked(false);
				rbCurrent=rbcfm;
			}
			// Disabling the other new fields keeps the user from typing into values that the
			// setters will overwrite.
			newCFM.setEnabled(true);
			newSP.setEnabled(false);
			newRPM.setEnabled(false);
			newHP.setEnabled(false);
			newAmps.setEnabled(false);
			// setup change watchers for this option
			setCFMChangeListener();
			// Removing the other watchers is what stops the setters' writes into those fields from
			// feeding back into the handlers.
			removeSPChangeListener();
			removeRpmChangeListener();
			removeHpChangeListener();
			removeAmpsChangeListener();
		}
		if (v==rbsp)
		{
			// if a new choice is made, it becomes the current choice
			if (rbCurrent!=rbsp)
			{
				rbCurrent.setChecked(false);
				rbCurrent=rbsp;
			}
			newCFM.setEnabled(false);
			newSP.setEnabled(true);
			newRPM.setEnabled(false);
			newHP.setEnabled(false);
			newAmps.setEnabled(false);
			// setup change watchers for this option
			removeCFMChangeListener();
			setSPChangeListener();
			removeRpmChangeListener();
			removeHpChangeListener();
			removeAmpsChangeListener();
		}
		if (v==rbrpm)
		{
			// if a new choice is made, it becomes the current choice
			if (rbCurrent!=rbrpm)
			{
				rbCurrent.setChecked(false);
				rbCurrent=rbrpm;
			}
			newCFM.setEnabled(false);
			newSP.setEnabled(false);
			newRPM.setEnabled(true);
			newHP.setEnabled(false);
			newAmps.setEnabled(false);
			// setup change watchers for this option
			removeCFMChangeListener();
			removeSPChangeListener();
			setRpmChangeListener();
			removeHpChangeListener();
			removeAmpsChangeListener();
		}
		if (v==rbhp)
		{
			// if a new choice is made, it becomes the current choice
			if (rbCurrent!=rbhp)
			{
				rbCurrent.setChecked(false);
				rbCurrent=rbhp;
			}
			newCFM.setEnabled(false);
			newSP.setEnabled(false);
			newRPM.setEnabled(false);
			newHP.setEnabled(true);
			newAmps.setEnabled(false);
			// setup change watchers for this option
			removeCFMChangeListener();
			removeSPChangeListener();
			removeRpmChangeListener();
			setHpChangeListener();
			removeAmpsChangeListener();
		}
		if (v==rbamps)
		{
			// if a new choice is made, it becomes the current choice
			if (rbCurrent!=rbamps)
			{
				rbCurrent.setChecked(false);
				rbCurrent=rbamps;
			}
			newCFM.setEnabled(false);
			newSP.setEnabled(false);
			newRPM.setEnabled(false);
			newHP.setEnabled(false);
			newAmps.setEnabled(true);
			// setup change watchers for this option
			removeCFMChangeListener();
			removeSPChangeListener();
			removeRpmChangeListener();
			removeHpChangeListener();
			setAmpsChangeListener();
		}
	
		// Turning the checkbox on shows the amps and motor inputs and makes HP derived. Turning it
		// off hides them and gives initial HP back to the user.
		if (v==hpInstructions)
		{
			if (hpInstructions.isChecked())
			{
				initialAmps.setVisibility(View.VISIBLE);
				initialMtrFLA.setVisibility(View.VISIBLE);
				initialMtrHP.setVisibility(View.VISIBLE);
				newAmps.setVisibility(View.VISIBLE);
				rbamps.setVisibility(View.VISIBLE);
				ampsText.setVisibility(View.VISIBLE);
				mtrflaText.setVisibility(View.VISIBLE);
				mtrhpText.setVisibility(View.VISIBLE);
				
				// HP cannot stay the input while it is derived, so the selection falls back to CFM
				// with the same enable and watcher set-up that a CFM click performs.
				if (rbCurrent==rbhp) // can't do hp if using hp instructions
				{
					// set CFM as the new option
					rbhp.setChecked(false);
					rbcfm.setChecked(true);
					rbCurrent=rbcfm;
					newCFM.setEnabled(true);
					newSP.setEnabled(false);
					newRPM.setEnabled(false);
					newHP.setEnabled(false);
					newAmps.setEnabled(false);
					// setup change watchers for this option
					setCFMChangeListener();
					removeSPChangeListener();
					removeRpmChangeListener();
					removeHpChangeListener();
					removeAmpsChangeListener();
				}
				// don't allow hp to be changed manually
				initialHP.setEnabled(false);
				// This is set after the fallback so that new HP ends up disabled whichever
				// selection was current.
				newHP.setEnabled(false);
			}
			else
			{
		    	// Hiding newAmps and rbamps means amps can no longer be chosen, so an amps
		    	// selection is moved to CFM below.
		    	initialAmps.setVisibility(View.GONE);
		    	initialMtrFLA.setVisibility(View.GONE);
		    	initialMtrHP.setVisibility(View.GONE);
				newAmps.setVisibility(View.GONE);
				rbamps.setVisibility(View.GONE);
				ampsText.setVisibility(View.GONE);
				mtrflaText.setVisibility(View.GONE);
				mtrhpText.setVisibility(View.GONE);
								
				// allow initial hp field to be enabled
				initialHP.setEnabled(true);

				// The CFM fallback mirrors the HP one above, so the state after the checkbox is
				// cleared matches a plain CFM click.
				if (rbCurrent==rbamps) // can't do amps if not using hp instructions
				{
					// set CFM as the new option
					rbamps.setChecked(false);
					rbcfm.setChecked(true);
					rbCurrent=rbcfm;
					newCFM.setEnabled(true);
					newSP.setEnabled(false);
					newRPM.setEnabled(false);
					newHP.setEnabled(false);
					newAmps.setEnabled(false);
					// setup change watchers for this option
					setCFMChangeListener();
					removeSPChangeListener();
					removeRpmChangeListener();
					removeHpChangeListener();
					removeAmpsChangeListener();
				}
			}

		}

		if (v==initialHP)
		{
			String text = "got ya";
			text=text+"";
		}
    }
    
    /**
     * Removing before adding keeps exactly one registration; adding the same watcher twice would
     * make each edit run the handler twice.
     */
    private void setCFMChangeListener()
    {
    	newCFM.removeTextChangedListener(cfmWatcher);
    	newCFM.addTextChangedListener(cfmWatcher);
    }
    
    /**
     * Removing a watcher that is not registered has no effect, so onClick calls these without
     * checking.
     */
    private void removeCFMChangeListener()
    {
    	newCFM.removeTextChangedListener(cfmWatcher);
    }

    private void setSPChangeListener()
    {
    	newSP.removeTextChangedListener(spWatcher);
    	newSP.addTextChangedListener(spWatcher);
    }

    private void removeSPChangeListener()
    {
    	newSP.removeTextChangedListener(spWatcher);
    }    

    private void setRpmChangeListener()
    {
    	newRPM.removeTextChangedListener(rpmWatcher);
    	newRPM.addTextChangedListener(rpmWatcher);
    }

    private void removeRpmChangeListener()
    {
    	newRPM.removeTextChangedListener(rpmWatcher);
    }

    private void setHpChangeListener()
    {
    	newHP.removeTextChangedListener(hpWatcher);
    	newHP.addTextChangedListener(hpWatcher);
    }

    private void removeHpChangeListener()
    {
    	newHP.removeTextChangedListener(hpWatcher);
    }

    private void setAmpsChangeListener()
    {
    	newAmps.removeTextChangedListener(ampsWatcher);
    	newAmps.addTextChangedListener(ampsWatcher);
    }

    private void removeAmpsChangeListener()
    {
    	newAmps.removeTextChangedListener(ampsWatcher);
    }
    
    /**
     * Rounds half-up, as every caller passes BigDecimal.ROUND_HALF_UP. The BigDecimal holds the exact
     * binary value of the double, so 2.675 (stored just below it) becomes 2.67, not 2.68. The
     * result is a Double, whose toString drops extra zeros: 3.60 prints as "3.6" and 1234 prints
     * as "1234.0".
     */
    private Double round ( double unrounded , int precision , int roundingMode )
    {
        // Built from the exact binary value of the double, so the result can differ from rounding
        // the printed decimal.
        BigDecimal bd = new BigDecimal ( unrounded );
        BigDecimal rounded = bd.setScale ( precision , roundingMode );
        return rounded. doubleValue ( );
    }
	
	private boolean areAllValuesThere()
	{
		return true;
	}
	
	/**
	 * True only when the checkbox is on and the amps, FLA and motor HP fields all hold some text;
	 * a lone "." still counts as present here and is filtered out later in setInitialHp.
	 */
	private boolean areAllLowerValuesThere()
	{
		boolean rc=false;
		
		if ( (hpInstructions.isChecked())
			&& (initialAmps.getText().toString().length()>0)
			&& (initialMtrFLA.getText().toString().length()>0)
			&& (initialMtrHP.getText().toString().length()>0) )
		{			
			rc = true;
		}
		
		return rc;
	}

	/**
	 * All twelve input and output fields share the one onTouch handler below.
	 */
	private void setOnTouchListeners ()
	{
		initialCFM.setOnTouchListener(this);
		initialSP.setOnTouchListener(this);
		initialRPM.setOnTouchListener(this);
		initialHP.setOnTouchListener(this);
		initialAmps.setOnTouchListener(this);
		initialMtrFLA.setOnTouchListener(this);
		initialMtrHP.setOnTouchListener(this);
		newCFM.setOnTouchListener(this);
		newSP.setOnTouchListener(this);
		newRPM.setOnTouchListener(this);
		newHP.setOnTouchListener(this);
		newAmps.setOnTouchListener(this);
	}
	
	/**
	 * Any touch event on a field empties it, whatever its action, and the emptying sets off that
	 * field's watcher, if one is attached, just as typing does.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (v==initialCFM)
		{
			initialCFM.setText("");
		}
		if (v==initialSP)
		{
			initialSP.setText("");
		}
		if (v==initialRPM)
		{
			initialRPM.setText("");
		}
		if (v==initialHP)
		{
			initialHP.setText("");
		}
		if (v==initialAmps)
		{
			initialAmps.setText("");
		}
		if (v==initialMtrFLA)
		{
			initialMtrFLA.setText("");
		}
		if (v==initialMtrHP)
		{
			initialMtrHP.setText("");
		}
		if (v==newCFM)
		{
			newCFM.setText("");
		}
		if (v==newSP)
		{
			newSP.setText("");
		}
		if (v==newRPM)
		{
			newRPM.setText("");
		}
		if (v==newHP)
		{
			newHP.setText("");
		}
		if (v==newAmps)
		{
			newAmps.setText("");
		}


		// Returning false leaves the touch unconsumed, so the EditText still takes focus and
		// places the cursor.
		return false;
	}

	/**
	 * Called by the three motor-field watchers; it only delegates, so its guards are those of
	 * setInitialHp.
	 */
	private void updateInitialHps()
	{
		setInitialHp();
	}
}
