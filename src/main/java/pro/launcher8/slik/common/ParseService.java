package pro.launcher8.slik.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.config.AssetConfig;
import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import pro.launcher8.slik.MyApplication;

/**
 * Fills Parse's local datastore, which the app store reads, with the store's banners and apps
 * from the Parse server, their files fetched; then stops.
 */
public class ParseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AssetConfig config = MyApplication.getInstance().getAssetConfig();
        try {
            Parse.initialize(new Parse.Configuration.Builder(getApplicationContext())
                    .applicationId(config.getValue("parse_app_id", "YOUR_PARSE_APP_ID"))
                    .clientKey(config.getValue("parse_client_id", "YOUR_PARSE_CLIENT_KEY"))
                    .server(config.getValue("parse_server", "http://127.0.0.1:1337/parse/"))
                    .enableLocalDataStore()
                    .build());
        } catch (IllegalStateException alreadyInitialized) {
            // Parse is set up once a process.
        }
        final String appsClass = getSharedPreferences("launcher_prefs", MODE_PRIVATE).getString("queryAppstoreString", "AppStore");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sync("Banners", "banner");
                    sync(appsClass, "icon");
                } catch (Exception e) {
                    // Without the server the store keeps what it had.
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** Replaces the pinned objects of the class with the server's, each file's data fetched. */
    private static void sync(String className, String fileKey) throws Exception {
        List<ParseObject> objects = new ParseQuery<ParseObject>(className).find();
        for (ParseObject object : objects) {
            ParseFile file = object.getParseFile(fileKey);
            if (file != null) {
                file.getData();
            }
        }
        ParseObject.unpinAll(className);
        ParseObject.pinAll(className, objects);
    }
}
