/*
 * Holds the two tab fragments of the upcoming screen's pager and fills them once, at construction.
 * Today's list goes in as given, while the week's list is grouped under weekday headings. Position
 * 0 returns the today tab and any other position the week tab; count and titles come from the
 * caller.
 */
package nl.alnerio.netwerkhoorn.tab;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import nl.alnerio.netwerkhoorn.item.ActivityItem;

/**
 * The upcoming screen's two pages: today's activities first, then those of the week.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public TabToday tabToday = new TabToday();
    public TabWeek tabWeek = new TabWeek();

    String[] titles;
    int tabAmount;

    public ViewPagerAdapter(Activity activity, FragmentManager fm, String[] titles, int tabAmount, ArrayList<ActivityItem> today, ArrayList<ActivityItem> thisWeek) {
        super(fm);
        this.titles = titles;
        this.tabAmount = tabAmount;

        // Must precede setContent, which names each weekday through this activity.
        tabWeek.activity = activity;
        tabToday.setItems(today);
        tabWeek.setContent(thisWeek);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same two instances on every call.
        return position == 0 ? tabToday : tabWeek;
    }

    @Override
    public int getCount() {
        return tabAmount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least tabAmount entries.
        return titles[position];
    }
}
