/*
 * Drives the fan law calculator through Robolectric the way a user would. Each test builds a fresh
 * activity and clears a field by touching it. It then appends digits one at a time, so the field's
 * watchers run after every key, and reads the computed fields back as strings. The expected
 * numbers trace the fan laws: flow and speed scale with the ratio, pressure with its square and
 * power with its cube. The tests also cover which new field is enabled as the input, the amps
 * option, and the help and about screens.
 */
package com.brarelor.fanlaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanLawCalculatorTest {

	private FanLawCalculator activity;

	@Before
	public void start()
	{
		// setup() runs create, start and resume, so the layout and its listeners exist before a
		// test touches any field.
		activity = Robolectric.buildActivity(FanLawCalculator.class).setup().get();
	}

	private EditText field(int id)
	{
		return (EditText) activity.findViewById(id);
	}

	private String text(int id)
	{
		return field(id).getText().toString();
	}

	private void touch(int id)
	{
		// A single ACTION_DOWN is enough for the activity's touch handling to clear the field, as
		// the touch test shows.
		field(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Touches the field, which clears it, and types the value a key at a time. */
	private void type(int id, String value)
	{
		touch(id);
		// Appending one character at a time fires the watchers once per key, so partial values
		// such as "1" and "15" are computed before the final one.
		for (char c : value.toCharArray())
			field(id).append(String.valueOf(c));
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
	}

	private void initial(String cfm, String sp, String rpm, String hp)
	{
		type(R.id.iCFM, cfm);
		type(R.id.iSP, sp);
		type(R.id.iRPM, rpm);
		// A null hp leaves initial HP untouched for the amps test, where iHP is derived from amps
		// instead.
		if (hp != null)
			type(R.id.iHP, hp);
	}

	private void assertEnabledNewField(int enabled)
	{
		// Exactly one of the five new fields may be enabled; an id outside this list makes the
		// check expect all of them disabled.
		for (int id : new int[] { R.id.nCFM2, R.id.nSP, R.id.nRPM, R.id.nHP, R.id.nAmps })
			assertEquals(id == enabled, field(id).isEnabled());
	}

	@Test
	public void startsWithCfmSelectedAndAmpsRowsHidden()
	{
		assertTrue(((RadioButton) activity.findViewById(R.id.rbCFM)).isChecked());
		assertEnabledNewField(R.id.nCFM2);
		for (int id : new int[] { R.id.iAmps, R.id.iMtrFLA, R.id.iMtrHP, R.id.nAmps, R.id.rbAmps,
				R.id.amps_text, R.id.mtrfla_text, R.id.mtrhp_text })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void newCfmScalesTheOthersByTheFanLaws()
	{
		initial("1000", "2", "500", "8");
		type(R.id.nCFM2, "1500");
		// The ratio is 1500/1000 = 1.5, so SP = 2 × 1.5² = 4.5, RPM = 500 × 1.5 = 750 and HP = 8 ×
		// 1.5³ = 27.0; CFM and RPM print without decimals.
		assertEquals("4.5", text(R.id.nSP));
		assertEquals("750", text(R.id.nRPM));
		assertEquals("27.0", text(R.id.nHP));
	}

	@Test
	public void otherRadioButtonsMakeTheirNewFieldTheInput()
	{
		initial("1000", "2", "500", "8");
		click(R.id.rbSP);
		assertFalse(((RadioButton) activity.findViewById(R.id.rbCFM)).isChecked());
		assertEnabledNewField(R.id.nSP);
		type(R.id.nSP, "8");
		// An SP ratio of 8/2 = 4 gives a flow ratio of √4 = 2, so CFM is 2000, RPM is 1000 and HP
		// is 8 × 2³ = 64.0.
		assertEquals("2000", text(R.id.nCFM2));
		assertEquals("1000", text(R.id.nRPM));
		assertEquals("64.0", text(R.id.nHP));

		click(R.id.rbHP);
		assertFalse(((RadioButton) activity.findViewById(R.id.rbSP)).isChecked());
		assertEnabledNewField(R.id.nHP);
		type(R.id.nHP, "27");
		// An HP ratio of 27/8 has cube root 1.5, which brings back the first test's values.
		assertEquals("1500", text(R.id.nCFM2));
		assertEquals("4.5", text(R.id.nSP));

		click(R.id.rbRPM);
		type(R.id.nRPM, "250");
		// An RPM ratio of 0.5 halves CFM and gives HP = 8 × 0.125 = 1.0.
		assertEquals("500", text(R.id.nCFM2));
		assertEquals("1.0", text(R.id.nHP));
	}

	@Test
	public void editingAnInitialValueRecomputesFromTheSelectedInput()
	{
		initial("1000", "2", "500", "8");
		type(R.id.nCFM2, "1500");
		type(R.id.iCFM, "750");
		// New CFM stays 1500, so an initial CFM of 750 makes the ratio 2: SP = 2 × 4 = 8.0 and RPM
		// = 1000. Initial HP 2 then gives 2 × 8 = 16.0.
		assertEquals("8.0", text(R.id.nSP));
		assertEquals("1000", text(R.id.nRPM));
		type(R.id.iHP, "2");
		assertEquals("16.0", text(R.id.nHP));
	}

	@Test
	public void editingAnInitialValueRecomputesWithHpAsTheInput()
	{
		initial("2000", "1.5", "800", "5");
		click(R.id.rbHP);
		type(R.id.nHP, "40");
		// An HP ratio of 40/5 = 8 has cube root 2. That ratio is kept, so new values follow their
		// initial ones: CFM 1000 becomes 2000 and RPM 100 becomes 200.
		assertEquals("4000", text(R.id.nCFM2));
		type(R.id.iCFM, "1000");
		assertEquals("2000", text(R.id.nCFM2));
		type(R.id.iRPM, "100");
		assertEquals("200", text(R.id.nRPM));
	}

	@Test
	public void clickingTheSelectedRadioButtonAgainLeavesNoStaleWatcher()
	{
		initial("3", "1", "10", "1");
		// Re-clicking the already checked CFM button before switching must not leave its watcher
		// active. A ratio of 1.4 gives SP 1.96 and HP 1.4³ = 2.744, shown rounded to 2.74.
		click(R.id.rbCFM);
		click(R.id.rbRPM);
		type(R.id.nRPM, "14");
		assertEquals("1.96", text(R.id.nSP));
		assertEquals("2.74", text(R.id.nHP));
	}

	@Test
	public void hpFromAmpsDerivesInitialHpAndLetsAmpsBeTheInput()
	{
		CheckBox box = (CheckBox) activity.findViewById(R.id.checkBoxHP);
		initial("1000", "2", "500", null);
		click(R.id.rbHP);
		click(R.id.checkBoxHP);
		assertTrue(box.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.rbCFM)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.rbHP)).isChecked());
		assertEnabledNewField(R.id.nCFM2);
		assertFalse(field(R.id.iHP).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mtrfla_text).getVisibility());

		type(R.id.iAmps, "12");
		type(R.id.iMtrFLA, "15");
		type(R.id.iMtrHP, "10");
		// Initial HP = amps / full-load amps × motor HP = 12 / 15 × 10 = 8.0.
		assertEquals("8.0", text(R.id.iHP));
		type(R.id.nCFM2, "1500");
		assertEquals("27.0", text(R.id.nHP));
		// New amps scale like HP: 12 × 1.5³ = 40.5.
		assertEquals("40.5", text(R.id.nAmps));

		click(R.id.rbAmps);
		assertEnabledNewField(R.id.nAmps);
		type(R.id.nAmps, "96");
		// An amps ratio of 96/12 = 8 has cube root 2, so CFM is 2000 and HP is 8 × 8 = 64.0.
		assertEquals("2000", text(R.id.nCFM2));
		assertEquals("64.0", text(R.id.nHP));

		click(R.id.checkBoxHP);
		assertFalse(box.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.rbCFM)).isChecked());
		assertEnabledNewField(R.id.nCFM2);
		assertTrue(field(R.id.iHP).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.nAmps).getVisibility());
	}

	@Test
	public void touchingFieldsClearsThemAndTheInputsOutputs()
	{
		initial("1000", "2", "500", "8");
		type(R.id.nCFM2, "1500");
		touch(R.id.iCFM);
		assertEquals("", text(R.id.iCFM));
		// an empty initial value of the input gives 0
		assertEquals("0", text(R.id.nSP));
		assertEquals("0", text(R.id.nHP));
		// an empty new input clears the other new fields
		touch(R.id.nCFM2);
		assertEquals("", text(R.id.nCFM2));
		assertEquals("", text(R.id.nSP));
		assertEquals("", text(R.id.nRPM));
		assertEquals("", text(R.id.nHP));
	}

	@Test
	public void zeroInitialValueOfTheInputWritesNothing()
	{
		initial("0", "2", "500", "8");
		type(R.id.nCFM2, "1500");
		// With an initial CFM of 0 the ratio 1500/0 writes no values, so the other new fields stay
		// empty.
		assertEquals("", text(R.id.nSP));
		assertEquals("", text(R.id.nRPM));
		assertEquals("", text(R.id.nHP));
	}

	@Test
	public void enterOnInitialHpMovesToTheSelectedNewField()
	{
		click(R.id.rbRPM);
		EditText hp = field(R.id.iHP);
		hp.requestFocus();
		// The Enter key-down is consumed without moving focus; focus moves to the selected new
		// field, nRPM here, only on key-up.
		assertTrue(hp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(hp.isFocused());
		hp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(field(R.id.nRPM).isFocused());
	}

	private String openedScreenText(int button, Class<? extends Activity> screen)
	{
		click(button);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started intent must name the expected screen class; it is then used to build that
		// activity so its layout inflates.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(screen, started).setup().get();
		// The layout root may wrap the text in a container, so one level of nesting is unwrapped
		// before the cast to TextView.
		View content = ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
		if (content instanceof ViewGroup)
			content = ((ViewGroup) content).getChildAt(0);
		return ((TextView) content).getText().toString();
	}

	@Test
	public void helpButtonOpensTheHelpText()
	{
		String help = openedScreenText(R.id.buttonHelp, FanLawHelp.class);
		assertTrue(help.contains("cube"));
		assertTrue(help.contains("full-load amps"));
	}

	@Test
	public void aboutButtonOpensNameAndVersion()
	{
		String about = openedScreenText(R.id.buttonAboutUs, FanLawAboutUs.class);
		assertTrue(about.contains("Fan Law Calculator"));
		assertTrue(about.contains("1.0"));
	}
}
