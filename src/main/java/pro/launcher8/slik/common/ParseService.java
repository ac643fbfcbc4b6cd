package pro.launcher8.slik.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Fills Parse's local datastore with the store's banners and apps from the Parse server.
 */
public class ParseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
