/*
 * Opens the settings screen, clicks preferences by their titles and checks the values they store
 * in the launcher_prefs file, as well as the activity the rate row starts. click finds a row by
 * its title, clicks it and runs the posted work. choose then picks an item of the list dialog that
 * the last click opened.
 */
package pro.launcher8.slik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the row of the preference with that title. */
    private static View click(SettingsActivity settings, int title) {
        // Rows that are not Preference objects are skipped, and each title is compared with the
        // text of the string resource.
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object preference = rows.getItem(i);
            if (preference instanceof android.preference.Preference
                    && settings.getString(title).equals(((android.preference.Preference) preference).getTitle().toString())) {
                // The row's view is built so the caller can inspect its widgets, as the lock row's
                // check box is inspected below.
                View row = rows.getView(i, null, list);
                list.performItemClick(row, i, rows.getItemId(i));
                // Runs what the click posted, so a dialog is open and a value stored before the
                // caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return row;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    private static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item at that position of the latest dialog's list, passing the index as the
        // item id too.
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSettingIsStoredWhereHomeReadsIt() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        SharedPreferences prefs = settings.getSharedPreferences("launcher_prefs", 0);

        View lockRow = click(settings, R.string.preferences_lock_enabled_title);
        assertTrue("the switch is the project's own", lockRow.findViewById(android.R.id.checkbox) instanceof CustomCheckBox);
        // true is the default, so only a stored false passes: the click turned the switch off.
        assertFalse(prefs.getBoolean(settings.getString(R.string.preferences_lock_enabled_key), true));
        click(settings, R.string.preferences_launch_status_bar_enabled_title);
        assertFalse(prefs.getBoolean(settings.getString(R.string.preferences_launch_status_bar_enabled_key), true));

        click(settings, R.string.preferences_launch_wallpaper_title);
        // Item 3 of the wallpaper list stores "transparent", and item 1 of the time formats stores
        // "12".
        choose(3);
        assertEquals("transparent", prefs.getString(settings.getString(R.string.preferences_launch_wallpaper_key), null));
        click(settings, R.string.preferences_time_format_title);
        choose(1);
        assertEquals("12", prefs.getString(settings.getString(R.string.preferences_time_format_key), null));

        click(settings, R.string.preferences_rate_title);
        // The rate row opens the store's details page for this app's own package.
        assertEquals("market://details?id=pro.launcher8.slik", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
