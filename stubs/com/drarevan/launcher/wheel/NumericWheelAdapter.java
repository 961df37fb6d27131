/** Stand-in for the number-wheel library's numeric adapter (android-wheel 1.x API, own code): the integers min..max. */
package com.drarevan.launcher.wheel;

public class NumericWheelAdapter {
	private int mMinValue;
	private int mMaxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	public String getItem(int index) {
		return Integer.toString(mMinValue + index);
	}
}
