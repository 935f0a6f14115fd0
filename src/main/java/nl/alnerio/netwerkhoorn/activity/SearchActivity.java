/*
 * Lists all activities matching typed keywords. onCreate reuses the personal search layout, sets
 * up toolbar and drawer, and binds an ActivityListAdapter with row type 1 to
 * UpcomingActivity.activitySearchItems. It then runs a search without keywords. Each change of the
 * query text sends another get_activities request. Each answer replaces the shared list's contents
 * and hides the loading view, whether or not the answer parsed.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.adapter.ActivityListAdapter;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.item.ActivityItem;

/**
 * Keyword search over all activities, sorted by title. Unlike personal search it sends none of the
 * profile's categories.
 */
public class SearchActivity extends AppCompatActivity {
    VolleyApi api;
    ActivityListAdapter adapter;
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids looked up below must therefore exist in the personal search layout.
        setContentView(R.layout.activity_personal_search);
        api = new VolleyApi(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        toolbar.setBackgroundColor(Main.getColor(this, R.color.colorPrimary));
        toolbar.setTitle(R.string.drawer_search);
        setSupportActionBar(toolbar);

        ActionBar actionBar = null;
        try {
            actionBar = getSupportActionBar();
        } catch (Exception ex) {
            Logger.printError(ex);
        }

        Main main = new Main(this);
        // 2 marks the third drawer item, "Zoeken" in DrawerTest's list.
        main.initDrawer(toolbar, actionBar, savedInstanceState, 2);

        loading = findViewById(R.id.loading);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty_view));
        adapter = new ActivityListAdapter(UpcomingActivity.activitySearchItems, this, 1);
        listView.setAdapter(adapter);

        search(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because the search already ran on each text
                // change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts a request and nothing cancels earlier ones, so whichever
                // answer arrives last is what the list shows.
                search(newText);
                return true;
            }
        });
        return true;
    }

    private void search(String keywords) {
        loading.setVisibility(View.VISIBLE);

        Response.Listener successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    List<ActivityItem> items = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++)
                        items.add(new ActivityItem(arr.getJSONObject(i), false));

                    // Comes after the parsing loop, so a malformed answer throws before this line
                    // and the previous results stay.
                    UpcomingActivity.activitySearchItems.clear();
                    adapter.addItems(items);
                } catch (Exception ex) {
                    Logger.printError(ex);
                }
                // Placed after the catch so the spinner hides even when parsing failed.
                loading.setVisibility(View.GONE);
            }
        };

        Map<String, String> params = new LinkedHashMap<>();
        // An empty query, as after clearing the field, sends no keywords parameter at all rather
        // than an empty one.
        if (keywords != null && keywords.length() > 0)
            params.put("keywords", keywords);
        // Always sent. Unlike personal search, no age categories or categories go with it.
        params.put("sort", "activity.title");

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
            }
        };

        // The form with an error listener, so the spinner also hides when the request fails.
        api.getData(VolleyApi.base_url + "get_activities", params, successListener, null, errorListener);
    }
}
