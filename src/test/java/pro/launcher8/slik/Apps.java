/*
 * Registers fake launchable apps with Robolectric's package manager and removes them again. Apps
 * come either from a single "package/activity" string or from the lines of the start-apps.txt
 * resource, and each one gets a MAIN/LAUNCHER filter so that launcher queries find it.
 */
package pro.launcher8.slik;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs launchable apps in Robolectric's package manager. */
public final class Apps {
    private Apps() {
    }

    /** Installs "package/activity" with a MAIN/LAUNCHER filter. */
    public static void install(String component, String label) {
        // The component must be "package/activity". unflattenFromString gives null otherwise, and
        // the next line then throws.
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = name.getPackageName();
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = name.getPackageName();
        activity.name = name.getClassName();
        activity.nonLocalizedLabel = label;
        // The activity and the package share one ApplicationInfo holding the label.
        activity.applicationInfo = app;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = name.getPackageName();
        info.applicationInfo = app;
        // Because the activity carries the MAIN/LAUNCHER filter, a query for launcher activities
        // finds it.
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(name, launcher);
    }

    /** Removes the app "package/activity", as uninstalling it does. */
    public static void uninstall(String component) {
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is removed along with its package, so launcher queries no longer find it.
        pm.removeActivity(name);
        pm.removePackage(name.getPackageName());
    }

    /** The apps listed in start-apps.txt. */
    public static void installStartApps() throws Exception {
        // Each line is "package/activity label", and lines that start with # or are empty are
        // skipped. The label is everything after the first space, so it may hold spaces. A line
        // with no space makes substring throw.
        BufferedReader in = new BufferedReader(new InputStreamReader(Apps.class.getResourceAsStream("/start-apps.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                int space = line.indexOf(' ');
                install(line.substring(0, space), line.substring(space + 1));
            }
        }
    }
}
