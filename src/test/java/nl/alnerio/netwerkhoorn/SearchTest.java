/*
 * Drives the two search screens under Robolectric against a local ApiServer. Each check types into
 * the screen's SearchView and waits until the rows of list_view equal the expected titles. It then
 * checks that the empty view shows exactly when no titles are expected. The tests repoint the
 * static VolleyApi.base_url to make calls fail or to switch servers. They cover that personal
 * search keeps to the saved profile, that general search sends no category filter, that a failed
 * call shows Main.alert and hides loading, and that the personal list loads in pages of twenty.
 */
package nl.alnerio.netwerkhoorn;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nl.alnerio.netwerkhoorn.activity.PersonalSearchActivity;
import nl.alnerio.netwerkhoorn.activity.SearchActivity;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Main;
import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    private static void type(Activity activity, String words) {
        // Submit is false, so the lists are expected to follow the query text alone.
        AppRun.find(activity.getWindow().getDecorView(), SearchView.class).setQuery(words, false);
    }

    private static void expect(Activity activity, String words, String... titles) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list_view);
        type(activity, words);
        AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList(titles)));
        assertEquals(titles.length == 0, activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void personalSearchKeepsToTheProfile() throws Exception {
        PersonalSearchActivity activity = Robolectric.buildActivity(PersonalSearchActivity.class, AppRun.saveProfile(4, 1, 5)).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList("Gezond koken", "Koffieochtend", "Muziekavond", "Yoga in het park")));
        expect(activity, "koffie", "Koffieochtend");
        // The same word finds "Zwemles voor kinderen" in the general search below, so the empty
        // result here comes from the profile.
        expect(activity, "kinderen");
    }

    @Test
    public void searchLooksThroughAllActivities() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, AppRun.saveProfile(4, 1)).setup().get();
        expect(activity, "kinderen", "Zwemles voor kinderen");
        expect(activity, "muziek", "Muziekavond");
        expect(activity, "xyzzy");
        // ApiServer filters on categories only when categories[0] is sent, so none may be sent
        // here although a profile was saved.
        assertFalse(server.requests("get_activities").stream().anyMatch(r -> r.containsKey("categories[0]")));
        // The suffix turns every call name into an unknown one, which ApiServer answers with 404.
        VolleyApi.base_url = server.url() + "unknown_";
        type(activity, "koffie");
        AppRun.waitFor(() -> Main.alert != null && Main.alert.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void personalSearchPagesByTwenty() throws Exception {
        // Makes 25 copies of the first activity, with ids 0 to 24 and titles "Activiteit a" to
        // "Activiteit y" ((char) ('a' + 24) is 'y'), so all match the keyword and title order
        // equals id order.
        JSONObject data = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs", "data.json")), "UTF-8"));
        JSONObject template = data.getJSONArray("activities").getJSONObject(0);
        JSONArray activities = new JSONArray();
        for (int i = 0; i < 25; i++)
            activities.put(new JSONObject(template.toString()).put("id", i).put("title", "Activiteit " + (char) ('a' + i)));
        // A separate server with these rows; finally stops it, so its port is freed even when an
        // assertion fails.
        ApiServer paged = new ApiServer(data.put("activities", activities));
        VolleyApi.base_url = paged.url();
        try {
            PersonalSearchActivity activity = Robolectric.buildActivity(PersonalSearchActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.list_view);
            AppRun.waitFor(() -> list.getAdapter().getCount() == 20);
            // A failed page hides the loading view and is asked again on the next scroll.
            VolleyApi.base_url = paged.url() + "unknown_";
            scrollToEnd(list);
            AppRun.waitFor(() -> Main.alert != null && Main.alert.isShowing());
            assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
            // The failed page went to the unknown name, so it is not among the get_activities
            // requests checked at the end; the retry asks for start 20 again.
            VolleyApi.base_url = paged.url();
            scrollToEnd(list);
            AppRun.waitFor(() -> list.getAdapter().getCount() == 25);
            // With all 25 shown, reaching the end must ask for nothing more: the expected request
            // list has no entry between "20 null" and the keyword search.
            scrollToEnd(list);
            type(activity, "activiteit");
            AppRun.waitFor(() -> list.getAdapter().getCount() == 20);
            scrollToEnd(list);
            AppRun.waitFor(() -> list.getAdapter().getCount() == 25);
            // A request without keywords gives null from get, which prints as "null".
            List<String> starts = paged.requests("get_activities").stream().map(r -> r.get("start") + " " + r.get("keywords")).collect(Collectors.toList());
            assertEquals(Arrays.asList("0 null", "20 null", "0 activiteit", "20 activiteit"), starts);
        } finally {
            paged.stop();
        }
    }

    /**
     * Lays the list out tall enough to show its last row, which is what reaching its end does.
     */
    private static void scrollToEnd(ListView list) {
        list.requestLayout();
        // Without requestLayout, a repeat call with unchanged measure specs could be skipped by
        // the View measure cache, leaving the old layout in place.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
    }
}
