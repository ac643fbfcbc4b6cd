package pro.launcher8.slik.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import pro.launcher8.slik.R;

public class BootReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock setting is written by the settings screen in "launcher_prefs", where Home reads it.
        preferences = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        // Defaults to false, so the service starts at boot only once the lock has been enabled.
        boolean boot = preferences.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);

        if (boot) {
            context.startService(new Intent(context, MainService.class));
        }
    }
}
