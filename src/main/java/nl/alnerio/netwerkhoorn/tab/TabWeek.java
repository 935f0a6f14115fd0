package nl.alnerio.netwerkhoorn.tab;

import android.app.Activity;

import java.util.ArrayList;

import nl.alnerio.netwerkhoorn.helper.Main;
import nl.alnerio.netwerkhoorn.item.ActivityItem;

/**
 * The week tab: the activities in start-date order, each day's under a heading row with its
 * weekday.
 */
public class TabWeek extends TabToday {

    /**
     * Names the weekdays, also before this tab is attached.
     */
    Activity activity;

    public TabWeek() {
        type = 1;
    }

    public void setContent(ArrayList<ActivityItem> content) {
        ArrayList<ActivityItem> rows = new ArrayList<>();
        String day = null;
        for (ActivityItem item : content) {
            String weekday = Main.getDayOfWeek(item.getStartDateObject(), activity);
            if (!weekday.equals(day))
                rows.add(new ActivityItem(true, day = weekday));
            rows.add(item);
        }
        setItems(rows);
    }
}
