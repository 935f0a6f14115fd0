/*
 * Follows a calendar day from its list to an activity's detail screen under Robolectric, against
 * the stub API server. The profile screen is built first so the filters load. A
 * CalendarResultActivity for today must then list three activities in order and show today's date
 * as its title. Tapped rows give intents that build ActivityActivity, whose texts and contact
 * links are checked. An activity without contact details must hide every contact row.
 */
package nl.alnerio.netwerkhoorn;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import nl.alnerio.netwerkhoorn.activity.ActivityActivity;
import nl.alnerio.netwerkhoorn.activity.CalendarResultActivity;
import nl.alnerio.netwerkhoorn.activity.ProfileActivity;
import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.helper.Strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * Builds the row's view, clicks it and returns the intent that click started from the list's
     * activity.
     */
    private static Intent tap(ListView list, int row) {
        list.getAdapter().getView(row, null, list).performClick();
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    /**
     * Clicks the view with that id and returns the intent it started.
     */
    private static Intent tapView(ActivityActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dayListOpensEachActivityInFull() throws Exception {
        AppRun.server();
        Robolectric.buildActivity(ProfileActivity.class).setup();
        // Waits until get_filters has filled UpcomingActivity.categories.
        AppRun.waitFor(() -> UpcomingActivity.categories.size() > 0);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Start and end are the same date, so the list covers one day.
        Intent day = new Intent().putExtra(Strings.bundle_start_date, today).putExtra(Strings.bundle_end_date, today);
        CalendarResultActivity dayList = Robolectric.buildActivity(CalendarResultActivity.class, day).setup().get();
        ListView list = dayList.findViewById(R.id.list_view);
        AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList("Yoga in het park", "Voorleesuurtje", "Koffieochtend")));
        // The bar title is today's date in the default locale's medium date format.
        assertEquals(SimpleDateFormat.getDateInstance().format(new Date()), dayList.getSupportActionBar().getTitle());

        // Row 2 is the third listed activity, "Koffieochtend".
        ActivityActivity full = Robolectric.buildActivity(ActivityActivity.class, tap(list, 2)).setup().get();
        String shown = AppRun.shown(full);
        assertTrue(shown, shown.contains("Koffieochtend\nEen kopje koffie en een praatje met buurtgenoten.\nBuurthuis De Hoorn\nOntmoeting\nVolwassenen\nSenioren\n"));
        assertTrue(shown, shown.contains("van 10:00 tot 11:30"));
        // The tap's intent carries the mail intent in EXTRA_INTENT, the way a chooser does, so the
        // address is read from there.
        Uri mail = ((Intent) tapView(full, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto:info@dehoorn.example", mail.getScheme() + ":" + mail.getSchemeSpecificPart());
        Intent call = tapView(full, R.id.phone_number);
        // Expects a direct call action, not just the dialer.
        assertEquals(Intent.ACTION_CALL + " tel:0201112233", call.getAction() + " " + call.getDataString());
        assertEquals("http://www.dehoorn.example", tapView(full, R.id.website).getDataString());
        // INTERNET is a normal permission, which Android grants at install.
        shadowOf(full.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Granted before the tap that opens the maps place URL.
        assertEquals("https://www.google.nl/maps/place/1234+EF", tapView(full, R.id.address).getDataString());

        // Row 1, "Voorleesuurtje", has no contact details in the stub's data.
        ActivityActivity noContact = Robolectric.buildActivity(ActivityActivity.class, tap(list, 1)).setup().get();
        for (int id : new int[]{R.id.layout_contact, R.id.layout_email, R.id.layout_phone_number, R.id.layout_address, R.id.layout_website, R.id.contact_text})
            assertFalse(noContact.findViewById(id).isShown());

        // Back must finish the day list.
        dayList.onBackPressed();
        assertTrue(dayList.isFinishing());
    }
}
