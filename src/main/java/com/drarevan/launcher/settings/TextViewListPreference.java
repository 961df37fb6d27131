/*
 * A list preference that shows its title, summary and an extra value string in its own text views,
 * refilled on each bind from the stored value, so a value set before the row is shown still
 * appears.
 */
package com.drarevan.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.drarevan.launcher.R;

public class TextViewListPreference extends ListPreference{

	Context mContext;
	TextView titleTextView;
	TextView preSummaryTextView;
	TextView preValueTextView;
	
	String textViewPreValue;
    private SharedPreferences settingsSP;
	
	public TextViewListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		// This layout must contain the three text view ids looked up in onBindView, or those
		// lookups return null.
		setWidgetLayoutResource(R.layout.textview_preference);
		
		settingsSP = context.getSharedPreferences("Settings", 0);
		
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		titleTextView = (TextView)view.findViewById(R.id.textViewPreTitle);
		titleTextView.setText(getTitle());
		
		preSummaryTextView = (TextView)view.findViewById(R.id.textViewPreSummary);
		preSummaryTextView.setText(getSummary());
		
		preValueTextView = (TextView)view.findViewById(R.id.textViewPreValue);
		preValueTextView.setText(textViewPreValue);
	}
	
	public void setPreValueTextView(String value){
		textViewPreValue = value;
		// Before the first bind there is no view yet, so only the stored value changes.
		if(preValueTextView != null){
			preValueTextView.setText(textViewPreValue);
		}
	}
}
