/*
 * Opens UpcomingActivity against the ApiServer and reads its first two fragments as the today and
 * week lists. The expected week is built from the test's own calendar: seven days, each a "# "
 * heading from Main.getDayOfWeek followed by two titles, so the check follows the real date. It
 * also expects the tab titles "Vandaag" and "Deze week" in that order, and two more activity
 * fetches after a pause and resume.
 */
package nl.alnerio.netwerkhoorn;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.helper.Main;
import stubs.ApiServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpcomingTest {

    @Test
    public void todayTabThenTheWeekUnderDayHeadings() throws Exception {
        ApiServer server = AppRun.server();
        ActivityController<UpcomingActivity> controller = Robolectric.buildActivity(UpcomingActivity.class).setup();
        UpcomingActivity activity = controller.get();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        ListView today = (ListView) tabs.get(0).getView();
        ListView week = (ListView) tabs.get(1).getView();

        List<String> expectedWeek = new ArrayList<>();
        String[][] perDay = {{"Natuurwandeling", "Zwemles voor kinderen"}, {"Voorleesuurtje", "Gezond koken"},
                {"Yoga in het park", "Tekenen en schilderen"}, {"Bloeddruk meten", "Zwemles voor kinderen"},
                {"Natuurwandeling", "Voetbaltoernooi"}, {"Koffieochtend", "Muziekavond"}, {"Yoga in het park", "Computercursus"}};
        Calendar day = Calendar.getInstance();
        for (String[] titles : perDay) {
            // The day is advanced before use, so the first heading is tomorrow; today's activities
            // belong only to the other tab.
            day.add(Calendar.DATE, 1);
            expectedWeek.add("# " + Main.getDayOfWeek(day.getTime(), activity));
            expectedWeek.addAll(Arrays.asList(titles));
        }
        AppRun.waitFor(() -> AppRun.rows(week).equals(expectedWeek));
        assertTrue(AppRun.shown(activity).contains("Vandaag\nDeze week"));
        AppRun.waitFor(() -> AppRun.rows(today).equals(Arrays.asList("Yoga in het park", "Koffieochtend", "Voorleesuurtje")));

        // The count is taken after the first loads, so only the requests caused by the pause and
        // resume are measured.
        int requests = server.requests("get_activities").size();
        controller.pause().resume();
        AppRun.waitFor(() -> server.requests("get_activities").size() == requests + 2);
    }
}
