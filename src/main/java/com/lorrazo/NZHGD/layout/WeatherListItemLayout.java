/*
 * Shows one row of a multi-day forecast: a date, a temperature range and a weather text read from
 * a JSON object. setData picks the temperature and weather fields by row position, and sets the
 * date to that many days after now.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WeatherListItemLayout extends LinearLayout {
	Context context;
	private RelativeLayout rowLayout;
	private TextView weatherDate, weatherRange;
	private TextView weatherStatus;
	private DateFormat format;

	public WeatherListItemLayout(Context context) {
		super(context);
		this.context = context;
		// Dates are shown as a four-digit year, month and day separated by dots.
		format = new SimpleDateFormat("yyyy.MM.dd");
		initLayout();
	}

	private void initLayout() {

		rowLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.weather_listview_item, null);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(context, 45f));
		addView(rowLayout, lp);

		weatherDate = (TextView) rowLayout.findViewById(R.id.weather_list_date);
		weatherRange = (TextView) rowLayout
				.findViewById(R.id.weather_list_range);
		weatherStatus = (TextView) rowLayout
				.findViewById(R.id.weather_list_status);

	}

	/**
	 * Position 0 reads "temp2" and "weather2", and each next position reads the next numbered
	 * pair, up to "temp6" at position 4. Other positions leave both texts null. A null json leaves
	 * the row unchanged.
	 */
	public void setData(int postion, JSONObject json) {
		String range = null, weather = null;
		if (json != null) {
			switch (postion) {
			case 0:
				range = json.optString("temp2");
				weather = json.optString("weather2");
				break;
			case 1:
				range = json.optString("temp3");
				weather = json.optString("weather3");
				break;
			case 2:
				range = json.optString("temp4");
				weather = json.optString("weather4");
				break;
			case 3:
				range = json.optString("temp5");
				weather = json.optString("weather5");
				break;
			case 4:
				range = json.optString("temp6");
				weather = json.optString("weather6");
				break;
			default:
				break;
			}

			Calendar aCalendar = Calendar.getInstance();
			// The date is position plus one days after the current time: position 0 shows
			// tomorrow, and position 4 shows five days ahead.
			long day = aCalendar.getTimeInMillis() + 86400000 * (postion + 1);
			Date dateTemp1 = new Date(day);
			String dateTime = format.format(dateTemp1);

			weatherDate.setText(dateTime);

			// Only position 5 gets the second background; every other position uses the first.
			if (postion == 5) {
				rowLayout.setBackgroundResource(R.drawable.weather_list_item_bg_2);
			} else {
				rowLayout.setBackgroundResource(R.drawable.weather_list_item_bg_1);
			}
			if (range != null) {
				// Swaps the degree-Celsius sign for a plain degree sign, so "20℃~28℃" shows as
				// "20°~28°".
				range = range.replaceAll("℃", "°");
			}
			weatherRange.setText(range);
			weatherStatus.setText(weather);
		}
	}
}
