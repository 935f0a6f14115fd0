/*
 * Lists the activities for the start and end dates passed in the launching intent, using the same
 * age and category filters as the other screens. onCreate sets up an empty adapter, titles the
 * toolbar with the start date and sends one get_activities request whose response replaces the
 * adapter's items. Without extras nothing is requested and the empty view stays. Slide animations
 * play on entry and on leaving through the home button or back.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.adapter.ActivityListAdapter;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.helper.Strings;
import nl.alnerio.netwerkhoorn.item.ActivityItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the activities between the start and end date passed in the intent.
 */


public class CalendarResultActivity extends AppCompatActivity {
	/**
	 * Default-locale date style used only for the toolbar title; dateFormat below reads the
	 * yyyy-MM-dd strings from the intent.
	 */
	private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

	DateFormat dateFormat 		= new SimpleDateFormat("yyyy-MM-dd");
 	VolleyApi api;

    ActivityListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_result);
		api = new VolleyApi(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.calendar_result_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.title_activity_activity);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        ActionBar actionBar = null;
        try {
            actionBar = getSupportActionBar();
        } catch (Exception ex)   {
            Logger.printError(ex);
        }

        ListView listView = (ListView) findViewById(R.id.list_view);

		listView.setDivider(Main.getDrawable(this, R.drawable.list_divider));
		listView.setDividerHeight(1);
        listView.setEmptyView(findViewById(R.id.empty_view));

        ArrayList<ActivityItem> activityItems = new ArrayList<>();
        // Starts empty so the empty view shows until the response fills the adapter.
        adapter = new ActivityListAdapter(activityItems, this, 0);
        listView.setAdapter(adapter);

        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            String start_date = bundle.getString(Strings.bundle_start_date);
            String end_date = bundle.getString(Strings.bundle_end_date);

			// Only the start date is shown, reformatted from yyyy-MM-dd into the locale's default
			// style; a missing or unparsable date is logged and the default title kept.
			if(actionBar != null){
				try{
					Date d = dateFormat.parse(start_date);
					actionBar.setTitle(FORMATTER.format(d));
				} catch (Exception ex){
					Logger.printError(ex);
				}
			}

            // Also passed to getData; the success listener dismisses it after parsing, whether or
            // not parsing succeeded.
            final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.loading_title), getResources().getString(R.string.loading_search_activity), true);
            Response.Listener successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {

                    try {
                        // Each element of the top-level array becomes one ActivityItem; if any
                        // element fails, setItems is skipped and the list stays as it was.
                        final JSONArray arr = new JSONArray(res);
                        List<ActivityItem> items = new ArrayList<>();

                        for(int i = 0; i < arr.length(); i++){
                            JSONObject obj = arr.getJSONObject(i);
                            items.add(new ActivityItem(obj));
                        }

                        adapter.setItems(items);
                    } catch (Exception ex){
                        Logger.printError(ex);
                    }

                    progress.dismiss();
                }
            };

            Map<String, String> params = new LinkedHashMap<>();
            params.put("start_date", start_date);
            params.put("end_date", end_date);

            // Same indexed filter parameters as CalendarActivity, read from UpcomingActivity's
            // static arrays and left out when null or empty.
            if(UpcomingActivity.ageCategoryFilters != null && UpcomingActivity.ageCategoryFilters.length > 0)
                for(int i = 0; i < UpcomingActivity.ageCategoryFilters.length; i++)
                    params.put("age_categories["+ i +"]", ""+ UpcomingActivity.ageCategoryFilters[i]);
            if(UpcomingActivity.categoryFilters != null && UpcomingActivity.categoryFilters.length > 0)
                for(int i = 0; i < UpcomingActivity.categoryFilters.length; i++)
                    params.put("categories["+ i +"]", ""+ UpcomingActivity.categoryFilters[i]);

            String url = VolleyApi.base_url + "get_activities";
            api.getData(url, params, successListener, progress);
        }

        // Placed at the end of onCreate so the slide-in replaces the default entry transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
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

        // The toolbar's navigation icon arrives as android.R.id.home; it closes the screen with
        // the same reverse slide as onBackPressed.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
			return true;
        }

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
