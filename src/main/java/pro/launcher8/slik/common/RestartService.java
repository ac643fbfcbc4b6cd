package pro.launcher8.slik.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pro.launcher8.slik.launcher.Home;

/**
 * Started by a Home re-created from saved state: starts Home afresh in a new task, then stops.
 */
public class RestartService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        stopSelf();
        return START_NOT_STICKY;
    }
}
