/*
 * Wheel items for a run of integers, each written as a decimal string at its offset from the
 * minimum.
 */
package com.lorrazo.NZHGD.timer;

/**
 * The whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int mMin, mMax;

	public NumericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1..12 gives 12 items.
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(mMin + index);
	}

	@Override
	public int getMaximumLength() {
		// A width hint from the largest value's digit count; max 12 gives 2.
		return String.valueOf(mMax).length();
	}
}
