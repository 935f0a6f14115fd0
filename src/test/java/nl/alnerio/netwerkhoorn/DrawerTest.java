/*
 * Checks the navigation drawer from the about and register screens. NAMES and SCREENS are
 * parallel: the drawer item NAMES[i] must start SCREENS[i]. expectScreen checks a screen's title
 * and text, and that only the item named like the title is selected. The about test also shows the
 * keyboard and expects it hidden after the drawer opens. It then builds the register screen from
 * the intent its drawer item started.
 */
package nl.alnerio.netwerkhoorn;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.alnerio.netwerkhoorn.activity.AboutActivity;
import nl.alnerio.netwerkhoorn.activity.CalendarActivity;
import nl.alnerio.netwerkhoorn.activity.PersonalSearchActivity;
import nl.alnerio.netwerkhoorn.activity.ProfileActivity;
import nl.alnerio.netwerkhoorn.activity.RegisterActivity;
import nl.alnerio.netwerkhoorn.activity.SearchActivity;
import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.helper.Strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen tall enough to show all seven drawer items.
 */
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * In drawer order. The index is the item number screens pass to initDrawer, e.g. 6 for "Over",
     * 5 for "Aanmelden" and 2 for "Zoeken".
     */
    static final String[] NAMES = {"Mijn activiteiten", "Binnenkort", "Zoeken", "Kalender", "Profiel", "Aanmelden", "Over"};
    static final Class<?>[] SCREENS = {PersonalSearchActivity.class, UpcomingActivity.class, SearchActivity.class,
            CalendarActivity.class, ProfileActivity.class, RegisterActivity.class, AboutActivity.class};

    /**
     * Opens the screen's drawer and gives its list of items.
     */
    private static RecyclerView open(AboutActivity screen) throws InterruptedException {
        DrawerLayout drawer = AppRun.find(screen.getWindow().getDecorView(), DrawerLayout.class);
        // false skips the animation. The wait still runs the looper until the drawer reports
        // itself open.
        drawer.openDrawer(GravityCompat.START, false);
        AppRun.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        // The first RecyclerView found depth-first inside the drawer holds the items.
        return AppRun.find(drawer, RecyclerView.class);
    }

    private static View item(RecyclerView items, String name) {
        // Only rows laid out as children are searched, which is why the class asks for a tall
        // screen. A row matches when its only shown text is the name.
        for (int i = 0; i < items.getChildCount(); i++)
            if (AppRun.shown(items.getChildAt(i)).equals(name + "\n"))
                return items.getChildAt(i);
        // Fails with the missing item's name as the message.
        throw new AssertionError(name);
    }

    private static void expectScreen(AboutActivity screen, String title, int text) throws InterruptedException {
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertTrue(AppRun.shown(screen).contains(screen.getString(text)));
        RecyclerView items = open(screen);
        for (String name : NAMES)
            assertEquals(name, name.equals(title), item(items, name).isSelected());
    }

    @Test
    public void drawerOpensEveryScreenFromAboutAndRegister() throws Exception {
        AppRun.server();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View text = about.findViewById(R.id.text);
        // Focusing the text and showing the keyboard lets the test see opening the drawer hide it.
        shadowOf(about).setCurrentFocus(text);
        InputMethodManager keyboard = (InputMethodManager) about.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(text, 0);
        expectScreen(about, "Over", R.string.about_text);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        Intent register = null;
        for (int i = 0; i < NAMES.length; i++) {
            // The drawer is opened again before every click.
            item(open(about), NAMES[i]).performClick();
            Intent next = shadowOf(about).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            // Every target except the profile screen gets page-first true, or no extra, which also
            // reads as true. The profile gets false, so it stays open even when a profile is
            // saved.
            assertEquals(SCREENS[i] != ProfileActivity.class, next.getBooleanExtra(Strings.bundle_profile_page_first, true));
            if (SCREENS[i] == RegisterActivity.class)
                register = next;
        }

        // Built from the intent the drawer started, so the register screen gets the same extras a
        // user's tap gives it.
        expectScreen(Robolectric.buildActivity(RegisterActivity.class, register).setup().get(), "Aanmelden", R.string.register_text);
    }
}
