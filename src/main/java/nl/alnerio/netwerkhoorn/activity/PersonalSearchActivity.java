/*
 * Shows a paged, searchable list of activities restricted to the user's saved age and category
 * filters. onCreate restores the filter lists from preferences into UpcomingActivity's static
 * collections, derives the selected-filter arrays, requests fresh filters from the server and
 * loads the first page unless a profile change is pending, which onResume then handles. Paging
 * state is held in chunk_amount, PENDING_SEARCH and EMPTY: each search sends start = chunk_amount
 * × CHUNK_SIZE and advances chunk_amount, and the scroll listener asks for the next page. Typed
 * text, search intents and profile changes reset this state and load page one again.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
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
import nl.alnerio.netwerkhoorn.item.FilterItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searchable, paged list of activities filtered by the user's saved categories.
 */


public class PersonalSearchActivity extends AppCompatActivity {
	SharedPreferences P_settings;
	SharedPreferences.Editor E_settings;

    ListView listView;
    LinearLayout loading;

    Activity instance 					= this;
	VolleyApi api;
	Main main;
	ActivityListAdapter adapter;

	ArrayList<ActivityItem> activityPersonalSearchItems = new ArrayList<>();

	SearchView searchView;
	String query;

	/**
	 * PENDING_SEARCH is true while a page request is out. EMPTY is set once a page returns any
	 * count other than CHUNK_SIZE, and stops scroll loading until a reset.
	 */
	boolean PENDING_SEARCH 	= false;
	boolean EMPTY			= false;

    /**
     * Sent as "limit". chunk_amount counts pages requested since the last reset, so 3 means rows 0
     * to 59 have been asked for.
     */
    public static final int CHUNK_SIZE 	= 20;
    int chunk_amount = 0;

	/**
	 * Read from the launching intent; if true, onCreateOptionsMenu opens and focuses the
	 * SearchView.
	 */
	boolean FOCUS = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_search);
		api = new VolleyApi(this);
		P_settings = getSharedPreferences(Strings.PREFS_SETTINGS, MODE_PRIVATE);
		E_settings = P_settings.edit();

		try {
			// loadFilter only fills empty collections, so stored JSON is used only when the static
			// collections hold nothing yet. An unreadable stored string is logged and skips the
			// rest of the block, including the selected arrays.
			loadFilter(new JSONArray(P_settings.getString(Strings.shared_age_categories, "[]")), UpcomingActivity.age_categories, UpcomingActivity.ageCategoryItems);
			loadFilter(new JSONArray(P_settings.getString(Strings.shared_categories, "[]")), UpcomingActivity.categories, UpcomingActivity.categoryItems);
			loadFilter(new JSONArray(P_settings.getString(Strings.shared_organisations, "[]")), UpcomingActivity.organisations, UpcomingActivity.organisationItems);

			UpcomingActivity.ageCategoryFilters = Main.getSelected(UpcomingActivity.ageCategoryItems);
			UpcomingActivity.categoryFilters 	= Main.getSelected(UpcomingActivity.categoryItems);
		} catch (Exception ex) {
			Logger.printError(ex);
		}

		Response.Listener successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Main.loadFilters(response, P_settings, E_settings);
			}
		};

		String url = VolleyApi.base_url + "get_filters";
		// No parameters and no progress dialog; the response is handed to Main.loadFilters
		// together with the preferences.
		api.getData(url, null, successListener, null);

		if(getIntent().getExtras() != null)
			FOCUS = getIntent().getExtras().getBoolean(Strings.bundle_focus_search_view);

		P_settings = getSharedPreferences(Strings.PREFS_SETTINGS, MODE_PRIVATE);
		E_settings = P_settings.edit();

		Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		toolbar.setTitle(R.string.title_activity_personal_search);
		setSupportActionBar(toolbar);

		ActionBar actionBar = null;
		try {
			actionBar = getSupportActionBar();
		} catch (Exception ex)   {
			Logger.printError(ex);
		}

		main = new Main(this);
		main.initDrawer(toolbar, actionBar, savedInstanceState, 0);

        loading = (LinearLayout) findViewById(R.id.loading);

		listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty_view));

		adapter = new ActivityListAdapter(activityPersonalSearchItems, instance, 1);
		listView.setAdapter(adapter);

		// When the profile-changed flag is set, the first search is left to onResume, which runs
		// after onCreate, clears the flag and searches.
		if(!P_settings.getBoolean(Strings.shared_profile_changed, false)) search();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Also requires a non-empty list, no request in flight and a full last page.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !PENDING_SEARCH && !EMPTY) //once lastItem reached, load new items
					search();
			}
		});

		handleIntent(getIntent());
	}

    /**
     * Fills the map and the list from the JSON array, if both are still empty.
     */

	public void loadFilter(JSONArray json_array, Map<Integer, String> map, ArrayList<FilterItem> full_items){
		// Nothing is added unless both collections exist and are empty, so repeated calls don't
		// duplicate entries; a parse failure partway keeps the items already added.
		if(map != null && map.size() == 0 && full_items != null && full_items.size() == 0){
			try {
				for(int i = 0; i < json_array.length(); i++){
					FilterItem item = new FilterItem(json_array.getJSONObject(i));
					map.put(item.getIdInt(), item.getName());
					full_items.add(item);
				}
			} catch (Exception ex) {
				Logger.printError(ex);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared with apply() before searching, so each change triggers one reload,
		// and paging restarts at page one.
		if(P_settings.getBoolean(Strings.shared_profile_changed, false)){
			E_settings.putBoolean(Strings.shared_profile_changed, false);
			E_settings.apply();

			chunk_amount 	= 0;
			EMPTY			= false;

			search();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.menu_search, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke restarts paging with the new text; passing false keeps the
				// loading overlay hidden and leaves focus in the field.
				chunk_amount 	= 0;
				EMPTY			= false;
				query			= newText;
				search(newText, false);
				return true;
			}
		});

		if(FOCUS) {
			searchView.setFocusable(true);
			searchView.requestFocus();
			searchView.setIconified(false);
			searchView.requestFocusFromTouch();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the new intent; only ACTION_SEARCH intents
		// reset paging and search.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			chunk_amount = 0;
			EMPTY = false;

			search();
		}
	}

	/**
	 * Uses the stored query, shows the loading view and clears SearchView focus when the response
	 * arrives.
	 */
	private void search(){
		search(query, true);
	}

	private void search(String query, final boolean reset_searchview) {
		if(reset_searchview) loading.setVisibility(View.VISIBLE);
		// Set before the request so the scroll listener does not start a second page while this
		// one is pending; cleared when it answers or fails.
		PENDING_SEARCH = true;
		// Captured before the increment below so the error listener can tell whether a newer
		// search has moved chunk_amount since.
		final int page = chunk_amount;

		Response.Listener successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(reset_searchview && searchView != null) searchView.clearFocus();

				try{
					JSONArray arr = new JSONArray(response);
					List<ActivityItem> new_data = new ArrayList<>();

					for (int i = 0; i < arr.length(); i++) {
						JSONObject activityJsonObject = arr.getJSONObject(i);
						new_data.add(new ActivityItem(activityJsonObject, false));
					}

					// chunk_amount was already incremented when the request was sent, so 1 means
					// the first page, which replaces the list; later pages append. Example: the
					// first call sends start 0 and leaves chunk_amount at 1, the next sends start
					// 20 and leaves it at 2.
					if(chunk_amount == 1)
						adapter.setItems(new_data);
					else
						adapter.addItems(new_data);

					// Example: a page of 12 items with CHUNK_SIZE 20 sets EMPTY, so scrolling
					// stops requesting pages.
					if(arr.length() != CHUNK_SIZE) EMPTY = true;
				} catch (Exception ex){
					Logger.printError(ex);
				}

				// Runs even after a parse error, so the loader hides and paging can go on.
				loading.setVisibility(View.GONE);
				PENDING_SEARCH = false;
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The failed page is asked again on the next scroll, unless a newer search started.
				if(chunk_amount == page + 1) chunk_amount = page;
				loading.setVisibility(View.GONE);
				PENDING_SEARCH = false;
			}
		};

		Map<String, String> params = new LinkedHashMap<>();

		// A null or empty query sends no keywords, so the list covers everything within the
		// filters.
		if(query != null && query.length() > 0)
			params.put("keywords", query);

		params.put("limit", "" + CHUNK_SIZE);
		params.put("start", "" + (chunk_amount * CHUNK_SIZE));
		chunk_amount++;

		if(UpcomingActivity.ageCategoryFilters != null && UpcomingActivity.ageCategoryFilters.length > 0)
			for(int i = 0; i < UpcomingActivity.ageCategoryFilters.length; i++)
				params.put("age_categories["+ i +"]", ""+ UpcomingActivity.ageCategoryFilters[i]);
		if(UpcomingActivity.categoryFilters != null && UpcomingActivity.categoryFilters.length > 0)
			for(int i = 0; i < UpcomingActivity.categoryFilters.length; i++)
				params.put("categories["+ i +"]", ""+ UpcomingActivity.categoryFilters[i]);

		params.put("sort", "activity.title");

		String url = VolleyApi.base_url + "get_activities";

		// No progress dialog is passed; the loading layout shows progress instead, and the error
		// listener undoes the page advance on failure.
		api.getData(url, params, successListener, null, errorListener);
	}
}
