/*
 * Shows a dialog that asks for a birth date, turns it into an age and reports through
 * Listener.onClosed whether that age reaches adultAge. onCreate inflates the layout by resource
 * name in initViews. Tapping the date text opens a DatePickerDialog capped at today; its result
 * fills selectedAge and selectedDate and calls selectAfter, which highlights the views. The
 * confirm button does nothing until a date has been chosen. The host must call
 * onConfigurationChanged to rebuild the views, and the dialog keeps reapplying the activity's
 * system UI flags.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalvovan.util.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChildrenPrivacyProtectionAge extends Dialog
{
	private static final String TAG = ChildrenPrivacyProtectionAge.class.getName();

	@SuppressWarnings("unused")
	public interface Listener
	{
		void onClosed(boolean isAdult);
	}

	/**
	 * Captured from the activity's decor view in the constructor and reapplied on each focus gain,
	 * so the dialog matches the activity's fullscreen state.
	 */
	private int systemUiVisibility;
	private Activity activity;
	private Listener listener;
	private int adultAge;
	/**
	 * -1 means no date has been picked yet; the confirm button checks for it.
	 */
	private int selectedAge = -1;
	private Date selectedDate = null;

	/**
	 * Window features are requested here, before onCreate sets any content, because requestFeature
	 * must come before setContentView.
	 */
	public ChildrenPrivacyProtectionAge(Activity activity, int adultAge, int themeResId, Listener listener)
	{
		super(activity, themeResId);

		Window window = getWindow();
		if (null != window) {
			// remove dialog title.
			window.requestFeature(Window.FEATURE_NO_TITLE);

			// set semi-transparent background color.
			window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));

			// Keep dialog layout unchanged when keypad is shown.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}

		systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
		if (null != window) {
			window.getDecorView().setSystemUiVisibility(systemUiVisibility);
		}

		this.activity = activity;
		this.adultAge = adultAge;
		this.listener = listener;
	}

	/**
	 * setContentView replaces every view and initViews paints them grey again, so selectAfter must
	 * run afterwards to restore the highlight for a date already chosen.
	 */
	public void onConfigurationChanged()
	{
		initViews();
		selectAfter();
	}

	/**
	 * Does nothing until a date is picked. It then colours the line and button, shows the date in
	 * the short locale format and reveals the small hint text.
	 */
	private void selectAfter()
	{
		if (null != selectedDate) {
			int color = Color.parseColor("#fd5338");
			View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_line"));
			view.setBackgroundColor(color);

			TextView textView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_text"));
			textView.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(selectedDate));

			Button button = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_button"));
			button.setBackgroundColor(color);

			textView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_text_small"));
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews()
	{
		// The layout and view ids are looked up by name at runtime through Utils.
		setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_tos_cpp_age"));

		int color = Color.parseColor("#d7d6d6");
		View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_line"));
		view.setBackgroundColor(color);

		Button button = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_button"));
		button.setBackgroundColor(color);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (-1 != selectedAge) {
					// Equal counts as adult; with adultAge 14, a selectedAge of 14 gives true.
					boolean isAdult = (selectedAge >= adultAge);
					Log.v(TAG, String.format(Locale.US, "selectedAge(%d) adultAge(%d), adult(%b)", selectedAge, adultAge, isAdult));
					// The listener is called before dismiss() because dismiss clears the listener
					// field.
					listener.onClosed(isAdult);
					dismiss();
				}
			}
		});

		TextView textView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_age_text"));
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Today's date is both the picker's start value and, through setMaxDate below, its
				// upper limit, so a future birth date cannot be picked.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						activity,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker datePicker, int year, int month, int day)
							{
								// The picker's month is zero-based, like Calendar.MONTH, which
								// getAge compares against.
								selectedAge = getAge(year, month, day);
								Log.v(TAG, "selectedAge : " + selectedAge);
								Calendar calendar = Calendar.getInstance();
								// Only the date fields are set, and the time of day stays at the
								// current time; only the date is ever displayed.
								calendar.set(year, month, day);
								selectedDate = calendar.getTime();
								Log.v(TAG, "selectedDate : " + String.valueOf(selectedDate));

								selectAfter();
							}
						},
						year, month, day
				);

				// Looks up the year header by its system resource name, which differs from M
				// onward, and clicks it so the picker opens on the year list. If the id is not
				// found, the picker opens normally.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					int id;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						id = Resources.getSystem().getIdentifier("date_picker_header_year", "id", "android");
					} else {
						id = Resources.getSystem().getIdentifier("date_picker_year", "id", "android");
					}
					View yearPickerView = datePickerDialog.getDatePicker().findViewById(id);
					if (null != yearPickerView) {
						yearPickerView.performClick();
					}
				}

				datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

				datePickerDialog.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		if (null != window) {
			// Turns on hardware acceleration for the dialog window only.
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		initViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Reapplies the captured flags whenever the dialog regains focus, for example after the
		// date picker closes.
		if (hasFocus) {
			Window window = getWindow();
			if (null != window) {
				View decorView = window.getDecorView();
				if (null != decorView) {
					decorView.setSystemUiVisibility(systemUiVisibility);
				}
			}
		}
	}

	/**
	 * Counts whole years from the birth date to today; month is zero-based.
	 */
	private int getAge(int year, int month, int day)
	{
		Calendar today = Calendar.getInstance();

		int age = today.get(Calendar.YEAR) - year;

		// month*100+day turns a date into one comparable number because a day is below 100. Today
		// month 4 day 10 gives 410, a birthday of month 5 day 1 gives 501, so the year difference,
		// say 20, becomes 19.
		if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < (month * 100 + day)) {
			age--;
		}

		return age;
	}

	@Override
	public void dismiss()
	{
		// Drops the activity and listener references so a dismissed dialog no longer holds them.
		activity = null;
		listener = null;
		adultAge = 0;
		selectedAge = 0;

		super.dismiss();
	}
}
