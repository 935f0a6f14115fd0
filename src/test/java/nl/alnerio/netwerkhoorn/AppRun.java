package nl.alnerio.netwerkhoorn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.activity.ProfileActivity;
import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.item.ActivityItem;
import nl.alnerio.netwerkhoorn.item.FilterItem;
import stubs.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: one API replacement for the run with the app pointed at it,
 * a clean slate of the app's static state, and waiting on the answers.
 */
public class AppRun {
    public static ApiServer server;

    public static ApiServer server() throws Exception {
        if (server == null)
            server = ApiServer.start();
        VolleyApi.base_url = server.url();
        server.requests.clear();
        UpcomingActivity.age_categories.clear();
        UpcomingActivity.categories.clear();
        UpcomingActivity.organisations.clear();
        UpcomingActivity.ageCategoryItems.clear();
        UpcomingActivity.categoryItems.clear();
        UpcomingActivity.organisationItems.clear();
        UpcomingActivity.activitySearchItems.clear();
        UpcomingActivity.ageCategoryFilters = null;
        UpcomingActivity.categoryFilters = null;
        Main.alert = null;
        return server;
    }

    /**
     * Runs the main looper, with its clock, until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * The texts the screen shows, one a line, in view order.
     */
    public static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    public static String shown(View view) {
        StringBuilder out = new StringBuilder();
        shown(view, out);
        return out.toString();
    }

    private static void shown(View view, StringBuilder out) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shown(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * Saves a profile through the first page, as a user would on a first start; gives the intent
     * that it starts.
     */
    public static Intent saveProfile(int ageCategory, int... categories) throws InterruptedException {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> UpcomingActivity.categoryItems.size() > 0);
        for (FilterItem item : UpcomingActivity.ageCategoryItems)
            item.setChecked(item.getIdInt() == ageCategory);
        for (FilterItem item : UpcomingActivity.categoryItems)
            for (int category : categories)
                item.setChecked(item.isChecked() || item.getIdInt() == category);
        profile.save();
        return shadowOf(profile).getNextStartedActivity();
    }

    /**
     * The list's rows: each activity's title, each day heading as "# " and its text.
     */
    public static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ActivityItem item = (ActivityItem) listView.getAdapter().getItem(i);
            rows.add(item.getOther() ? "# " + item.getPlaceholder() : item.getTitle());
        }
        return rows;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
