/*
 * Shows a month calendar where each day carries a count of activities, fetched for the visible
 * month using the shared age and category filters. setDate derives the month's year, month, day
 * count and first and last dates into fields. requestCounts reads those fields to build the
 * request and, when the answer arrives, to turn the nested JSON into one OneDayDecorator per day.
 * Swiping months runs setDate and then requestCounts, and tapping a day opens
 * CalendarResultActivity for that date.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.decorator.OneDayDecorator;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.helper.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Month calendar that marks each day with the number of activities on it.
 */


public class CalendarActivity extends AppCompatActivity
								implements OnDateSelectedListener, OnMonthChangedListener {

	MaterialCalendarView materialCalendarView;
	/**
	 * Used both to format request and intent dates and to parse the unpadded strings built below;
	 * SimpleDateFormat parses leniently by default, so "2017-3-5" reads as 5 March 2017.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("nl"));

	/**
	 * Lets the anonymous listener and runnables in requestCounts pass the activity to
	 * OneDayDecorator.
	 */
	CalendarActivity instance = this;
 	VolleyApi api;
	SharedPreferences P_settings;

	public static Map<Integer, BitmapDrawable> maps = new LinkedHashMap<>();

	OneDayDecorator oneDayDecorator;
	/**
	 * year and the 1-based month pick the JSON branch of the response, and number_of_days bounds
	 * the per-day loop; setDate writes all three.
	 */
	int year;
	int month;
	int number_of_days;

	String start_date;
	String end_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		api = new VolleyApi(this);
		P_settings = getSharedPreferences(Strings.PREFS_SETTINGS, MODE_PRIVATE);
		materialCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
		Toolbar toolbar = (Toolbar) findViewById(R.id.calendar_toolbar);
		toolbar.setBackgroundColor(Main.getColor(this, R.color.colorPrimary));
		toolbar.setTitle(R.string.title_activity_calendar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		setSupportActionBar(toolbar);

		ActionBar actionBar = null;
		try {
			actionBar = getSupportActionBar();
		} catch (Exception ex)   {
			Logger.printError(ex);
		}

        Main main = new Main(this);
        main.initDrawer(toolbar, actionBar, savedInstanceState, 3);

        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);
		materialCalendarView.setSelectionColor(getResources().getColor(R.color.colorAccent));
		materialCalendarView.setSelectedDate(new Date());

		setDate(new Date());
		requestCounts();
	}

	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
		// Start and end are the same tapped day, so the result screen covers just that day.
		String selected_date = dateFormat.format(date.getDate());

		Intent intent = new Intent(this, CalendarResultActivity.class);
		intent.putExtra(Strings.bundle_start_date, selected_date);
		intent.putExtra(Strings.bundle_end_date, selected_date);

		startActivity(intent);
	}

	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		year 	= date.getYear();
		// Adding 1 gives the 1-based month used elsewhere. Example: moving to March 2017 builds
		// "2017-3-01", which setDate turns into the period 2017-03-01 to 2017-03-31 with 31 days.
		month 	= date.getMonth() + 1;

		String d = String.valueOf(year) +"-"+ String.valueOf(month) +"-01";
		try {
			setDate(dateFormat.parse(d));
			requestCounts();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestCounts();
	}

	/**
	 * Works from any day of a month. Example: 2016-02-17 gives number_of_days 29, year 2016, month
	 * 2, start_date "2016-02-01" and end_date "2016-02-29". Calendar.MONTH is 0-based, hence the
	 * +1.
	 */
	public void setDate(Date d){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		number_of_days 	= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		year		   	= calendar.get(Calendar.YEAR);
		month 			= calendar.get(Calendar.MONTH) + 1;

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		start_date 	= dateFormat.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        end_date 	= dateFormat.format(calendar.getTime());
	}

	public void requestCounts() {
		final ProgressDialog progress 			= ProgressDialog.show(this, getResources().getString(R.string.loading_title), getResources().getString(R.string.loading_search_activity), true);
		Response.Listener successListener 		= new Response.Listener<String>() {
			@Override
			public void onResponse(final String res) {

				// Parsing and building the decorators run off the UI thread; only the widget
				// update goes back to it.
				AsyncTask.execute(new Runnable() {
					@Override
					public void run() {

                        final ArrayList<OneDayDecorator> decorators = new ArrayList<>();

						// Nothing in the try block advances i, so the fallback loop starts at day
						// 1.
						int i = 1;
						try {
							// Expected shape is year key, then month key, then day key, each
							// unpadded, holding an array of objects whose "counter" is a numeric
							// string.
							JSONObject root_month = new JSONObject(res)
													.getJSONObject(String.valueOf(year)) // 2017, ...
													.getJSONObject(String.valueOf(month));

							for (int day = 1; day <= number_of_days; day++){
                                // Sums the counters of the day's entries; a day with no key keeps
                                // 0. Example: counters "2" and "3" give 5.
                                int counter = 0;

								try {
									if(root_month.has(String.valueOf(day))){
										JSONArray root_day = root_month.getJSONArray(String.valueOf(day));
										for(int k = 0; k < root_day.length(); k++){
											JSONObject obj = root_day.getJSONObject(k);
											counter += Integer.valueOf(obj.getString("counter"));
										}
									}
								} catch (Exception ex){
									// A bad entry is logged, and the day still gets a decorator
									// with the sum reached before the failure.
									ex.printStackTrace();
								}

								String date = String.valueOf(year) +"-"+ String.valueOf(month) +"-"+ String.valueOf(day);
								Date d = dateFormat.parse(date);
                                oneDayDecorator = new OneDayDecorator(instance, d, counter);
                                decorators.add(oneDayDecorator);
							}

						} catch (Exception ex){
							// If the year or month branch is missing or unreadable, days from i
							// onward get a zero-count decorator.
							Logger.printError(ex);
							for (; i <= number_of_days; i++){
								try{
									String date = String.valueOf(year) +"-"+ String.valueOf(month) +"-"+ String.valueOf(i);
									Date d = dateFormat.parse(date);

									oneDayDecorator = new OneDayDecorator(instance, d, 0);
								} catch (Exception e){
									Logger.printError(e);
								}
                                decorators.add(oneDayDecorator);
							}
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Old decorators are removed first so counts from an earlier
								// request or month don't remain; the dialog closes only after the
								// swap.
								materialCalendarView.removeDecorators();
								materialCalendarView.addDecorators(decorators);
								progress.dismiss();
							}
						});

					}
				});

			}
		};

		// Filter arrays go out as indexed keys age_categories[0], age_categories[1] and so on, and
		// are left out when null or empty.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("start_date", start_date);
		params.put("end_date", end_date);

		if(UpcomingActivity.ageCategoryFilters != null && UpcomingActivity.ageCategoryFilters.length > 0)
			for(int i = 0; i < UpcomingActivity.ageCategoryFilters.length; i++)
				params.put("age_categories["+ i +"]", ""+ UpcomingActivity.ageCategoryFilters[i]);
		if(UpcomingActivity.categoryFilters != null && UpcomingActivity.categoryFilters.length > 0)
			for(int i = 0; i < UpcomingActivity.categoryFilters.length; i++)
				params.put("categories["+ i +"]", ""+ UpcomingActivity.categoryFilters[i]);

		String url = VolleyApi.base_url + "get_activities_period_count";
		api.getData(url, params, successListener, progress);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_logo_white, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id){
			case R.id.action_search:
				startActivity(new Intent(this, SearchActivity.class));
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
