/*
 * Checks Home's wallpaper, status bar, options menu and new-version prompt under Robolectric.
 * Settings are written to the launcher_prefs shared preferences before Home starts or restarts.
 * System state is fed in through shadows of the telephony, connectivity and package managers and
 * through broadcasts. Results are read back from views, started intents, the log and the latest
 * dialog. Two SignalStrength subclasses carry a GSM or an LTE strength, and bars counts how many
 * of the five signal images show signal_on.
 */
package pro.launcher8.slik.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import pro.launcher8.slik.Apps;
import pro.launcher8.slik.R;
import pro.launcher8.slik.Screens;
import pro.launcher8.slik.SettingsActivity;
import pro.launcher8.slik.common.BitmapUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static SharedPreferences prefs() {
        // The preferences file that the launcher's settings are stored in; its keys come from
        // string resources through key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("launcher_prefs", 0);
    }

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Home homeWithWallpaper(String wallpaper) throws Exception {
        // commit is used rather than apply, so the value is written synchronously before Home
        // starts and reads it.
        prefs().edit().putString(key(R.string.preferences_launch_wallpaper_key), wallpaper).commit();
        return Screens.startHome().get();
    }

    private static int backgroundResource(Home home) {
        // Reads which drawable resource the window background was created from, so a fallback
        // resource can be told apart from a decoded file.
        return shadowOf(home.getWindow().getDecorView().getBackground()).getCreatedFromResId();
    }

    @Test
    public void theWallpaperSettingPicksABuiltInWallpaperOrTheCamera() throws Exception {
        Home home = Screens.startHome().get();
        Drawable builtIn = home.getWindow().getDecorView().getBackground();
        assertTrue(builtIn instanceof BitmapDrawable);
        // Without a wallpaper setting, Home decodes a built-in image into a BitmapDrawable.
        assertEquals("the default built-in wallpaper", 90, ((BitmapDrawable) builtIn).getBitmap().getWidth());

        // The "transparent" setting puts a camera preview behind the home screen. Home is
        // restarted to read it, and pausing must release the camera by removing the preview.
        prefs().edit().putString(key(R.string.preferences_launch_wallpaper_key), "transparent").commit();
        org.robolectric.android.controller.ActivityController<Home> camera = Screens.restartHome();
        ViewGroup surface = camera.get().findViewById(R.id.camSurface);
        assertTrue(surface.getChildAt(0) instanceof CameraPreview);
        camera.pause();
        assertEquals("released on pause", 0, surface.getChildCount());
    }

    @Test
    public void aLargePhotoIsDecodedNearTheScreenSize() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2000 by 1500 image requested at 1080 by 1920 is decoded at half size, 1000 wide.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap decoded = BitmapUtil.decodeFileAutoRotate(1080, 1920, photo.getPath(), null);
        assertEquals("sampled by 2", 1000, decoded.getWidth());
    }

    /** The camera held by another app: opening it fails, as on the phone. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // In any test that uses this shadow, Camera.open throws, as the platform does when
            // another app holds the camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void withTheCameraBusyTheTransparentWallpaperAddsNoPreview() throws Exception {
        org.robolectric.android.controller.ActivityController<Home> home = Screens.startHome();
        prefs().edit().putString(key(R.string.preferences_launch_wallpaper_key), "transparent").commit();
        // The setting is written after Home has started. Each of the two pause and resume cycles
        // then runs with it in force, and the failed camera must leave camSurface empty.
        home.pause().resume().pause().resume();
        assertEquals(0, ((ViewGroup) home.get().findViewById(R.id.camSurface)).getChildCount());
    }

    @Test
    public void anUnreadableBuiltInWallpaperFallsBackToMainBg() throws Exception {
        Home home = homeWithWallpaper("missing.png");
        // An unreadable built-in file name makes Home use the main_bg resource instead.
        assertEquals(R.drawable.main_bg, backgroundResource(home));
    }

    @Test
    public void theStatusBarShowsClockBatteryWifiSignalAndOperator() throws Exception {
        prefs().edit().putString(key(R.string.preferences_time_format_key), "12").commit();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With an empty operator name, the operator field shows No Network.
        shadowOf(tm).setNetworkOperatorName("");
        Home home = Screens.startHome().get();
        // The 12 setting gives an hour of one or two digits, with no leading zero, and an AM or PM
        // suffix.
        assertTrue(((TextView) home.findViewById(R.id.clock)).getText().toString().matches("\\d{1,2}:\\d\\d [AP]M"));

        home.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Screens.settle(1);
        assertEquals("75%", ((TextView) home.findViewById(R.id.battery_level)).getText().toString());
        // The battery fill is 27 dp wide when full and scaled by the level. At density 2 that is
        // 54 px, and 54 * 75 / 100 gives 40 in integer division.
        int full = (int) (27 * home.getResources().getDisplayMetrics().density);
        assertEquals(full * 75 / 100, home.findViewById(R.id.battery_icon_bg).getLayoutParams().width);
        assertEquals(R.drawable.battery_charge_on, shadowOf(((ImageView) home.findViewById(R.id.battery_charge)).getDrawable()).getCreatedFromResId());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network plus the wifi STATE_CHANGE broadcast make the Wi-Fi icon
        // visible.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        Screens.settle(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.wifi_icon).getVisibility());

        // A GSM strength of 10 lies between the 8 and 12 steps of the threshold test, giving four
        // of five bars.
        shadowOf(tm).setSignalStrength(gsm(10));
        assertEquals("No Network", ((TextView) home.findViewById(R.id.operator_name)).getText().toString());
        assertEquals(4, bars(home));
    }

    /** The default time zone set so that it is hour:28 there now. */
    private static void clockAt(int hour) {
        long now = System.currentTimeMillis();
        // The offset is the wanted time of day minus the current UTC time of day, in ms. Example:
        // at 15:00 UTC (54,000,000 ms into the day) with hour 12, 12:28 is 44,880,000 ms, so the
        // offset is -9,120,000 ms, that is -2 h 32 min. Local time then reads 12:28.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 28) * 60000L - now % 86400000L), "clock"));
    }

    @Test
    public void theTwelveHourClockShowsTwelveAtNoonAndMidnight() throws Exception {
        prefs().edit().putString(key(R.string.preferences_time_format_key), "12").commit();
        TimeZone zone = TimeZone.getDefault();
        try {
            clockAt(12);
            org.robolectric.android.controller.ActivityController<Home> home = Screens.startHome();
            TextView clock = home.get().findViewById(R.id.clock);
            // Noon and midnight both show 12 on the 12-hour clock, not 0, with PM and AM
            // respectively.
            assertEquals("12:28 PM", clock.getText().toString());
            clockAt(0);
            // The pause and resume make Home show the time in the zone that was just set.
            home.pause().resume();
            assertEquals("12:28 AM", clock.getText().toString());
        } finally {
            // The default zone is restored even when an assertion fails, so later tests see the
            // real one.
            TimeZone.setDefault(zone);
        }
    }

    private static SignalStrength gsm(final int strength) {
        // Only getGsmSignalStrength is overridden; everything else keeps the base class behaviour.
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return strength;
            }
        };
    }

    private static SignalStrength lte(final int strength) {
        // The LTE strength is carried only in the object's string form, at a fixed position among
        // the other fields.
        return new SignalStrength() {
            @Override
            public String toString() {
                return "SignalStrength: 99 0 -120 -160 -120 -1 -1 " + strength + " -1";
            }
        };
    }

    private static int bars(Home home) {
        // Counts the five signal images whose drawable was created from signal_on.
        int[] ids = {R.id.signal_level_1, R.id.signal_level_2, R.id.signal_level_3, R.id.signal_level_4, R.id.signal_level_5};
        int on = 0;
        for (int id : ids) {
            if (shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.signal_on) {
                on++;
            }
        }
        return on;
    }

    @Test
    public void signalBarsFollowTheGsmAndLteThresholdsWhileHomeIsShown() throws Exception {
        org.robolectric.android.controller.ActivityController<Home> controller = Screens.startHome();
        Home home = controller.get();
        TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a strength and the number of bars expected. Both 99 and 2 show none, then 3
        // gives two bars, 6 three, 8 four and 12 all five.
        int[][] gsm = {{99, 0}, {2, 0}, {3, 2}, {6, 3}, {8, 4}, {12, 5}};
        for (int[] step : gsm) {
            shadowOf(tm).setSignalStrength(gsm(step[0]));
            assertEquals("GSM " + step[0], step[1], bars(home));
        }
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // After the network type changes to LTE, a strength of 97 gives no bars, and 2, 8, 13, 21
        // and 29 give one to five bars.
        int[][] lte = {{97, 0}, {2, 1}, {8, 2}, {13, 3}, {21, 4}, {29, 5}};
        for (int[] step : lte) {
            shadowOf(tm).setSignalStrength(lte(step[0]));
            assertEquals("LTE " + step[0], step[1], bars(home));
        }
        // While Home is paused, a new strength is ignored and the last display, five bars from 29,
        // stays. After resume, updates come through again, and 8 gives two bars.
        controller.pause();
        shadowOf(tm).setSignalStrength(lte(2));
        assertEquals("paused", 5, bars(home));
        controller.resume();
        shadowOf(tm).setSignalStrength(lte(8));
        assertEquals(2, bars(home));
    }

    @Test
    public void theStatusBarSettingHidesIt() throws Exception {
        prefs().edit().putBoolean(key(R.string.preferences_launch_status_bar_enabled_key), false).commit();
        Home home = Screens.startHome().get();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.status_bar_ct).getVisibility());
        // When disabled, the status bar is hidden and its height set to 0, so it takes no room.
        assertEquals(0, home.findViewById(R.id.status_bar_ct).getLayoutParams().height);
    }

    @Test
    public void theOptionsMenuOpensSettingsMoreAppsRateAndFeedback() throws Exception {
        Home home = Screens.startHome().get();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The item ids are those Home creates. Item 3 starts SettingsActivity, 4 carries the
        // system settings intent, 5 logs an ad click, 6 opens this package's market page and 7
        // starts a mail with a Feedback subject.
        home.onOptionsItemSelected(menu.findItem(3));
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_SETTINGS, menu.findItem(4).getIntent().getAction());

        // The log is cleared so that the first entry under the tag is the one from this click.
        ShadowLog.clear();
        home.onOptionsItemSelected(menu.findItem(5));
        assertTrue(ShadowLog.getLogsForTag("StartAppStandIn").get(0).msg.startsWith("ad click"));

        home.onOptionsItemSelected(menu.findItem(6));
        assertEquals("market://details?id=pro.launcher8.slik", shadowOf(home).getNextStartedActivity().getDataString());

        home.onOptionsItemSelected(menu.findItem(7));
        assertEquals("mailto:support%40example.com?subject=Feedback%20Launcher", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWhenNoMarketAppIsThere() throws Exception {
        Apps.install("com.example.browser/com.example.browser.Browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName("com.example.browser", "com.example.browser.Browser"), web);
        Home home = Screens.startHome().get();
        // With checkActivities on, starting an intent that no installed activity handles fails, so
        // the market: link fails. Home then falls back to the web page built from playstore_url,
        // which the installed browser's https filter can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(6));
        assertEquals(key(R.string.playstore_url) + "?id=pro.launcher8.slik", shadowOf(home).getNextStartedActivity().getDataString());
    }

    private static void waitForDialog(Home home) throws Exception {
        // Polls up to 100 times, 50 ms apart, for about 5 s in all. It idles the main looper each
        // round so a result posted by the background check can show its dialog, and stops at the
        // first dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anUpdateLinkFromTheConfiguredUrlIsKeptAndOffered() throws Exception {
        // A local server answers the new-version file with a one-line link. It is stopped in
        // finally, once the dialog has appeared or the wait has run out.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/newpackage.txt", exchange -> {
            byte[] body = "https://play.example/details?id=pro.launcher8.next\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Home home;
        try {
            home = Screens.startHome().get();
            home.checkNewVersion();
            waitForDialog(home);
        } finally {
            server.stop(0);
        }
        // The fetched link is stored under pushlink, and the dialog's positive button opens it.
        assertEquals("https://play.example/details?id=pro.launcher8.next", home.prefs.getString("pushlink", null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("NEW VERSION", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.example/details?id=pro.launcher8.next", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnAnswerTheKeptLinkIsOfferedAndNullOffersNothing() throws Exception {
        Home home = Screens.startHome().get();
        // Nothing serves the new-version file in this test, so the dialog offers the link already
        // stored.
        home.prefs.edit().putString("pushlink", "https://play.example/details?id=pro.launcher8.kept").commit();
        home.checkNewVersion();
        waitForDialog(home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.example/details?id=pro.launcher8.kept", shadowOf(home).getNextStartedActivity().getDataString());

        // The earlier dialog is cleared so getLatestDialog can show whether a new one appears. The
        // string "null" stored as the link means no offer, even after a second and an idle.
        ShadowDialog.reset();
        home.prefs.edit().putString("pushlink", "null").commit();
        home.checkNewVersion();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
