package pro.launcher8.slik.lock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import pro.launcher8.slik.R;

public class Broadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);

        //disabling default lockscreen
        KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
        // Runs on every broadcast, before the action check, so the system keyguard stays off even
        // when the custom lock is disabled.
        keyguardLock.disableKeyguard();

        boolean lock = preferences.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (lock) {
                Intent myIntent = new Intent(context, IphoneLockscreenActivity.class);
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
                // SINGLE_TOP reuses a running lockscreen instead of stacking another.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
        }
    }
}
