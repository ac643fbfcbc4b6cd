package pro.launcher8.slik;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The launcher's settings, kept in "launcher_prefs" where Home and the status bar read them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("launcher_prefs");
        addPreferencesFromResource(R.xml.preferences);
    }
}
