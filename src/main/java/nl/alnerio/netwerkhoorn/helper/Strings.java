/*
 * Holds shared string values: the name of a preferences file, two Dutch messages telling the user
 * to select at least one category or age category, and key strings. Each key's value equals its
 * own field name.
 */
package nl.alnerio.netwerkhoorn.helper;

public class Strings {
    /**
     * The only field here declared final; the others are plain public static fields that any code
     * can reassign.
     */
    public static final String PREFS_SETTINGS = "MyPrefsFile";

    public static String profile_no_category = "U moet minstens één categorie selecteren.";
    public static String profile_no_age_category = "U moet minstens één leeftijdscategorie selecteren.";

    /**
     * Bundle keys, each spelled exactly like its field name, so a key can be matched by reading
     * the field name.
     */
    public static String bundle_profile_page_first = "bundle_profile_page_first";
    public static String bundle_activity = "bundle_activity";
    public static String bundle_focus_search_view = "bundle_focus_search_view";
    public static String bundle_calendar = "bundle_calendar";
    public static String bundle_start_date = "bundle_start_date";
    public static String bundle_end_date = "bundle_end_date";
    public static String bundle_calendar_json_year = "bundle_calendar_json_year";
    public static String bundle_calendar_json_month = "bundle_calendar_json_month";
    public static String bundle_calendar_json_day = "bundle_calendar_json_day";


    /**
     * Shared keys follow the same rule as the bundle keys above.
     */
    public static String shared_categories = "shared_categories";
    public static String shared_age_categories = "shared_age_categories";
    public static String shared_organisations = "shared_organisations";
    public static String shared_profile_changed = "shared_profile_changed";
    public static String shared_profile_saved = "shared_profile_saved";

}
