/*
 * Builds an activity record from a JSON object and turns it back into display text and JSON. Each
 * field is read in its own try block, so a missing or malformed key leaves only that field at its
 * default while the rest still load. The top-level start and end strings yield HH:mm times for
 * getFullTime, while the activity_dates array fills two parallel date lists for getFullDatetimes.
 * Organisation and category names come from static maps on UpcomingActivity, keyed by id. toString
 * writes the same keys the constructor reads.
 */
package nl.alnerio.netwerkhoorn.item;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.alnerio.netwerkhoorn.activity.UpcomingActivity;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityItem {
    /**
     * A 24-hour pattern, so a 14:05 start is shown as 14:05. It is shared by the constructor and
     * getFullDatetimes.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("nl"));

    /**
     * Paired with endDates by index; the constructor keeps both lists the same length.
     */
    private ArrayList<Date> startDates = new ArrayList<Date>();

    /**
     * May hold null where an entry's end_date failed to parse.
     */
    private ArrayList<Date> endDates = new ArrayList<Date>();

    /**
     * Set, together with placeholder, only by the two-argument constructor; the JSON constructors
     * leave it false.
     */
    private boolean other = false;

    private String imageUrl = "";

    private String title = "";

    private String description = "";

    private String contactName = "";

    private String email = "";

    private String phoneNumber = "";

    private String address = "";

    private String zipCode = "";

    private String website = "";

    /**
     * Stays empty unless startDateTime parses, so display methods must handle an empty string.
     */
    private String startTime = "";

    private String endTime = "";

    /**
     * Raw text kept unparsed so toString can write back exactly what was read.
     */
    private String startDateTime = "";

    private String endDateTime = "";

    private Date startDateObject;
    private Date endDateObject;

    private int id;

    private int organisationId;

    private String placeholder = "";

    /**
     * Set only by the JSON-plus-flag constructor; otherwise it keeps its default of true.
     */
    public boolean showDate = true;

    private JSONArray ageCategories;

    private JSONArray categories;

    /**
     * Stays null when the key is absent, which toString uses to leave the key out.
     */
    private JSONArray activity_dates;

    /**
     * Uses the "yyyy-MM-dd HH:mm:ss" pattern for all date parsing. Because getString and getInt
     * throw on a missing key, a missing text field stays "" and a missing id or organisation id
     * stays 0.
     */
    public ActivityItem(JSONObject jsonObject) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("nl"));
        try {
            this.imageUrl = jsonObject.getString("activity_image_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.title = jsonObject.getString("activity_title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.description = jsonObject.getString("activity_description");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.contactName = jsonObject.getString("activity_contact_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.email = jsonObject.getString("activity_email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.phoneNumber = jsonObject.getString("activity_phone_number");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.address = jsonObject.getString("activity_address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.zipCode = jsonObject.getString("activity_zip_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.website = jsonObject.getString("activity_website");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.id = jsonObject.getInt("activity_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.ageCategories = jsonObject.getJSONArray("age_categories");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.categories = jsonObject.getJSONArray("categories");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.organisationId = jsonObject.getInt("activity_organisation_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Checked with has first because these keys are optional, so their absence leaves an
            // empty string without a printed stack trace.
            if (jsonObject.has("activity_date_start_date"))
                this.startDateTime = jsonObject.getString("activity_date_start_date");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (jsonObject.has("activity_date_end_date"))
                this.endDateTime = jsonObject.getString("activity_date_end_date");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The field keeps the raw array for toString, and the loop parses the same array.
            if (jsonObject.has("activity_dates")) {
                activity_dates = jsonObject.getJSONArray("activity_dates");

                // An entry whose start does not parse is skipped whole; an end that does not parse
                // stays as null, so both lists keep the same length and pairing.
                for (int i = 0; i < activity_dates.length(); i++) {

                    try {
                        this.startDates.add(sdf.parse(activity_dates.getJSONObject(i).getString("start_date")));
                    } catch (Exception e) {
                        Logger.printError(e);
                        continue;
                    }
                    try {
                        this.endDates.add(sdf.parse(activity_dates.getJSONObject(i).getString("end_date")));
                    } catch (Exception e) {
                        Logger.printError(e);
                        this.endDates.add(null);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A start value whose time part is 09:30:00 gives startTime "09:30". Both parses share one
        // try block, so a start that fails to parse also skips the end, leaving endTime empty.
        try {
            if (startDateTime != null && startDateTime.length() > 0) {
                startDateObject = sdf.parse(startDateTime);
                startTime = timeFormat.format(startDateObject);
            }


            if (endDateTime != null && endDateTime.length() > 0) {
                endDateObject = sdf.parse(endDateTime);
                endTime = timeFormat.format(endDateObject);

            }
        } catch (Exception e) {
            Logger.printError(e);
        }
    }

    /**
     * Carries no activity data; every text field stays empty and the date lists stay empty.
     */
    public ActivityItem(boolean other, String placeholder) {
        this.other = other;
        this.placeholder = placeholder;
    }

    /**
     * Runs the full JSON parse first, then overrides the default showDate.
     */
    public ActivityItem(JSONObject jsonObject, boolean showDate) {
        this(jsonObject);
        this.showDate = showDate;

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Date> getStartDates() {
        return startDates;
    }

    public ArrayList<Date> getEndDates() {
        return endDates;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Date getStartDateObject() {
        return startDateObject;
    }

    /**
     * Joins the two times without checking for empty values; a missing end gives "09:30 - ".
     */
    public String getTime() {
        return startTime + " - " + endTime;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Names come from the static maps on UpcomingActivity, not from this item's data.
     */
    public String getAgeCategory(int ageCategoryId) {
        return UpcomingActivity.age_categories.get(ageCategoryId);
    }

    public String getOrganisation() {
        return UpcomingActivity.organisations.get(organisationId);
    }

    public String getCategory(int categoryId) {
        return UpcomingActivity.categories.get(categoryId);
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Produces the day-of-week name, the day of the month, and the lowercased month name; for
     * example "maandag 3 maart". Calendar.MONTH is zero-based and is passed to Main.getMonthName
     * unchanged. A null date gives "".
     */
    private String getFullDate(Activity activity, Date startDate) {
        if (startDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            return Main.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK), activity) + " " + calendar.get(Calendar.DAY_OF_MONTH) + " "
                    + Main.getMonthName(calendar.get(Calendar.MONTH), activity).toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Covers four cases: both times give "van 09:30 tot 11:00", start only gives "van 09:30", end
     * only gives "Eindigt 11:00", and neither gives "".
     */
    private String getFullTime(String startTime, String endTime) {
        if (startTime != null && startTime.length() > 0) {
            if (endTime != null && endTime.length() > 0) {
                return "van " + startTime + " tot " + endTime;
            } else {
                return "van " + startTime;
            }
        } else {
            if (endTime != null && endTime.length() > 0) {
                return "Eindigt " + endTime;
            } else {
                return "";
            }
        }
    }

    /**
     * Uses the single top-level start and end times, not the activity_dates list.
     */
    public String getFullTime() {
        return getFullTime(getStartTime(), getEndTime());
    }


    /**
     * One line per start date, with the end at the same index; a missing end shows the start only.
     */
    public String getFullDatetimes(Activity activity) {
        String result = "";
        for (int i = 0; i < getStartDates().size(); i++) {
            if (i > 0)
                result = result + "\n";

            // The start time is always formatted from a non-null Date, so the "Eindigt" case is
            // never reached here. Indexing endDates by i relies on the constructor keeping both
            // lists aligned.
            result = result + getFullDate(activity, getStartDates().get(i)) + " " + getFullTime(timeFormat.format(getStartDates().get(i)), getEndDates().get(i) == null ? "" : timeFormat.format(getEndDates().get(i)));
        }
        return result;
    }

    public boolean getOther() {
        return other;
    }

    public JSONArray getCategories() {
        return categories;
    }

    public JSONArray getAgeCategories() {
        return ageCategories;
    }

    /**
     * Putting a null JSONArray removes that key, so age_categories and categories are left out
     * when they were absent on input. activity_dates is only written when it is non-empty.
     */
    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity_image_url", imageUrl);
            jsonObject.put("activity_title", title);
            jsonObject.put("activity_description", description);
            jsonObject.put("activity_contact_name", contactName);
            jsonObject.put("activity_email", email);
            jsonObject.put("activity_phone_number", phoneNumber);
            jsonObject.put("activity_address", address);
            jsonObject.put("activity_zip_code", zipCode);
            jsonObject.put("activity_website", website);
            jsonObject.put("activity_id", id);
            jsonObject.put("age_categories", ageCategories);
            jsonObject.put("categories", categories);
            jsonObject.put("activity_organisation_id", organisationId);
            jsonObject.put("activity_date_start_date", startDateTime);
            jsonObject.put("activity_date_end_date", endDateTime);
            if (activity_dates != null && activity_dates.length() > 0)
                jsonObject.put("activity_dates", activity_dates);

            return jsonObject.toString();
        } catch (Exception e) {
            Logger.printError(e);
        }
        // Reached only when a put call throws.
        return "";
    }
}
