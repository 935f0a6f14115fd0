/*
 * Shows activities for today and for the seven days after today in two swipeable tabs, fetching
 * both lists from the get_activities endpoint. onCreate builds the toolbar, navigation drawer,
 * ViewPager and tab strip, then requests data. onResume requests again, so returning to this
 * screen reloads with the current filter arrays. The static maps, filter item lists and filter id
 * arrays are class-wide state that other classes can reach; only ageCategoryFilters and
 * categoryFilters are read here, where they become indexed request parameters. Each response is
 * parsed into ActivityItem objects and handed to the matching tab held by the pager adapter.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.android.volley.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.item.ActivityItem;
import nl.alnerio.netwerkhoorn.item.FilterItem;
import nl.alnerio.netwerkhoorn.tab.SlidingTabLayout;
import nl.alnerio.netwerkhoorn.tab.ViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingActivity extends AppCompatActivity {

    /**
     * Static, so these lookups outlive any single instance of the screen; LinkedHashMap keeps the
     * entries in insertion order.
     */
    public static Map<Integer, String> age_categories = new LinkedHashMap<>();
    public static Map<Integer, String> categories = new LinkedHashMap<>();
    public static Map<Integer, String> organisations = new LinkedHashMap<>();

    public static ArrayList<FilterItem> ageCategoryItems = new ArrayList<>();
    public static ArrayList<FilterItem> categoryItems = new ArrayList<>();
    public static ArrayList<FilterItem> organisationItems = new ArrayList<>();

    public static ArrayList<ActivityItem> activitySearchItems = new ArrayList<>();

    /**
     * Selected filter ids sent with every request. They start as null, and when null or empty the
     * requests carry no filter of that kind.
     */
    public static int[] ageCategoryFilters;
    public static int[] categoryFilters;

    ViewPagerAdapter adapter;
    VolleyApi api;

    /**
     * Number of pages given to the pager adapter; it matches the two titles built in onCreate.
     */
    int tabAmount = 2;
    /**
     * Formats dates as a four-digit year, two-digit month and two-digit day joined by hyphens, the
     * form sent as start_date and end_date.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        api = new VolleyApi(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(Main.getColor(this, R.color.colorPrimary));
        toolbar.setTitle(R.string.title_activity_main);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        // Stays null if getSupportActionBar throws, and initDrawer then receives null.
        ActionBar actionBar = null;

        try {
            actionBar = getSupportActionBar();
        } catch (Exception e) {
            Logger.printError(e);
        }

        Main m = new Main(this);
        m.initDrawer(toolbar, actionBar, savedInstanceState, 1);

        ArrayList<ActivityItem> today = new ArrayList<>();
        ArrayList<ActivityItem> thisWeek = new ArrayList<>();

        String titles[] = {getResources().getString(R.string.tab_today), getResources().getString(R.string.tab_week)};
        // Both lists start empty; the tabs are filled later by the response listeners in
        // loadTodayThisWeek.
        adapter = new ViewPagerAdapter(UpcomingActivity.this, getSupportFragmentManager(), titles, tabAmount, today, thisWeek);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        try {

            tabs.setDistributeEvenly(true);

            tabs.setViewPager(pager);

            tabs.setBackgroundColor(Main.getColor(this, R.color.colorPrimary));

        } catch (Exception e) {
            Logger.printError(e);
        }

        // The indicator under the selected tab is white for every position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });

        // onResume follows onCreate on a fresh start, so at launch both this call and the one in
        // onResume send requests; later resumes only run the onResume call.
        loadTodayThisWeek();
    }

    /**
     * Sends two independent requests with the same endpoint, sort and filters, differing only in
     * date range. Their responses can arrive in either order, and each one fills only its own tab.
     */
    public void loadTodayThisWeek() {

        Response.Listener today_listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any parse error aborts the whole response, so the today tab keeps its previous
                // items instead of showing a partial list.
                try {

                    JSONArray data = new JSONArray(response);

                    List<ActivityItem> items = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject j = data.getJSONObject(i);

                        items.add(new ActivityItem(j));

                    }

                    adapter.tabToday.setItems(items);

                } catch (Exception e) {
                    Logger.printError(e);
                }

            }
        };

        String today = dateFormat.format(new Date());

        Map<String, String> params = new LinkedHashMap<>();

        // start_date and end_date are both today, so only activities on the current day are
        // requested.
        params.put("start_date", today);
        params.put("end_date", today);
        params.put("sort", "activity_date.start_date");

        if (ageCategoryFilters != null && ageCategoryFilters.length > 0) {
            for (int i = 0; i < ageCategoryFilters.length; i++) {
                // Each id gets its own indexed key; for example, ids {3, 7} become
                // age_categories[0]=3 and age_categories[1]=7.
                params.put("age_categories[" + i + "]", ageCategoryFilters[i] + "");
            }
        }

        if (categoryFilters != null && categoryFilters.length > 0) {
            for (int i = 0; i < categoryFilters.length; i++) {
                params.put("categories[" + i + "]", categoryFilters[i] + "");
            }
        }

        String url = VolleyApi.base_url + "get_activities";

        api.getData(url, params, today_listener, null);

        Response.Listener week_listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                ArrayList<ActivityItem> activityItems = new ArrayList<>();

                JSONArray data;
                try {
                    data = new JSONArray(response);

                    for (int i = 0; i < data.length(); i++) {

                        // Each element is parsed inside its own try, so an error on one index is
                        // logged and the loop moves on to the next index.
                        try {

                            activityItems.add(new ActivityItem(data.getJSONObject(i)));

                        } catch (Exception e) {
                            Logger.printError(e);
                        }
                    }

                } catch (Exception e) {
                    Logger.printError(e);
                }

                // Runs even when the array could not be parsed, in which case the week tab
                // receives an empty list.
                adapter.tabWeek.setContent(activityItems);

            }
        };

        Calendar c = Calendar.getInstance();

        c.setTime(new Date());

        // The range runs from tomorrow to six days after that. If today is day 10 of the month,
        // start_date is day 11 and end_date is day 17, so today is left to the other tab.
        // Calendar.add rolls over month and year ends.
        c.add(Calendar.DATE, 1);

        String startDate = dateFormat.format(c.getTime());

        c.add(Calendar.DATE, 6);

        String endDate = dateFormat.format(c.getTime());

        Map<String, String> paramsWeek = new LinkedHashMap<>();

        paramsWeek.put("start_date", startDate);
        paramsWeek.put("end_date", endDate);
        paramsWeek.put("sort", "activity_date.start_date");

        if (ageCategoryFilters != null && ageCategoryFilters.length > 0) {
            for (int i = 0; i < ageCategoryFilters.length; i++) {
                paramsWeek.put("age_categories[" + i + "]", ageCategoryFilters[i] + "");
            }
        }

        if (categoryFilters != null && categoryFilters.length > 0) {
            for (int i = 0; i < categoryFilters.length; i++) {
                paramsWeek.put("categories[" + i + "]", categoryFilters[i] + "");
            }
        }

        String urlWeek = VolleyApi.base_url + "get_activities";

        api.getData(urlWeek, paramsWeek, week_listener, null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads so that filter changes made on another screen take effect on return.
        loadTodayThisWeek();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logo_white, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }
}
