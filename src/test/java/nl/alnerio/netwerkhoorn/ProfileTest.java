/*
 * Tests the profile screen against the stub server, with static state reset before each test. The
 * first test walks a first start: filters load and one group expands to a description. Saving
 * without choices raises each alert in turn. A valid save goes to personal search, whose request
 * carries only the chosen ids, and a later launch skips the profile. The second test opens the
 * profile from the drawer over a stopped personal search, adds a category and expects the search
 * to reload when resumed.
 */
package nl.alnerio.netwerkhoorn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import nl.alnerio.netwerkhoorn.activity.PersonalSearchActivity;
import nl.alnerio.netwerkhoorn.activity.ProfileActivity;
import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.helper.Strings;
import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    /**
     * Clicks the switch inside the row-th visible group view of the given list.
     */
    private static void switchOn(ProfileActivity profile, int list, int row) {
        ((ViewGroup) ((ExpandableListView) profile.findViewById(list)).getChildAt(row)).findViewById(R.id.filter_switch).performClick();
    }

    /**
     * Clicks save, checks the newest alert's message, dismisses it and checks the screen stayed
     * open.
     */
    private static void saveExpectingAlert(ProfileActivity profile, String message) {
        profile.findViewById(R.id.profile_save).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage());
        alert.dismiss();
        assertFalse(profile.isFinishing());
    }

    @Test
    public void startShowsTheProfileUntilOneIsSaved() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppRun.waitFor(() -> ((ExpandableListView) profile.findViewById(R.id.category_list)).getChildCount() > 0);
        String shown = AppRun.shown(profile);
        assertTrue(shown, shown.contains("0 - 4 jaar\n4 - 12 jaar") && shown.contains("Sport\nCultuur"));
        ExpandableListView ages = profile.findViewById(R.id.age_category_list);
        // Group 1 has no children, while group 0 expands to its description.
        assertEquals(0, ages.getExpandableListAdapter().getChildrenCount(1));
        ages.expandGroup(0);
        AppRun.waitFor(() -> AppRun.shown(profile).contains("0 - 4 jaar\nPeuters, met hun ouders\n4 - 12 jaar"));
        ages.collapseGroup(0);
        // After collapsing, waits until more than three group rows are laid out, so row 3 exists
        // to be switched.
        AppRun.waitFor(() -> ages.getChildCount() > 3);

        saveExpectingAlert(profile, Strings.profile_no_age_category);
        // Row 3 of the age list is the category whose id is sent as "4" below.
        switchOn(profile, R.id.age_category_list, 3);
        saveExpectingAlert(profile, Strings.profile_no_category);
        switchOn(profile, R.id.category_list, 0);
        profile.findViewById(R.id.profile_save).performClick();

        assertTrue(profile.isFinishing());
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PersonalSearchActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences settings = profile.getSharedPreferences(Strings.PREFS_SETTINGS, Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean(Strings.shared_profile_saved, false));
        // The saved JSON text holds the items' checked states.
        assertTrue(settings.getString(Strings.shared_categories, "").contains("\"checked\":true"));

        Robolectric.buildActivity(PersonalSearchActivity.class, next).setup();
        AppRun.waitFor(() -> server.requests("get_activities").size() > 0);
        Map<String, String> request = server.requests("get_activities").get(0);
        // One indexed parameter per chosen id. No index 1 in either list means exactly one of each
        // was sent.
        assertEquals("4", request.get("age_categories[0]"));
        assertEquals("1", request.get("categories[0]"));
        assertFalse(request.containsKey("age_categories[1]") || request.containsKey("categories[1]"));

        // With a saved profile and no extras, a new launch finishes at once and forwards to
        // personal search.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(PersonalSearchActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChangedProfileReloadsPersonalSearchOnReturn() throws Exception {
        // saveProfile(4, 1) picks age category 4 and category 1, which the stub answers with the
        // yoga activity only.
        ActivityController<PersonalSearchActivity> search = Robolectric.buildActivity(PersonalSearchActivity.class, AppRun.saveProfile(4, 1)).setup();
        ListView list = search.get().findViewById(R.id.list_view);
        AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList("Yoga in het park")));
        search.pause().stop();

        // Drawer-style intent: the profile stays shown, and save() starts nothing.
        Intent fromDrawer = new Intent().putExtra(Strings.bundle_profile_page_first, false);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, fromDrawer).setup().get();
        AppRun.waitFor(() -> ((ExpandableListView) profile.findViewById(R.id.category_list)).getChildCount() > 0);
        // Adds the fifth category on top of the restored choice.
        UpcomingActivity.categoryItems.get(4).setChecked(true);
        profile.save();
        assertTrue(profile.isFinishing());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // After restart and resume the list must reload with four rows in title order.
        search.restart().resume();
        AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList("Gezond koken", "Koffieochtend", "Muziekavond", "Yoga in het park")));
    }
}
