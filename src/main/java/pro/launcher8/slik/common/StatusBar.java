/*
 * Drives a custom status bar inside an activity's layout, showing battery, Wi-Fi, operator name,
 * signal bars and an optional clock. The constructor looks up the views, so the activity's content
 * must already be set. Broadcast receivers update the battery and Wi-Fi state, and a phone state
 * listener maps signal strength to 0 to 5 bars. A background thread refreshes the clock each
 * minute until the activity finishes. registerReceivers and unregisterReceivers form a pair, and
 * startUpdates sets the battery width and starts the clock once.
 */
package pro.launcher8.slik.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import pro.launcher8.slik.R;

public class StatusBar {
    private Activity activity;
    private int batteryLevel;
    private View batteryIcon;
    private TextView batteryText;
    /**
     * ACTION_BATTERY_CHANGED is sticky, so this runs with the current state right after
     * registerReceivers.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            // The level is used as a percentage. A full battery counts as charging.
            StatusBar.this.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            StatusBar.this.updateBattery(StatusBar.this.batteryLevel, isCharging);
        }
    };
    /**
     * Full width of the battery fill in pixels; it stays 0 until startUpdates, so a battery update
     * before then gives the fill zero width.
     */
    private int batteryWidth;
    private TextView clockText;
    private boolean connected;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Any active network other than Wi-Fi, or none, hides the icon.
            NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo == null || netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                StatusBar.this.updateWifi(false);
            } else {
                StatusBar.this.updateWifi(true);
            }
        }
    };
    private TextView operatorText;
    private boolean showClock;
    /**
     * Guards the one-time part of startUpdates.
     */
    private boolean started = false;
    private boolean use24Hour;
    private ImageView wifiIcon;
    private final SignalStrengthListener signalListener = new SignalStrengthListener();

    public class ClockThread extends Thread {
        public void run() {
            try {
                // The loop ends only when the activity is finishing or the thread is interrupted,
                // with one pass per minute.
                while (!StatusBar.this.activity.isFinishing()) {
                    StatusBar.this.updateClock();
                    // wake up shortly after the next full minute
                    sleep(((60000 - (new Date().getTime() % 60000)) + 1000));
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public final class SignalStrengthListener extends PhoneStateListener {
        public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Each signal change also refreshes the operator name.
            TelephonyManager tm = (TelephonyManager) StatusBar.this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = tm.getNetworkOperatorName();
            if (operatorName == null || operatorName.length() == 0) {
                operatorName = "No Network";
            }
            StatusBar.this.operatorText.setText(operatorName);
            // GSM strength in ASU runs 0 to 31, with 99 for unknown; it drives the bars for every
            // network type except LTE.
            int strengthAmplitude = signalStrength.getGsmSignalStrength();
            // LTE's value is the ninth space-separated token of SignalStrength.toString(). A parse
            // failure, a short string, or a value below 2 leaves the bars unchanged.
            if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                String ssignal = signalStrength.toString();
                try {
                    int lteSignal = Integer.parseInt(ssignal.split(" ")[8]);
                    // Example: 25 falls in 21 to 28 and lights four bars; anything over 96 lights
                    // none.
                    if (lteSignal > 96) {
                        StatusBar.this.updateSignal(0);
                    } else if (lteSignal >= 29) {
                        StatusBar.this.updateSignal(5);
                    } else if (lteSignal >= 21) {
                        StatusBar.this.updateSignal(4);
                    } else if (lteSignal >= 13) {
                        StatusBar.this.updateSignal(3);
                    } else if (lteSignal >= 8) {
                        StatusBar.this.updateSignal(2);
                    } else if (lteSignal >= 2) {
                        StatusBar.this.updateSignal(1);
                    }
                } catch (Exception e) {
                }
            } else if (strengthAmplitude <= 2 || strengthAmplitude == 99) {
                StatusBar.this.updateSignal(0);
            } else if (strengthAmplitude >= 12) {
                StatusBar.this.updateSignal(5);
            } else if (strengthAmplitude >= 8) {
                StatusBar.this.updateSignal(4);
            } else if (strengthAmplitude >= 6) {
                StatusBar.this.updateSignal(3);
            } else if (strengthAmplitude >= 3) {
                StatusBar.this.updateSignal(2);
            } else {
                StatusBar.this.updateSignal(1);
            }
        }
    }

    public StatusBar(Activity activity) {
        this(activity, true);
    }

    public StatusBar(Activity activity, boolean showClock) {
        this.activity = activity;
        this.showClock = showClock;
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Helvetica LT 55 Roman.ttf");
        // Every view is looked up in the activity's current layout, and the fields are used later
        // without null checks, so each id must exist there.
        this.operatorText = (TextView) activity.findViewById(R.id.operator_name);
        this.operatorText.setTypeface(font);
        this.wifiIcon = (ImageView) activity.findViewById(R.id.wifi_icon);
        this.batteryText = (TextView) activity.findViewById(R.id.battery_level);
        this.batteryText.setTypeface(font);
        this.batteryIcon = activity.findViewById(R.id.battery_icon);
        this.clockText = (TextView) activity.findViewById(R.id.clock);
        // Without the clock, the view is removed from the layout and startUpdates starts no clock
        // thread.
        if (this.showClock) {
            this.clockText.setTypeface(font);
        } else {
            this.clockText.setVisibility(View.GONE);
        }
    }

    public void registerReceivers() {
        // These receivers are registered on the activity; unregisterReceivers removes them again.
        this.activity.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // NETWORK_STATE_CHANGED_ACTION is a Wi-Fi broadcast; the receiver asks ConnectivityManager
        // for the active network rather than reading the intent.
        this.activity.registerReceiver(this.networkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered, so
     * a second call or a call without registration is tolerated. The signal listener goes too, and
     * startUpdates registers it again.
     */
    public void unregisterReceivers() {
        try {
            this.activity.unregisterReceiver(this.batteryReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            this.activity.unregisterReceiver(this.networkReceiver);
        } catch (IllegalArgumentException e2) {
        }
        ((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.signalListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * The signal listener is registered on every call; the rest of the set-up runs once per
     * instance. The clock format is read only at that point and defaults to "24".
     */
    public void startUpdates() {
        SharedPreferences prefs = this.activity.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        ((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (!this.started) {
            // Converts 27 dp to pixels: densityDpi 320 over the default 160 gives 2, so the width
            // is 54 px.
            this.batteryWidth = (int) (27.0f * (this.activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
            if (this.showClock) {
                this.use24Hour = prefs.getString(this.activity.getString(R.string.preferences_time_format_key), "24").equals("24");
                updateClock();
                // The thread is started once; it stops when the activity finishes, and a later
                // startUpdates on the same instance starts no new one.
                new ClockThread().start();
            }
            this.started = true;
        }
    }

    private void updateBattery(int level, boolean isCharging) {
        // The text shows the stored field while the width uses level; the receiver passes the same
        // value to both.
        this.batteryText.setText(Integer.toString(this.batteryLevel) + "%");
        View iconBg = this.activity.findViewById(R.id.battery_icon_bg);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconBg.getLayoutParams();
        // Example: a 54 px width at level 50 gives a 27 px fill; integer division rounds down.
        lp.width = (this.batteryWidth * level) / 100;
        iconBg.setLayoutParams(lp);
        if (isCharging) {
            ((ImageView) this.activity.findViewById(R.id.battery_charge)).setImageResource(R.drawable.battery_charge_on);
        } else {
            ((ImageView) this.activity.findViewById(R.id.battery_charge)).setImageResource(R.drawable.battery_charge);
        }
    }

    /**
     * Bars light cumulatively: level n turns on bars 1 to n and the rest off, so 0 turns all of
     * them off.
     */
    private void updateSignal(int level) {
        ((ImageView) this.activity.findViewById(R.id.signal_level_1)).setImageResource(level >= 1 ? R.drawable.signal_on : R.drawable.signal_off);
        ((ImageView) this.activity.findViewById(R.id.signal_level_2)).setImageResource(level >= 2 ? R.drawable.signal_on : R.drawable.signal_off);
        ((ImageView) this.activity.findViewById(R.id.signal_level_3)).setImageResource(level >= 3 ? R.drawable.signal_on : R.drawable.signal_off);
        ((ImageView) this.activity.findViewById(R.id.signal_level_4)).setImageResource(level >= 4 ? R.drawable.signal_on : R.drawable.signal_off);
        ((ImageView) this.activity.findViewById(R.id.signal_level_5)).setImageResource(level >= 5 ? R.drawable.signal_on : R.drawable.signal_off);
    }

    private void updateWifi(boolean connected) {
        this.connected = connected;
        // GONE also removes the icon's space, so neighbouring views shift when Wi-Fi changes.
        this.wifiIcon.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    /**
     * HOUR runs 0-11 and is shown as 1-12. The values are read on the calling thread and set on the
     * UI thread.
     */
    public void updateClock() {
        int hour;
        if (this.use24Hour) {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        } else {
            // Example: HOUR 0, at noon or midnight, gives (0 + 11) % 12 + 1 = 12, and HOUR 5 gives
            // 5.
            hour = (Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1;
        }
        final int minute = Calendar.getInstance().get(Calendar.MINUTE);
        final int ampm = Calendar.getInstance().get(Calendar.AM_PM);
        final int displayHour = hour;
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (StatusBar.this.use24Hour) {
                    // 24-hour time shows a two-digit hour such as 09:05, while 12-hour time does
                    // not pad the hour, e.g. 9:05 PM.
                    StatusBar.this.clockText.setText(String.format("%02d:%02d", displayHour, minute));
                    return;
                }
                StatusBar.this.clockText.setText(String.format("%d:%02d %s", displayHour, minute, ampm == Calendar.AM ? "AM" : "PM"));
            }
        });
    }
}
