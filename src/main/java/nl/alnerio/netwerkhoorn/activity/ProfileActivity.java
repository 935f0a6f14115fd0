/*
 * Lets the user choose age categories and categories, and stores the choice. Opened as the first
 * page with a profile already saved, it forwards to PersonalSearchActivity and finishes before
 * inflating anything. Otherwise it binds two expandable lists to UpcomingActivity's static item
 * lists and requests get_filters. Main.loadFilters then refills those lists in place before both
 * adapters are notified. save() writes the lists to preferences and copies the selections into
 * UpcomingActivity's static filters. After that it either continues to personal search or just
 * closes.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.adapter.ExpandableFilterAdapter;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.helper.Strings;

/**
 * The launcher and the profile: the age categories and categories the user follows. Opened with
 * no extras it is the first page, which goes straight on to personal search once a profile has
 * been saved.
 */
public class ProfileActivity extends AppCompatActivity {
    SharedPreferences P_settings;
    SharedPreferences.Editor E_settings;

    VolleyApi api;
    ExpandableFilterAdapter ageCategoryAdapter;
    ExpandableFilterAdapter categoryAdapter;

    /**
     * False only when the intent carries the page-first extra as false, which the drawer sends for
     * this screen (DrawerTest checks it). Then a saved profile does not redirect, and save()
     * returns to the screen below instead of starting personal search.
     */
    boolean pageFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P_settings = getSharedPreferences(Strings.PREFS_SETTINGS, MODE_PRIVATE);
        E_settings = P_settings.edit();

        if (getIntent().getExtras() != null)
            pageFirst = getIntent().getExtras().getBoolean(Strings.bundle_profile_page_first, true);

        // The return keeps the rest of onCreate from touching views that were never inflated.
        if (pageFirst && P_settings.getBoolean(Strings.shared_profile_saved, false)) {
            startActivity(new Intent(this, PersonalSearchActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_profile);
        api = new VolleyApi(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        toolbar.setBackgroundColor(Main.getColor(this, R.color.colorPrimary));
        toolbar.setTitle(R.string.drawer_profile);
        setSupportActionBar(toolbar);

        ActionBar actionBar = null;
        try {
            actionBar = getSupportActionBar();
        } catch (Exception ex) {
            Logger.printError(ex);
        }

        Main main = new Main(this);
        main.initDrawer(toolbar, actionBar, savedInstanceState, 4);

        // The adapters wrap the static lists themselves, so refilling those lists and calling
        // notifyDataSetChanged is enough to redraw the rows.
        ageCategoryAdapter = new ExpandableFilterAdapter(this, UpcomingActivity.ageCategoryItems, true);
        categoryAdapter = new ExpandableFilterAdapter(this, UpcomingActivity.categoryItems, true);
        ((ExpandableListView) findViewById(R.id.age_category_list)).setAdapter(ageCategoryAdapter);
        ((ExpandableListView) findViewById(R.id.category_list)).setAdapter(categoryAdapter);

        findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Main.loadFilters refills the same two lists, keeping the saved switches by id.
        Response.Listener successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread after the answer arrives, so the lists are empty until
                // then.
                Main.loadFilters(response, P_settings, E_settings);
                ageCategoryAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
            }
        };
        api.getData(VolleyApi.base_url + "get_filters", null, successListener, null);
    }

    /**
     * Saves nothing unless at least one age category and one category are switched on.
     */
    public void save() {
        // Age categories are checked first: with neither chosen, only the age-category alert
        // shows. Either empty selection shows an alert and leaves the screen open without saving.
        int[] ageCategoryFilters = Main.getSelected(UpcomingActivity.ageCategoryItems);
        int[] categoryFilters = Main.getSelected(UpcomingActivity.categoryItems);
        if (ageCategoryFilters.length == 0) {
            Main.createAlert(this, getString(R.string.drawer_profile), Strings.profile_no_age_category);
            return;
        }
        if (categoryFilters.length == 0) {
            Main.createAlert(this, getString(R.string.drawer_profile), Strings.profile_no_category);
            return;
        }

        // Stores the whole item lists through toString, checked states included (ProfileTest finds
        // "checked":true in it). This lets a later load restore the switches.
        E_settings.putString(Strings.shared_age_categories, UpcomingActivity.ageCategoryItems.toString());
        E_settings.putString(Strings.shared_categories, UpcomingActivity.categoryItems.toString());
        E_settings.putBoolean(Strings.shared_profile_saved, true);
        // Set on every successful save. ProfileTest shows a stopped personal search reloading its
        // list when resumed after such a save.
        E_settings.putBoolean(Strings.shared_profile_changed, true);
        E_settings.apply();

        // Set alongside the preferences so screens in this process use the new selection straight
        // away.
        UpcomingActivity.ageCategoryFilters = ageCategoryFilters;
        UpcomingActivity.categoryFilters = categoryFilters;

        // From the drawer the calling screen is still below in the back stack, so finishing alone
        // returns to it.
        if (pageFirst)
            startActivity(new Intent(this, PersonalSearchActivity.class));
        finish();
    }
}
