/*
 * Binds two wheel views found in a parent view and fills them with years from START_YEAR to this
 * year and with months 1..12. It also turns the chosen indexes back into a year-month string.
 * initDateTimePicker has to run before the wheels have any items.
 */
package com.lorrazo.NZHGD.timer;

import java.util.Calendar;

import android.view.View;

import com.lorrazo.NZHGD.R;

/**
 * Year and month wheels inside the given view (ids year and month), starting at the current month.
 */
public class WheelTimerPicker {
	private static final int START_YEAR = 1900;
	private WheelView mYear, mMonth;

	public WheelTimerPicker(View view) {
		mYear = (WheelView) view.findViewById(R.id.year);
		mMonth = (WheelView) view.findViewById(R.id.month);
	}

	public void initDateTimePicker() {
		Calendar now = Calendar.getInstance();
		mYear.setAdapter(new NumericWheelAdapter(START_YEAR, now.get(Calendar.YEAR)));
		// The index is the year's offset from START_YEAR, so the last item is the current year.
		mYear.setCurrentItem(now.get(Calendar.YEAR) - START_YEAR);
		mMonth.setAdapter(new NumericWheelAdapter(1, 12));
		// Calendar.MONTH is zero-based, which matches the index in the 1..12 wheel.
		mMonth.setCurrentItem(now.get(Calendar.MONTH));
	}

	/** The picked year and month as "yyyy-MM". */
	public String getTime() {
		int month = mMonth.getCurrentItem() + 1;
		// Months below 10 get a leading zero: index 4 becomes month 5, written as -05.
		return (START_YEAR + mYear.getCurrentItem()) + (month < 10 ? "-0" : "-") + month;
	}
}
