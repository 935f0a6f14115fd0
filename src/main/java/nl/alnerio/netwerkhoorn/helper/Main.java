/*
 * Shared screen helpers. An instance belongs to one activity and builds its navigation drawer; the
 * static methods serve every screen. initDrawer wires seven drawer entries to activities,
 * reselects the current screen after each click and styles the action bar and recents entry.
 * loadFilters merges filter lists from the server with the choices saved in SharedPreferences,
 * using loadFilterOnline for each list and writing the merged lists back. The rest turn Calendar
 * constants into localized names, read drawables and colours across API levels, collect checked
 * filter ids, and show the plain OK alert that VolleyApi keeps in the static alert field.
 */
package nl.alnerio.netwerkhoorn.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.activity.AboutActivity;
import nl.alnerio.netwerkhoorn.activity.CalendarActivity;
import nl.alnerio.netwerkhoorn.activity.PersonalSearchActivity;
import nl.alnerio.netwerkhoorn.activity.ProfileActivity;
import nl.alnerio.netwerkhoorn.activity.RegisterActivity;
import nl.alnerio.netwerkhoorn.activity.SearchActivity;
import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.item.FilterItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main {

    /**
     * The activity whose drawer, resources and intents this instance uses; set once by the
     * constructor.
     */
    Activity activity;

    public Main(Activity context) {
        this.activity = context;

    }

    /**
     * Kept so the click listener can close the drawer and reset its selection later.
     */
    Drawer result;
    PrimaryDrawerItem searchPersonal;
    PrimaryDrawerItem home;
    PrimaryDrawerItem search;
    PrimaryDrawerItem calendar;
    PrimaryDrawerItem profile;
    PrimaryDrawerItem register;
    PrimaryDrawerItem about;
    /**
     * Drawer identifier of the current screen, 0 to 6 as set in initDrawer; the click listener
     * selects it again after every click.
     */
    int type;

    /**
     * Shared across all screens; VolleyApi shows a new alert only when this is null or not
     * showing.
     */
    public static AlertDialog alert;

    /**
     * Must run after the activity has its toolbar and action bar, since both are passed in;
     * savedInstanceState lets the header restore its state.
     */
    public void initDrawer(Toolbar toolbar, ActionBar ab, Bundle savedInstanceState, int type) {

        this.type = type;

        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(activity)
                .withCompactStyle(false)
                .withHeaderBackground(R.drawable.header)
                .withSavedInstance(savedInstanceState)
                .build();

        Drawable d1 = getDrawable(activity, R.drawable.ic_date_range_black_24dp);
        Drawable d2 = getDrawable(activity, R.drawable.ic_person_pin_black_24dp);
        Drawable d3 = getDrawable(activity, R.drawable.ic_list_black_24dp);
        Drawable d4 = getDrawable(activity, R.drawable.ic_account_circle_black_24dp);
        Drawable d5 = getDrawable(activity, R.drawable.ic_event_black_24dp);
        Drawable d6 = getDrawable(activity, R.drawable.ic_border_color_black_24dp);
        Drawable d7 = getDrawable(activity, R.drawable.ic_info_black_24dp);

        // mutate() gives each icon its own state, so the alpha change below does not reach other
        // uses of the same drawable resource.
        Drawable im1 = d1.mutate();
        Drawable im2 = d2.mutate();
        Drawable im3 = d3.mutate();
        Drawable im4 = d4.mutate();
        Drawable im5 = d5.mutate();
        Drawable im6 = d6.mutate();
        Drawable im7 = d7.mutate();

        // Alpha 150 of 255 draws the icons at about 59% opacity.
        im1.setAlpha(150);
        im2.setAlpha(150);
        im3.setAlpha(150);
        im4.setAlpha(150);
        im5.setAlpha(150);
        im6.setAlpha(150);
        im7.setAlpha(150);

        // The identifiers 0 to 6 are the values the click switch below reads; changing one means
        // changing its case too.
        searchPersonal = new PrimaryDrawerItem().withIdentifier(0).withIcon(im2).withName(activity.getResources().getString(R.string.drawer_personal_search));
        home = new PrimaryDrawerItem().withIdentifier(1).withIcon(im1).withName(activity.getResources().getString(R.string.drawer_home));
        search = new PrimaryDrawerItem().withIdentifier(2).withIcon(im3).withName(activity.getResources().getString(R.string.drawer_search));
        calendar = new PrimaryDrawerItem().withIdentifier(3).withIcon(im5).withName(activity.getResources().getString(R.string.drawer_calendar));
        profile = new PrimaryDrawerItem().withIdentifier(4).withIcon(im4).withName(activity.getResources().getString(R.string.drawer_profile));
        register = new PrimaryDrawerItem().withIdentifier(5).withIcon(im6).withName(activity.getResources().getString(R.string.drawer_register));
        about = new PrimaryDrawerItem().withIdentifier(6).withIcon(im7).withName(activity.getResources().getString(R.string.drawer_about));

        result = new DrawerBuilder()
                .withActivity(activity)
                .withAccountHeader(headerResult)
                .withToolbar(toolbar)
                .addDrawerItems(
                        searchPersonal,
                        new DividerDrawerItem(),
                        home,
                        search,
                        calendar,
                        profile,
                        register,
                        about
                )
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {

                        // Hides the soft keyboard when the drawer opens, but only if some view has
                        // focus to supply a window token.
                        View v = activity.getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers outside 0 to 6, such as the divider's, match no case and
                        // start nothing.
                        int action = (int) drawerItem.getIdentifier();

                        switch (action) {
                            case 0: {
                                Intent i = new Intent(activity, PersonalSearchActivity.class);
                                // REORDER_TO_FRONT brings an existing instance of the target
                                // activity forward instead of stacking a new one.
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(i);
                                break;
                            }
                            case 1: {
                                Intent i = new Intent(activity, UpcomingActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(i);
                                break;
                            }
                            case 2: {
                                Intent i = new Intent(activity, SearchActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(i);
                                break;
                            }
                            case 3: {
                                Intent i = new Intent(activity, CalendarActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(i);
                                break;
                            }
                            case 4: {
                                Intent i = new Intent(activity, ProfileActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // The profile screen is told this is not its first-time opening.
                                i.putExtra(Strings.bundle_profile_page_first, false);
                                activity.startActivity(i);
                                break;
                            }
                            case 5: {
                                Intent i = new Intent(activity, RegisterActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(i);
                                break;
                            }
                            case 6: {
                                Intent i = new Intent(activity, AboutActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(i);
                                break;
                            }
                        }

                        // The drawer closes 500 ms after the click, once the next activity has
                        // been started.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                result.closeDrawer();
                            }
                        }, 500);

                        // The click would otherwise leave the clicked entry selected; resetting to
                        // type keeps this screen's own entry highlighted, since the other screen
                        // is a separate activity.
                        result.setSelection(type, false);
                        // Returning true marks the click handled, so the library does not close
                        // the drawer itself and the delayed close above does it.
                        return true;
                    }
                })
                .build();

        result.setSelection(type, false);
        // A null or failing action bar is only logged; the drawer still works.
        try {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            ab.setDisplayShowTitleEnabled(true);
        } catch (Exception e) {
            Logger.printError(e);
        }

        // setElevation exists only from Lollipop; 0 removes the action bar's shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ab.setElevation(0);
            } catch (Exception e) {
                Logger.printError(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Sets the app's label, logo and primary colour for its entry in the recents screen,
            // also Lollipop and up only.
            ActivityManager.TaskDescription bm = new ActivityManager.TaskDescription(activity.getResources().getString(R.string.title_activity_main),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.preventiecheck_logo_white), getColor(activity.getBaseContext(), R.color.colorPrimary));

            activity.setTaskDescription(bm);

        }
    }

    /**
     * filters must be a JSON object holding the arrays age_categories, categories and
     * organisations. Each section has its own try, so a missing or broken array skips just that
     * section. If the text itself does not parse, the method returns before apply() and the
     * preferences stay as they were.
     */
    public static void loadFilters(String filters, SharedPreferences sp, SharedPreferences.Editor editor) {

        JSONObject j;
        try {
            j = new JSONObject(filters);
        } catch (Exception e) {
            Logger.printError(e);
            return;
        }
        try {
            // The saved choices; "[]" when nothing was stored yet, so every server item keeps its
            // default checked state.
            JSONArray array = new JSONArray(sp.getString(Strings.shared_age_categories, "[]"));
            JSONArray aPart = j.getJSONArray("age_categories");

            loadFilterOnline(UpcomingActivity.ageCategoryItems, UpcomingActivity.age_categories, array, aPart);

            // The merged list replaces the saved value, so items the server no longer sends drop
            // out of the preferences.
            editor.putString(Strings.shared_age_categories, UpcomingActivity.ageCategoryItems.toString());
        } catch (Exception e) {
            Logger.printError(e);
        }
        try {
            JSONArray array = new JSONArray(sp.getString(Strings.shared_categories, "[]"));
            JSONArray aPart = j.getJSONArray("categories");

            loadFilterOnline(UpcomingActivity.categoryItems, UpcomingActivity.categories, array, aPart);

            editor.putString(Strings.shared_categories, UpcomingActivity.categoryItems.toString());
        } catch (Exception e) {
            Logger.printError(e);
        }
        try {
            JSONArray array = new JSONArray(sp.getString(Strings.shared_organisations, "[]"));
            JSONArray aPart = j.getJSONArray("organisations");

            loadFilterOnline(UpcomingActivity.organisationItems, UpcomingActivity.organisations, array, aPart);

            editor.putString(Strings.shared_organisations, UpcomingActivity.organisationItems.toString());
        } catch (Exception e) {
            Logger.printError(e);
        }

        // A single apply() writes all three sections at once, after every merge has finished.
        editor.apply();
    }

    /**
     * The server array aPart sets which items exist and their order; olContent only supplies each
     * item's checked flag, matched by id. With server ids 1 and 2 and saved [2 checked], item 2
     * comes out checked and item 1 keeps whatever FilterItem parsed.
     */
    public static void loadFilterOnline(ArrayList<FilterItem> tempList, Map<Integer, String> tempHash, JSONArray olContent, JSONArray aPart) {

        try {

            // Both collections are emptied first, so an error partway leaves only the items added
            // before it.
            tempHash.clear();
            tempList.clear();

            FilterItem tempItem;
            for (int x = 0; x < aPart.length(); x++) {
                tempItem = new FilterItem(aPart.getJSONObject(x));

                // Saved items are parsed again for every server item; the first one with the same
                // id wins.
                for (int y = 0; y < olContent.length(); y++) {
                    FilterItem aItem = new FilterItem(olContent.getJSONObject(y));

                    if (tempItem.getIdInt() == aItem.getIdInt()) {
                        tempItem.setChecked(aItem.isChecked());
                        break;
                    }
                }

                // With a repeated id both items go into the list, but the map keeps the later
                // name.
                tempHash.put(tempItem.getIdInt(), tempItem.getName());
                tempList.add(tempItem);
            }

        } catch (Exception e) {
            Logger.printError(e);
        }

    }

    /**
     * Calendar.getInstance uses the default time zone and locale, so the weekday is the one local
     * to the device.
     */
    public static String getDayOfWeek(Date date, Activity activity) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        return getDayOfWeek(dayOfWeek, activity);
    }

    /**
     * Expects Calendar.SUNDAY to SATURDAY; any other value returns "".
     */
    public static String getDayOfWeek(int dayOfWeek, Activity activity) {
        String day = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = activity.getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                day = activity.getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                day = activity.getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                day = activity.getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                day = activity.getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                day = activity.getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                day = activity.getResources().getString(R.string.saturday);
                break;
        }

        return day;
    }

    /**
     * month is the 0-based Calendar constant, so 0 gives January and 1 February; values outside 0
     * to 11 return "".
     */
    public static String getMonthName(int month, Activity activity) {
        String mon = "";
        switch (month) {
            case Calendar.JANUARY:
                mon = activity.getResources().getString(R.string.january);
                break;
            case Calendar.FEBRUARY:
                mon = activity.getResources().getString(R.string.february);
                break;
            case Calendar.MARCH:
                mon = activity.getResources().getString(R.string.march);
                break;
            case Calendar.APRIL:
                mon = activity.getResources().getString(R.string.april);
                break;
            case Calendar.MAY:
                mon = activity.getResources().getString(R.string.may);
                break;
            case Calendar.JUNE:
                mon = activity.getResources().getString(R.string.june);
                break;
            case Calendar.JULY:
                mon = activity.getResources().getString(R.string.july);
                break;
            case Calendar.AUGUST:
                mon = activity.getResources().getString(R.string.august);
                break;
            case Calendar.SEPTEMBER:
                mon = activity.getResources().getString(R.string.september);
                break;
            case Calendar.OCTOBER:
                mon = activity.getResources().getString(R.string.october);
                break;
            case Calendar.NOVEMBER:
                mon = activity.getResources().getString(R.string.november);
                break;
            case Calendar.DECEMBER:
                mon = activity.getResources().getString(R.string.december);
                break;
        }
        return mon;
    }

    /**
     * Unboxes in order; a null element throws.
     */
    public static int[] arrayListIntegerToArrayInt(ArrayList<Integer> array) {
        int[] A = new int[array.size()];
        for (int i = 0; i < array.size(); i++) {
            A[i] = array.get(i).intValue();
        }
        return A;
    }

    /**
     * Returns the ids of checked items in list order, so checked ids 3 and 7 give {3, 7}; with
     * none checked the array is empty.
     */
    public static int[] getSelected(ArrayList<FilterItem> arrayList) {
        ArrayList<Integer> temp = new ArrayList<>();
        FilterItem tempItem;
        for (int x = 0; x < arrayList.size(); x++) {
            if (arrayList.get(x).isChecked()) {
                tempItem = arrayList.get(x);
                temp.add(tempItem.getIdInt());
            }

        }

        return arrayListIntegerToArrayInt(temp);
    }

    /**
     * From Lollipop the drawable is resolved against the context's theme; older versions use the
     * two-argument-free lookup.
     */
    public static Drawable getDrawable(Context context, int resource) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resource, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(resource);
        }
        return drawable;
    }

    /**
     * From Marshmallow the colour goes through ContextCompat; earlier versions read it straight
     * from Resources.
     */
    public static int getColor(Context context, int resource) {
        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompat.getColor(context, resource);
        } else {
            color = context.getResources().getColor(resource);
        }
        return color;
    }

    /**
     * Builds and shows the dialog at once and returns the shown dialog; VolleyApi keeps it in the
     * static alert field to check isShowing().
     */
    public static AlertDialog createAlert(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The OK button only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }
}
