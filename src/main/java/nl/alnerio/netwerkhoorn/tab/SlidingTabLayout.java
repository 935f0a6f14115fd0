package nl.alnerio.netwerkhoorn.tab;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab strip above the upcoming screen's pager: one tab per page title, the indicator under the
 * selected tab coloured by the colorizer.
 */
public class SlidingTabLayout extends TabLayout {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true gives every tab the same width across the whole strip.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        setTabMode(distributeEvenly ? MODE_FIXED : MODE_SCROLLABLE);
        setTabGravity(distributeEvenly ? GRAVITY_FILL : GRAVITY_CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }

    public void setCustomTabColorizer(final TabColorizer tabColorizer) {
        setSelectedTabIndicatorColor(tabColorizer.getIndicatorColor(Math.max(getSelectedTabPosition(), 0)));
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                setSelectedTabIndicatorColor(tabColorizer.getIndicatorColor(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }
}
