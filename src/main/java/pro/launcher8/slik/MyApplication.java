/*
 * Application that keeps a process-wide instance reference and holds shared launcher state flags.
 * It builds its helpers on demand: an asset config, a keyguard lock, and an AppRegistry parsed
 * from an asset file. Before loadJsonData, getJsonStore returns null, and getParsedConfig and
 * getIconMap throw NullPointerException.
 */
package pro.launcher8.slik;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import com.config.AssetConfig;
import com.parse.Parse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import pro.launcher8.slik.model.AppRegistry;
import pro.launcher8.slik.model.LayoutData;
import pro.launcher8.slik.common.LauncherPagerAdapter;
import pro.launcher8.slik.launcher.Home;

public class MyApplication extends Application {

	public Home home;
	public LauncherPagerAdapter homePagerAdapter;
	
    private static MyApplication instance = null;
    public boolean flagA=false, flagB=false, flagC, flagG=false; public int counter;
    /** Edit mode: set while icons wiggle on the pages and dock, or inside an open folder. */
    public boolean editMode, longClickDisabled, launchDisabled, dragDisabled, lockScreenRequested;
    private KeyguardManager.KeyguardLock keyguardLock; private AssetConfig assetConfig = null;
    private AppRegistry jsonStore=null;

	@Override
	public void onCreate() {
		super.onCreate();
		flagC = false;
        instance = this;
        counter = 0;
		// Parse needs the local datastore enabled before Parse.initialize, and AppStore's
		// fromLocalDatastore queries rely on it.
		Parse.enableLocalDatastore(getApplicationContext());
	}
	public void loadJsonData(){
		String assetJson = readAssetText();
		jsonStore= new AppRegistry(assetJson);
	}
	public String readAssetText(){
		// Lines are joined without newlines, so "[1," and "2]" become "[1,2]"; if opening or
		// reading fails, the result is "[]".
		String assets = "[]"; 					String assetName = AppRegistry.ASSET_FILE;
		AssetManager assetManager= getAssets();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(assetName)))) {
        	StringBuilder buffer = new StringBuilder();
        	String line; while ((line = reader.readLine()) != null){
        		buffer.append(line); }
        	assets= buffer.toString();
		} catch (Exception ex){ }
		return assets;
	}
	@Override
	public void onTerminate() { 
		super.onTerminate();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() { if (instance != null) { return instance; } else return null; }

	/**
	 * Built and loaded on the first call, then reused.
	 */
	public AssetConfig getAssetConfig() {
        if (assetConfig == null) {
            assetConfig = new AssetConfig(getAssets());
            assetConfig.load(); }
        return assetConfig; }
    /**
     * One lock is created per process and reused on later calls.
     */
    public KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        } return keyguardLock; }

    public LayoutData getParsedConfig(){
    	return jsonStore.getLayoutData();
    }
    public AppRegistry getJsonStore(){
    	return jsonStore;
    }
    public Map<String, Drawable> getIconMap(){
    	return jsonStore.icons;
    }
}
