package nl.alnerio.netwerkhoorn;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.alnerio.netwerkhoorn.activity.ProfileActivity;

/**
 * The start (see README): the launcher screen under Robolectric against the API replacement,
 * printing what it shows once the server has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRun.server();
        Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppRun.waitFor(() -> ((ExpandableListView) activity.findViewById(R.id.category_list)).getChildCount() > 0);
        System.out.println(AppRun.shown(activity));
    }
}
