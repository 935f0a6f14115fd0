/*
 * Shows the details of one activity that arrives as a JSON string in the launching intent's
 * extras. onCreate parses it into an ActivityItem, fills the text views, and hides each row, label
 * and separator that has no data. The email, phone, address and website rows get click listeners
 * that hand off to the intent helpers, which open external apps. onActivityResult runs the email,
 * phone or website helper again when an OK result comes back with the matching request code.
 * Opening the screen and going back both play slide animations.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Strings;
import nl.alnerio.netwerkhoorn.item.ActivityItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityActivity extends AppCompatActivity {
    /**
     * Inside the anonymous click listeners `this` is the listener, so this field gives them the
     * activity for the permission calls.
     */
    ActivityActivity instance = this;
    /**
     * Set only when onCreate parses the extra; the click listeners and onActivityResult read it
     * afterwards.
     */
    ActivityItem activityItem;

    /**
     * REQUEST_MAPS is passed to the permission request; the other three are compared against
     * requestCode in onActivityResult.
     */
    final int REQUEST_EMAIL = 1;
    final int REQUEST_PHONE_NUMBER = 2;
    final int REQUEST_WEBSITE = 3;
    final int REQUEST_MAPS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitle(R.string.title_activity_activity);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);

        final TextView title = (TextView) findViewById(R.id.title);
        final TextView description = (TextView) findViewById(R.id.description);
        final TextView date = (TextView) findViewById(R.id.date);
        final TextView category = (TextView) findViewById(R.id.category);
        final TextView age = (TextView) findViewById(R.id.age);
        final TextView organisationText = (TextView) findViewById(R.id.organisation_text);
        final TextView email = (TextView) findViewById(R.id.email);
        final TextView phoneNumber = (TextView) findViewById(R.id.phone_number);
        final TextView contactName = (TextView) findViewById(R.id.contact_name);
        final TextView address = (TextView) findViewById(R.id.address);
        final TextView website = (TextView) findViewById(R.id.website);
        final ImageView organisationImage = (ImageView) findViewById(R.id.organisation_image);

        final LinearLayout layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        final LinearLayout layoutEmail = (LinearLayout) findViewById(R.id.layout_email);
        final LinearLayout layoutPhoneNumber = (LinearLayout) findViewById(R.id.layout_phone_number);
        final LinearLayout layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        final LinearLayout layoutWebsite = (LinearLayout) findViewById(R.id.layout_website);

        final TextView contactText = (TextView) findViewById(R.id.contact_text);
        final TextView datetimeText = (TextView) findViewById(R.id.datetime_text);

        // With no extras nothing is filled or hidden and activityItem stays null; only the opening
        // transition at the end runs.
        if (getIntent().getExtras() != null)
        {
            // If parsing here or any JSON read below throws, the catch at the end logs it. Views
            // set before the failure keep their new values, and later views keep their layout
            // defaults.
            String activityString = getIntent().getExtras().getString(Strings.bundle_activity);

            try {
                activityItem = new ActivityItem(new JSONObject(activityString));

                title.setText(activityItem.getTitle());
                description.setText(activityItem.getDescription());

                // Each entry's category_id is turned into a name by getCategory, and the names are
                // joined with newlines and no trailing one. For example, ids 3 then 7 give
                // "name3\nname7", and an empty array gives empty text.
                JSONArray activityCatArray = activityItem.getCategories();
                int catLength = activityCatArray.length();
                String catString = "";
                for (int i = 0; i < catLength; i++) {
                    JSONObject catItem = activityCatArray.getJSONObject(i);
                    catString = catString.concat(activityItem.getCategory(catItem.getInt("category_id")));
                    if (i != catLength - 1)
                        catString = catString.concat("\n");
                }
                category.setText(catString);

                // Same joining as the categories, but using age_category_id and getAgeCategory.
                JSONArray activityCatAge = activityItem.getAgeCategories();
                int catAgeLength = activityCatAge.length();
                String catAgeString = "";
                for (int i = 0; i < catAgeLength; i++) {
                    JSONObject catAgeItem = activityCatAge.getJSONObject(i);
                    catAgeString = catAgeString.concat(activityItem.getAgeCategory(catAgeItem.getInt("age_category_id")));
                    if (i != catAgeLength - 1)
                        catAgeString = catAgeString.concat("\n");
                }
                age.setText(catAgeString);

                organisationText.setText(activityItem.getOrganisation());
                // Picasso loads the organisation image off the main thread and sets it into the
                // view when it arrives.
                Picasso.with(this).load(activityItem.getImageUrl()).into(organisationImage);

                // Counts how many contact rows are shown. If it is still zero after the four
                // checks, the contact heading and its separator are hidden too.
                int hasContactVisible = 0;

                // The date row is shown only when the activity has dates (an end that did not parse
                // is kept as null); otherwise the date, its label and its separator are all hidden.
                if (activityItem.getStartDates() != null &&
                        activityItem.getStartDates().size() > 0 &&
                        activityItem.getEndDates() != null &&
                        activityItem.getEndDates().size() > 0) {

                    // Both start and end lists must be non-null and non-empty before the formatted
                    // datetimes are shown.
                    date.setText(activityItem.getFullDatetimes(this));
                }
                else
                {
                    date.setVisibility(View.GONE);
                    datetimeText.setVisibility(View.GONE);

                    findViewById(R.id.date_separator).setVisibility(View.GONE);
                }

                if (activityItem.getContactName() != null && activityItem.getContactName().length() > 0) {
                    hasContactVisible++;
                    // Comma-separated values are shown one per line. ", " is replaced before ","
                    // so no leading space remains: "A, B,C" becomes "A\nB\nC".
                    contactName.setText(activityItem.getContactName().replace(", ", "\n").replace(",", "\n"));
                }
                else
                {
                    layoutContact.setVisibility(View.GONE);
                }

                if (activityItem.getEmail() != null && activityItem.getEmail().length() > 0) {
                    hasContactVisible++;
                    // Only the displayed text is split into lines; a tap passes the unsplit
                    // getEmail value to intentEmail.
                    email.setText(activityItem.getEmail().replace(", ", "\n").replace(",", "\n"));
                    email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intentEmail(activityItem);
                        }
                    });
                }
                else
                {
                    layoutEmail.setVisibility(View.GONE);
                }

                if (activityItem.getPhoneNumber() != null && activityItem.getPhoneNumber().length() > 0)
                {
                    hasContactVisible++;
                    phoneNumber.setText(activityItem.getPhoneNumber().replace(", ", "\n").replace(",", "\n"));
                    phoneNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intentPhoneNumber(activityItem);
                        }
                    });
                }
                else
                {
                    layoutPhoneNumber.setVisibility(View.GONE);
                }

                // The row needs both an address and a zip code; if either is missing the whole
                // address row is hidden.
                if (activityItem.getAddress() != null && activityItem.getAddress().length() > 0 &&
                        activityItem.getZipCode() != null && activityItem.getZipCode().length() > 0) {
                    hasContactVisible++;
                    address.setText(activityItem.getAddress() + ", " + activityItem.getZipCode());

                    // The underline marks the address as tappable.
                    address.setPaintFlags(address.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On API 23 and later the INTERNET permission is checked first. If it
                            // is not granted, this tap only requests it with REQUEST_MAPS and
                            // opens no map.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(instance, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(instance,
                                            new String[]{Manifest.permission.INTERNET},
                                            REQUEST_MAPS);
                                } else {
                                    String mapsAddress = ("https://www.google.nl/maps/place/" + activityItem.getZipCode()).replace(" ", "+");
                                    intentMaps(mapsAddress);
                                }
                            } else {
                                // Below API 23 the same URL is opened without a permission check.
                                String mapsAddress = ("https://www.google.nl/maps/place/" + activityItem.getZipCode()).replace(" ", "+");
                                intentMaps(mapsAddress);
                            }
                        }
                    });
                }
                else
                {
                    layoutAddress.setVisibility(View.GONE);
                }

                if (activityItem.getWebsite() != null && activityItem.getWebsite().length() > 0)
                {
                    hasContactVisible++;
                    website.setText(activityItem.getWebsite().replace(", ", "\n").replace(",", "\n"));
                    website.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intentWebsite(activityItem);
                        }
                    });
                }
                else
                {
                    layoutWebsite.setVisibility(View.GONE);
                }

                // No email, phone, address, website or contact name was shown.
                if (hasContactVisible == 0)
                {
                    contactText.setVisibility(View.GONE);

                    findViewById(R.id.contact_separator).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Logger.printError(e);
            }
        }

        // Applied after setup so the screen slides in as it opens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored whatever the request code is.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Repeats the helper that matches the request code, using the item parsed in onCreate.
        if (requestCode == REQUEST_EMAIL) {
            intentEmail(activityItem);
        }
        else if (requestCode == REQUEST_PHONE_NUMBER) {
            intentPhoneNumber(activityItem);
        }
        else if (requestCode == REQUEST_WEBSITE) {
            intentWebsite(activityItem);
        }
    }

    /**
     * Builds a mailto URI with the item's email as the recipient part and shows a chooser titled
     * "Send email...". Any exception, such as no app to handle it, is logged instead of crashing.
     */
    public void intentEmail(ActivityItem activityItem)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", activityItem.getEmail(), null));
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
        catch (Exception ex)
        {
            Logger.printError(ex);
        }
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer. Only SecurityException
     * is caught here, so other exceptions from startActivity reach the caller.
     */
    public void intentPhoneNumber(ActivityItem activityItem)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activityItem.getPhoneNumber()));
            startActivity(intent);
        }
        catch (SecurityException ex)
        {
            Logger.printError(ex);
        }
    }

    public void intentWebsite(ActivityItem activityItem)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://" + activityItem.getWebsite()));
            startActivity(intent);
        }
        catch (Exception ex)
        {
            Logger.printError(ex);
        }
    }

    /**
     * Opens whatever URI string it is given with ACTION_VIEW; the address listener passes a maps
     * URL. Failures are logged.
     */
    public void intentMaps(String address)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(address));
            startActivity(intent);
        }
        catch (Exception ex)
        {
            Logger.printError(ex);
        }
    }

    /**
     * Adds nothing beyond the superclass lifecycle call.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds nothing beyond the superclass lifecycle call.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_logo, menu);
        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's back arrow set in onCreate. It finishes the screen
        // and plays the reverse slide, which must be set right after finish() to take effect.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set after super.onBackPressed(), which finishes the activity, so the closing transition
        // uses the reverse slide rather than the default.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
}
