/*
 * Keeps the system keyguard in step with the lock setting in "launcher_prefs" on every broadcast,
 * then shows the custom lock screen when the screen turns off and the setting is on. The keyguard
 * state is reapplied on each event, so a changed setting takes effect at the next screen-off.
 */
package pro.launcher8.slik.lock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;

public class Broadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);

        // The application's lock, which Home disabled, so that turning the custom lock off here
        // brings the system keyguard back.
        KeyguardManager.KeyguardLock keyguardLock = ((MyApplication) context.getApplicationContext()).getKeyguardLock();

        // A missing setting reads as false, which leaves the system keyguard enabled.
        boolean lock = preferences.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);
        if (lock) {
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (lock) {
                Intent myIntent = new Intent(context, IphoneLockscreenActivity.class);
                // NEW_TASK is required when starting from a receiver; CLEAR_TOP with SINGLE_TOP
                // reuses a running lock screen instead of stacking another.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
        }
    }
}
