/*
 * Builds a plain text screen. It inflates the shared text layout, colours and titles the toolbar,
 * and passes toolbar and action bar to Main, which sets up the drawer with one item marked. Last,
 * it fills the text view. The three resource fields are read only in onCreate, so
 * RegisterActivity's constructor, which runs first, can replace them.
 */
package nl.alnerio.netwerkhoorn.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Main;

/**
 * A text screen with the toolbar and the drawer. This one tells about the app; RegisterActivity
 * shows its own item, title and text.
 */
public class AboutActivity extends AppCompatActivity {
    /**
     * Index of the drawer item marked as current. DrawerTest expects "Over", the seventh of its
     * names, to be selected here.
     */
    int drawerItem = 6;
    int title = R.string.drawer_about;
    int text = R.string.about_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.text_toolbar);
        toolbar.setBackgroundColor(Main.getColor(this, R.color.colorPrimary));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // If getSupportActionBar throws, this stays null and initDrawer receives null.
        ActionBar actionBar = null;
        try {
            actionBar = getSupportActionBar();
        } catch (Exception ex) {
            Logger.printError(ex);
        }

        Main main = new Main(this);
        main.initDrawer(toolbar, actionBar, savedInstanceState, drawerItem);

        ((TextView) findViewById(R.id.text)).setText(text);
    }
}
