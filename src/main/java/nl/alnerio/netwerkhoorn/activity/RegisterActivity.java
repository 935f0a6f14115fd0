package nl.alnerio.netwerkhoorn.activity;

import nl.alnerio.netwerkhoorn.R;

/**
 * The register screen: the about screen's layout with its own drawer item, title and text.
 */
public class RegisterActivity extends AboutActivity {

    public RegisterActivity() {
        drawerItem = 5;
        title = R.string.drawer_register;
        text = R.string.register_text;
    }
}
