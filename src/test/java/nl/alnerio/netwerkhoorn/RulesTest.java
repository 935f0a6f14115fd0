/*
 * Checks, under Robolectric, two pieces of app logic that need no screen. The first is
 * Main.loadFilters, which merges a filter answer with switches saved in SharedPreferences into
 * UpcomingActivity's static lists and maps and writes them back. The second is the time text of
 * ActivityItem and its JSON round trip. The filter test seeds the preferences and
 * UpcomingActivity.categoryItems before the call, then compares memory and preferences through the
 * helpers filter, items and filters.
 */
package nl.alnerio.netwerkhoorn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.helper.Strings;
import nl.alnerio.netwerkhoorn.item.ActivityItem;
import nl.alnerio.netwerkhoorn.item.FilterItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds the JSON text of one filter by plain concatenation, with description always null;
     * e.g. filter(5, "Ontmoeting", true) gives
     * {"id":5,"name":"Ontmoeting","description":null,"checked":true}.
     */
    private static String filter(int id, String name, boolean checked) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"description\":null,\"checked\":" + checked + "}";
    }

    /**
     * Flattens each item to one "id name checked" string, so lists compare by value and a failure
     * prints readably; e.g. id 2 named "4 - 12 jaar" and checked gives "2 4 - 12 jaar true".
     */
    private static List<String> items(List<FilterItem> items) {
        List<String> list = new ArrayList<>();
        for (FilterItem item : items)
            list.add(item.getId() + " " + item.getName() + " " + item.isChecked());
        return list;
    }

    @Test
    public void filtersComeFromTheServerWithSavedSwitchesAndSurviveABrokenSection() throws Exception {
        AppRun.server();
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(Strings.PREFS_SETTINGS, Context.MODE_PRIVATE);
        String savedCategories = "[" + filter(5, "Ontmoeting", true) + "]";
        // Id 2 is also in the answer below and id 9 is not; the asserts expect 2 to come back
        // checked and 9 to be gone from both the list and the preferences.
        settings.edit().putString(Strings.shared_age_categories, "[" + filter(2, "oud", true) + "," + filter(9, "weg", true) + "]")
                .putString(Strings.shared_categories, savedCategories).commit();
        // categoryItems is static, so it is filled by hand to match the saved categories; the
        // answer sends a string instead of a categories array, and the asserts expect this list
        // and its saved text to stay unchanged.
        UpcomingActivity.categoryItems.add(new FilterItem(new JSONObject(filter(5, "Ontmoeting", true))));

        // The replace strips "checked" from the second age filter, so its true state can come only
        // from the saved switch for id 2.
        Main.loadFilters("{\"age_categories\": [" + filter(1, "0 - 4 jaar", false) + "," + filter(2, "4 - 12 jaar", false).replace(",\"checked\":false", "")
                + "], \"categories\": \"kapot\", \"organisations\": [" + filter(3, "Bibliotheek", false) + "]}", settings, settings.edit());

        assertEquals(Arrays.asList("1 0 - 4 jaar false", "2 4 - 12 jaar true"), items(UpcomingActivity.ageCategoryItems));
        assertEquals("{1=0 - 4 jaar, 2=4 - 12 jaar}", UpcomingActivity.age_categories.toString());
        assertEquals(items(UpcomingActivity.ageCategoryItems), items(filters(settings.getString(Strings.shared_age_categories, ""))));
        assertEquals(Arrays.asList("5 Ontmoeting true"), items(UpcomingActivity.categoryItems));
        assertEquals(savedCategories, settings.getString(Strings.shared_categories, ""));
        assertEquals("{3=Bibliotheek}", UpcomingActivity.organisations.toString());
        assertEquals(Arrays.asList("3 Bibliotheek false"), items(filters(settings.getString(Strings.shared_organisations, ""))));
    }

    private static List<FilterItem> filters(String json) throws Exception {
        List<FilterItem> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
            list.add(new FilterItem(array.getJSONObject(i)));
        return list;
    }

    /**
     * Builds a row with one fixed date in activity_dates; a null start or end leaves that field
     * out, so each half of the time text can be tested missing.
     */
    private static ActivityItem activity(String start, String end) throws Exception {
        JSONObject json = new JSONObject().put("activity_title", "Yoga").put("categories", new JSONArray().put(new JSONObject().put("category_id", 1)))
                .put("activity_dates", new JSONArray().put(new JSONObject().put("start_date", "2026-03-05 14:30:00").put("end_date", "2026-03-05 16:00:00")));
        if (start != null)
            json.put("activity_date_start_date", "2026-03-05 " + start + ":00");
        if (end != null)
            json.put("activity_date_end_date", "2026-03-05 " + end + ":00");
        return new ActivityItem(json);
    }

    @Test
    public void activityTimesInDutchAndTheRoundTripToItsScreen() throws Exception {
        ActivityItem both = activity("14:30", "16:00");
        assertEquals("14:30 - 16:00", both.getTime());
        assertEquals("van 14:30 tot 16:00", both.getFullTime());
        assertEquals("van 14:30", activity("14:30", null).getFullTime());
        assertEquals("Eindigt 16:00", activity(null, "16:00").getFullTime());
        assertEquals("", activity(null, null).getFullTime());

        // Parsing toString back must give an equal item, so toString has to write every field the
        // constructor reads, activity_dates included.
        ActivityItem back = new ActivityItem(new JSONObject(both.toString()));
        assertEquals(both.toString(), back.toString());
        assertEquals(both.getFullTime(), back.getFullTime());
        assertEquals(both.getStartDates(), back.getStartDates());
        assertEquals(both.getEndDates(), back.getEndDates());
        assertEquals(1, back.getStartDates().size());

        // Two dates, the first without end_date: the expected text puts each date on its own line
        // and adds the "tot" part only where an end exists.
        JSONObject noEnd = new JSONObject(both.toString()).put("activity_dates", new JSONArray()
                .put(new JSONObject().put("start_date", "2026-03-05 14:30:00"))
                .put(new JSONObject().put("start_date", "2026-03-12 09:00:00").put("end_date", "2026-03-12 10:00:00")));
        assertEquals("donderdag 5 maart van 14:30\ndonderdag 12 maart van 09:00 tot 10:00",
                new ActivityItem(noEnd).getFullDatetimes(Robolectric.buildActivity(Activity.class).get()));
    }
}
