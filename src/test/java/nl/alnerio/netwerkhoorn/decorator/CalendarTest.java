/*
 * Opens CalendarActivity against the ApiServer and checks the count that each day decorator holds
 * for the month shown. The helper badges reads the calendar's private dayViewDecorators list by
 * reflection and tests every day of the given month against each decorator. The test expects
 * non-zero badges only at the listed offsets from today, three for today, and all zeros three
 * months on. Picking a day must start CalendarResultActivity with that day as both start and end,
 * and the search menu item must start SearchActivity.
 */
package nl.alnerio.netwerkhoorn.decorator;

import android.content.Intent;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alnerio.netwerkhoorn.AppRun;
import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.activity.CalendarActivity;
import nl.alnerio.netwerkhoorn.activity.CalendarResultActivity;
import nl.alnerio.netwerkhoorn.activity.SearchActivity;
import nl.alnerio.netwerkhoorn.helper.Strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * The badge count of each day of the month that the calendar's decorators cover.
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> badges(MaterialCalendarView calendar, Calendar month) throws Exception {
        Field field = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        field.setAccessible(true);
        Map<Integer, Integer> badges = new HashMap<>();
        // Every decorator in the list is cast to OneDayDecorator; when two cover the same day, the
        // later one's count wins through put.
        for (OneDayDecorator decorator : (List<OneDayDecorator>) field.get(calendar))
            for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                // This moves the caller's Calendar, which is left on the last day of the month.
                month.set(Calendar.DAY_OF_MONTH, day);
                if (decorator.shouldDecorate(CalendarDay.from(month)))
                    badges.put(day, decorator.count);
            }
        return badges;
    }

    @Test
    public void monthBadgesCountEachDaysActivities() throws Exception {
        AppRun.server();
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        Calendar month = Calendar.getInstance();
        int today = month.get(Calendar.DAY_OF_MONTH);
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        Map<Integer, Integer> badges = badges(calendar, month);
        // Zero counts get a badge too, so the map has one entry per day; the loop below relies on
        // this to use size as the month length.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), badges.size());
        // Offsets that fall outside this month are never reached by the loop; e.g. with today the
        // 30th, offset 7 would be day 37.
        List<Integer> offsets = Arrays.asList(-2, 0, 1, 2, 3, 4, 5, 6, 7, 10, 14, 21);
        for (int day = 1; day <= badges.size(); day++)
            if (!offsets.contains(day - today))
                assertEquals(0, (int) badges.get(day));
        assertEquals(3, (int) badges.get(today));

        // Months ahead hold no activities: the answer lacks the month, so every badge is zero.
        month.add(Calendar.MONTH, 3);
        calendar.setCurrentDate(month);
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        badges = badges(calendar, month);
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), badges.size());
        assertFalse(badges.values().stream().anyMatch(count -> count != 0));

        activity.onDateSelected(calendar, CalendarDay.today(), true);
        Intent dayList = shadowOf(activity).getNextStartedActivity();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(CalendarDay.today().getDate());
        assertEquals(CalendarResultActivity.class.getName(), dayList.getComponent().getClassName());
        assertEquals(date, dayList.getStringExtra(Strings.bundle_start_date));
        assertEquals(date, dayList.getStringExtra(Strings.bundle_end_date));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
