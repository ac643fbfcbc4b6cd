package pro.launcher8.slik.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MainService extends Service {
    private BroadcastReceiver screenOffReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // SCREEN_OFF reaches only receivers registered at runtime, so this service must stay alive
        // for the lock to appear. A later start of the running service keeps its receiver.
        if (this.screenOffReceiver == null) {
            this.screenOffReceiver = new Broadcast();
            registerReceiver(screenOffReceiver, theFilter);
        }

        // Sticky restart reruns this method in a new instance after the system kills the service,
        // registering the receiver again.
        return START_STICKY;
    }
}
