/*
 * Runs the launcher's home screen. It measures the display into shared screen metrics, builds the
 * pager of app pages and the dock from the parsed layout configuration, and writes the layout back
 * as JSON when pages change or the activity pauses. Lifecycle callbacks hold most of the flow:
 * onCreate starts services, registers receivers and shows a fading loading overlay; onResume
 * applies the status bar, the wallpaper or camera backdrop and the saved page; onPause saves the
 * page and layout and releases the camera. Edit mode appends a spare last page that endEditMode
 * drops or keeps, and pages found empty lead to rebuildPages. Many fields are static, so the
 * pager, metrics, spare page and selected icon are shared with other classes and outlive one
 * activity instance.
 */
package pro.launcher8.slik.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.SettingsActivity;
import pro.launcher8.slik.common.AnimationPool;
import pro.launcher8.slik.common.BitmapUtil;
import pro.launcher8.slik.common.DrawableWrapper;
import pro.launcher8.slik.common.LauncherPagerAdapter;
import pro.launcher8.slik.common.ParseService;
import pro.launcher8.slik.common.RestartService;
import pro.launcher8.slik.common.StatusBar;
import pro.launcher8.slik.lock.IphoneLockscreenActivity;
import pro.launcher8.slik.lock.MainService;
import pro.launcher8.slik.model.AppGroup;
import pro.launcher8.slik.model.AppItem;
import pro.launcher8.slik.model.LayoutData;
import pro.launcher8.slik.model.ScreenMetrics;

@SuppressLint("NewApi")
public class Home extends android.support.v4.app.FragmentActivity {

	/**
	 * Returns the static metrics that configureMetrics sets in onCreate; before the first onCreate
	 * it is null.
	 */
	public static ScreenMetrics getMetrics() {
		return metrics;
	}

	/**
	 * Replaced on each reloadPages by the view found in the layout; dispatchKeyEvent, scrollPages
	 * and the folder-mode methods read it without a null check.
	 */
	public static CustomViewPager pager;
	public static RelativeLayout bigFolderContainer;

	/**
	 * Set at the end of onCreate; enterFolderMode and exitFolderMode find the page indicator
	 * through it.
	 */
	public static android.support.v4.app.FragmentActivity instance;
	private Camera camera;
	public DockLayout dock;
	/**
	 * These static counters live as long as the process; onCreate resets pendingCount to 0 each
	 * time the activity is created.
	 */
	public static int pendingCount = 0;
	public static int restoreCount = 0;

	/**
	 * Name of the wallpaper preference applied last; onRestoreInstanceState clears it.
	 */
	private static String lastWallpaper;

	/**
	 * Set by PackageChangeReceiver and cleared again in onCreate.
	 */
	public static boolean packageChanged;

	
	private FrameLayout cameraContainer;
	private CameraPreview cameraPreview;
	/**
	 * True only when the wallpaper preference is "transparent"; onResume then opens the camera and
	 * shows its preview as the backdrop.
	 */
	private boolean transparentWallpaper;
	private StatusBar statusBarController;
	private static com.viewpagerindicator.PageIndicator pageIndicator;
	public static ScreenMetrics metrics;
	/**
	 * The spare page that startEditMode appends. reuseScreen tells whether that same fragment may
	 * be added again; endEditMode clears it when the spare page kept icons, and rebuildPages sets
	 * currentScreen to null.
	 */
	public static AppFragment currentScreen;
	public static boolean reuseScreen;

	public FolderLayout shownFolder = null;

	public boolean dragEnabled = false;
	/**
	 * onPause reads this to choose how to leave edit mode when the screen turns off.
	 */
	public boolean folderOpen = false;
	public int folderCounter = 0;
	public IconLayout openedFolderIcon;

	public SharedPreferences prefs;


	/**
	 * Registered in registerReceivers and unregistered in onDestroy; the two calls must stay
	 * paired.
	 */
	private final BroadcastReceiver packageReceiver = new PackageChangeReceiver();

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication mApp = MyApplication.getInstance();
		mApp.home = this;

		// The "restored" flag is written by onSaveInstanceState, so a recreated activity hands
		// over to RestartService and finishes. finish() only schedules the end, so the setup below
		// still runs.
		if (savedInstanceState != null && savedInstanceState.getBoolean("restored", false)) {
			startService(new Intent(getApplicationContext(), RestartService.class));
			finish();
		}
		// isServiceRunning scans running services, so ParseService is started only when it is not
		// already running.
		if (!isServiceRunning(ParseService.class)) {
			startService(new Intent(getApplicationContext(),ParseService.class));

		}
		// The JSON must be loaded here because reloadPages, at the end of onCreate, builds pages
		// from the parsed configuration.
		MyApplication.getInstance().loadJsonData();
		
		// The ad SDK IDs come from the asset config; the second argument of getValue is the
		// fallback used when the key is missing.
		StartAppSDK.init(this, mApp.getAssetConfig().getValue("sa_dev_id", "YOUR_STARTAPP_DEV_ID"),
				 mApp.getAssetConfig().getValue("sa_app_id", "YOUR_STARTAPP_APP_ID"),false);

		// Metrics are filled here, before reloadPages builds the pages at the end of onCreate.
		configureMetrics();

		prefs = getSharedPreferences("launcher_prefs", MODE_PRIVATE);

		AnimationPool.getInstance();

		// These statics survive recreation of the activity within one process, so they are reset
		// here.
		pendingCount = 0;
		packageChanged = false;

		currentScreen = null;
		reuseScreen = true;
		mApp.counter = 0;


		//region lock
		if (prefs.getBoolean(getString(R.string.preferences_lock_enabled_key), true)) {
			// The lock preference defaults to true; when on, the system keyguard is disabled and
			// MainService is started.
			mApp.getKeyguardLock().disableKeyguard();
			startService(new Intent(this, MainService.class));
		}
		//endregion //lock

		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		setContentView(R.layout.home);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The loading overlay is inflated without a parent and added on top of the home layout, so
		// it covers the pages while they are built.
		final RelativeLayout transitionContainer = (RelativeLayout) inflater.inflate(R.layout.loading_screen, null);
		transitionContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) findViewById(R.id.parentcontainer)).addView(transitionContainer);
		
		final RelativeLayout innerLayout = (RelativeLayout) transitionContainer.findViewById(R.id.inner_layout);
		
		// fade out the loading screen, then remove it
		new CountDownTimer(4000, 100) {

		     // Each 100 ms tick lowers the background alpha by 5 from 200, so it reaches 0 after
		     // about 40 ticks of the 4 s run. Once alpha drops below 100 (at 95, the 21st tick)
		     // the inner layout's alpha also falls by 0.1 per tick.
		     int alpha=200;
		     float scale=1.0f;
		     public void onTick(long millisUntilFinished) {
		    	 alpha=alpha-5;
		    	 transitionContainer.getBackground().setAlpha(alpha);
		    	 if (alpha<100){
		    		 scale=scale-0.1f;
		    		 innerLayout.setAlpha(scale);
		    	 }
		  
		     
		     }

		     // After the 4 s the overlay is removed from the parent container.
		     public void onFinish() {
		         
		    	 ((ViewGroup) findViewById(R.id.parentcontainer)).removeView(transitionContainer);

		     }
		  }.start();

		bigFolderContainer = (RelativeLayout) findViewById(R.id.bigfoldercontainer);

		// Receivers are registered once here and unregistered in onDestroy.
		registerReceivers();
		initStatusBarController();

		// incarcare dock
		dock = (DockLayout) findViewById(R.id.faves_and_recents);

		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}


		// preview camera
		cameraContainer = (FrameLayout) findViewById(R.id.camSurface);

		// The analytics key comes from the asset config; sessions are opened and closed in onStart
		// and onStop.
		FlurryAgent.init(this,mApp.getAssetConfig().getValue("flurry_key", "YOUR_FLURRY_API_KEY"));
		instance = this;
		// Needs the dock found above. While the static pager is still null, reloadPages takes the
		// starting page from the currentPage preference.
		reloadPages();
	}



	/**
	 * Derives container, icon and cell sizes from the display and dimension resources. Example: a
	 * 1080x1920 screen with margin 16, dock 200, status bar 50 and indicator 30 gives a container
	 * height of 1920-280=1640, cell width (1080-32)/4=262 and cell height (1640-32)/4=402.
	 */
	private void configureMetrics() {
		ScreenMetrics m = new ScreenMetrics();
		Display disp = getWindowManager().getDefaultDisplay();
		int sdkVersion = Build.VERSION.SDK_INT;
		// Display.getSize exists from API 13. On older releases only the width is read, and the
		// height keeps whatever ScreenMetrics starts with.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point outSize = new Point();
			disp.getSize(outSize);
			m.setScreenWidth(outSize.x);
			m.setScreenHeight(outSize.y);
		} else {
			m.setScreenWidth(disp.getWidth());
		}
		float statusBarHeight = getResources().getDimension(R.dimen.status_bar_height);
		float dockHeight = getResources().getDimension(R.dimen.dock_height);
		float pagerIndicatorHeight = getResources().getDimension(R.dimen.indicator_height);

		// height taken by dock, status bar and indicator
		float availableContainerHeight = dockHeight + statusBarHeight + pagerIndicatorHeight;
		int launcherContainerMargin = (int) getResources().getDimension(R.dimen.launcher_container_margin);
		m.setContainerWidth(m.getScreenWidth());
		m.setContainerHeight((int) (m.getScreenHeight() - availableContainerHeight));

		int maxRows = 4;
		int maxColumns = 4;
		// With the example above, estimatedIconWidth is (1080-32)/4=262.
		int estimatedIconWidth = (int) ((m.getScreenWidth() - 2 * getResources().getDimension(R.dimen.launcher_container_margin)) / maxColumns);

		// With the example above, 1920-200-50-30-32=1608, so estimatedIconHeight is 1608/4=402.
		int containerHeightFor4 = (int) (m.getScreenHeight() - dockHeight - statusBarHeight - pagerIndicatorHeight - (2 * getResources().getDimension(R.dimen.launcher_container_margin)));
		int estimatedIconHeight = (int) (containerHeightFor4 / maxRows);
		
		// pick smallest footprint and use that
		int iconFootprint = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width), Math.min(estimatedIconWidth * .55, estimatedIconHeight * .55));

		// Icons are square, using the smallest of the icon-width resource and 55% of each
		// estimate. Example: min(180, 262*.55=144.1, 402*.55=221.1) gives 144.
		m.setIconWidth(iconFootprint);
		m.setIconHeight(iconFootprint);

		// set margin params
		m.setContainerMargin(launcherContainerMargin);
		// The grid is always 4x4 here, whatever maxRows and maxColumns hold.
		m.setCellWidth((m.getScreenWidth() - 2 * launcherContainerMargin) / 4);
		m.setCellHeight((m.getContainerHeight() - 2 * launcherContainerMargin) / 4);

		metrics = m;
	}

	/**
	 * Returns null when the camera cannot be opened; the 90 degree rotation shows the preview
	 * upright in portrait.
	 */
	public static Camera openCamera() {
		Camera c = null;
		try {
			c = Camera.open();

			// portrait
			c.setDisplayOrientation(90);
		} catch (Exception e) {
		}
		return c;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session that onStop closes.
		FlurryAgent.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// A new ACTION_MAIN intent reaches the activity when it is already on top, for example
		// when Home is pressed again; open panels such as the options menu are closed then.
		if (Intent.ACTION_MAIN.equals(action)) {
			getWindow().closeAllPanels();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate.
		unregisterReceiver(wallpaperReceiver);
		unregisterReceiver(packageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication mApp=MyApplication.getInstance();
		// When the application flags a lock screen request, the lock screen activity is started;
		// CLEAR_TOP reuses it if it is already in the task.
		if (mApp.lockScreenRequested){

			Intent intent = new Intent(this, IphoneLockscreenActivity.class);

			intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
				);
			startActivity(intent);
		}
		if (pager != null) {
			// Restores the page that onPause stored under "currentPage".
			pager.setCurrentItem(prefs.getInt("currentPage", 0));
		}


		// The status bar preference defaults to true: the window goes fullscreen and the app's own
		// status bar view takes the system bar's place. Its receivers are registered here and
		// unregistered in onPause.
		if (prefs.getBoolean(getString(R.string.preferences_launch_status_bar_enabled_key), true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
			statusBarController.registerReceivers();
			statusBarController.startUpdates();
			statusBarController.updateClock();					
				findViewById(R.id.status_bar_ct).getLayoutParams().height = (int) getResources().getDimension(R.dimen.status_bar_height);
				findViewById(R.id.status_bar_ct).setVisibility(View.VISIBLE);
			
				
			
		} else {
			// With the custom bar off, its height is set to 0 so the pages get that space, and the
			// system bar comes back.
			findViewById(R.id.status_bar_ct).setVisibility(View.INVISIBLE);
			findViewById(R.id.status_bar_ct).getLayoutParams().height = 0;

			getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// use custom wallpaper if one is set
		String wallpaperName = prefs.getString(getString(R.string.preferences_launch_wallpaper_key), getString(R.string.preferences_launch_wallpaper_default));

		// always reapply the wallpaper
		lastWallpaper=null;
		if (lastWallpaper == null || lastWallpaper != wallpaperName) {
			// The preference holds "custom" for the system wallpaper, "transparent" for the camera
			// backdrop, or the file name of a wallpaper under the assets' wallpapers folder.
			if (wallpaperName.equals("custom")) {
				transparentWallpaper = false;
				// user wants to use his own wallpaper
				Drawable d = peekWallpaper();
				// When peekWallpaper gives null, the system wallpaper is cleared and the bundled
				// main_bg is shown.
				if (d == null) {
					// no wallpaper could be read, clear it
					try {
						clearWallpaper();
					} catch (IOException e) {
						Log.e("Home", "Failed to clear wallpaper " + e);
					}
					getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				} else {
					getWindow().setBackgroundDrawable(new DrawableWrapper(d));
				}
			} else if (wallpaperName.equals("transparent")) {
				// preference is set to transparent wallpaper, use camera!
				transparentWallpaper = true;
			} else {

				// user has chosen one of the default wallpapers
				transparentWallpaper = false;
				try {
					Display display = getWindowManager().getDefaultDisplay(); 
					// The longer display side is passed as width and the shorter as height, e.g.
					// 1920 and 1080 for a 1080x1920 display.
					int width = Math.max(display.getWidth(), display.getHeight());
					int height = Math.min(display.getWidth(), display.getHeight());
					Bitmap bm = BitmapUtil.decodeStream(width, height, getAssets().open("wallpapers/" + wallpaperName), null);
					getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
				} catch (Exception e) {
					// Any failure reading or decoding the asset falls back to main_bg.
					getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
				}
			}
			lastWallpaper = wallpaperName;
		}

		if (camera == null && transparentWallpaper) {
			camera = openCamera();
			// A busy or refused camera gives null: no preview then, and the next resume tries again.
			if (camera != null) {
				cameraPreview = new CameraPreview(this, camera);
				cameraContainer.addView(cameraPreview);
			}
		}

		// Called on every resume; scheduleUpdateCheck itself skips most calls.
		scheduleUpdateCheck();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication mApp=MyApplication.getInstance();
		if (pager != null) {
			// commit writes synchronously, so the page is stored before the activity can be
			// stopped.
			prefs.edit().putInt("currentPage", pager.getCurrentItem()).commit();
		}

		if (statusBarController != null) {
			statusBarController.unregisterReceivers();
		}

		// no more camera
		PowerManager powMgr = (PowerManager) getSystemService(POWER_SERVICE);
		// Read before the camera is released; a pause caused by the screen turning off also leaves
		// edit mode below.
		boolean isScreenOn = powMgr.isScreenOn();
		// The camera is released on every pause and its preview view removed, so onResume must
		// open a new one.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			if (cameraPreview != null) {
				cameraContainer.removeView(cameraPreview);
			}
		}

		if (pager != null && mApp.homePagerAdapter != null) {

			if (!isScreenOn) {
				// it will close if is open
				
				if (!folderOpen) // daca nu ai deschis un folder
				{
					endEditMode(false);
				} else {
					// In edit mode an open folder on the current page is closed first, then edit
					// mode ends; without edit mode only endEditMode runs, which does nothing then.
					if (mApp.editMode) {

						LauncherPagerAdapter adapter = MyApplication.getInstance().homePagerAdapter;

						AppFragment af = adapter.pages.get(pager.getCurrentItem());

						if (af.folderOpen) {
							af.closeFolder(false);
						}
						endEditMode(false);

					} else

					{
						endEditMode(false);

					}
				}

			}

			// The layout is saved on every pause where the pager and its adapter exist.
			saveLayout();
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lastWallpaper = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to detect a recreated activity.
		outState.putBoolean("restored", true);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data URI; without this scheme the filter would match
		// none of them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}



	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		int action = event.getAction();

		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				LauncherPagerAdapter adapter = MyApplication.getInstance().homePagerAdapter;
				// The fragment of the page now shown; Back closes its folder if open, otherwise
				// ends edit mode.
				AppFragment af = adapter.pages.get(pager.getCurrentItem());
				if (af.folderOpen) {
					af.closeFolder(false);
				} else {
					endEditMode(false);
				}

				// Back and Home presses are consumed on both down and up, so these keys never
				// reach super.dispatchKeyEvent or onBackPressed.
				return true;
			case KeyEvent.KEYCODE_HOME:
				
				return true;
				

			}
	} else if (action == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_BACK:
				if (!event.isCanceled()) {

				}
				return true;
			case KeyEvent.KEYCODE_HOME:
				if (!event.isCanceled()) {

				}
				return true;

			}
	}
		return super.dispatchKeyEvent(event);
		
	}

	/**
	 * Turns on edit mode and appends a spare page at the end so icons can be dragged onto a new
	 * page. A new fragment is built when there is no spare page yet or the last one was kept;
	 * otherwise the same fragment is added again.
	 */
	public void startEditMode(IconLayout icon, boolean gallery) {
        MyApplication mApp = MyApplication.getInstance();

        mApp.editMode = true;

        if (currentScreen == null || !reuseScreen) {

            currentScreen = new AppFragment();
            currentScreen.pageIndex = mApp.homePagerAdapter.getCount();
            mApp.homePagerAdapter.addItem(currentScreen);
            // The spare page takes its size from page 0, so at least one page must exist.
            currentScreen.fragmentWidth = ((AppFragment) mApp.homePagerAdapter.getItem(0)).fragmentWidth;
            currentScreen.fragmentHeight = ((AppFragment) mApp.homePagerAdapter.getItem(0)).fragmentHeight;
            reuseScreen = true;
        } else {

            mApp.homePagerAdapter.addItem(currentScreen);
        }
        pageIndicator.notifyDataSetChanged();




        // Every page updates its icons for edit mode before the dock refreshes the given icon.
        for (int i = 0; i < mApp.homePagerAdapter.getCount(); i++) {

            mApp.homePagerAdapter.pages.get(i).updateIconVisibility();
        }
        dock.refreshIcon(icon);
    }

	/**
	 * Does nothing unless edit mode is on. A last page whose container holds exactly two child
	 * views is removed as the unused spare page; otherwise reuseScreen is cleared so the next edit
	 * mode builds a new spare page.
	 */
	public void endEditMode(boolean gallery) {
		MyApplication mApp = MyApplication.getInstance();
		if (mApp.editMode) {
			mApp.editMode = false;

			if (mApp.homePagerAdapter.pages.get(mApp.homePagerAdapter.getCount() - 1).container.getChildCount() == 2){
				mApp.homePagerAdapter.removeItem(mApp.homePagerAdapter.getCount() - 1);
				pageIndicator.notifyDataSetChanged();
			}

				else {
				reuseScreen = false;
			}

			MyApplication.getInstance().editMode = false;
			boolean reload = false;

			for (int i = 0; i < mApp.homePagerAdapter.getCount(); i++) {

				mApp.homePagerAdapter.pages.get(i).refreshIcons();

				try {
					// A page with exactly two child views is treated as empty: each later page's
					// index drops by one, along with the page stored in each of its items.
					// Example: with pages 0, 1 and 2 where page 1 is empty, page 2 becomes index
					// 1.
					if (mApp.homePagerAdapter.pages.get(i).container.getChildCount() == 2) {

						// shift the page index of all following pages
						for (int j = i + 1; j < mApp.homePagerAdapter.getCount(); j++) {
							mApp.homePagerAdapter.pages.get(j).pageIndex = mApp.homePagerAdapter.pages.get(j).pageIndex - 1;

							for (int k = 0; k < mApp.homePagerAdapter.pages.get(j).icons.size(); k++) {
								mApp.homePagerAdapter.pages.get(j).icons.get(k).item.page = mApp.homePagerAdapter.pages.get(j).pageIndex;
							}
						}
						reload = true;
					}

				} catch (Exception e) {

				}

			}

			if (reload) {
				// Any empty page found leads to a save and a full rebuild, which drops pages
				// without items.
				rebuildPages();
			}

			dock.showIcons();
			// The pooled animations are released once edit mode has ended.
			AnimationPool.getInstance().releaseAll();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 3 to 7 are matched in onOptionsItemSelected; only the settings item shows as an
		// action with the arrow view.
		MenuItem settings = menu.add(Menu.NONE, 3, Menu.NONE, R.string.launchersettings);
		MenuItem sysSettings = menu.add(Menu.NONE, 4, Menu.NONE, R.string.systemsettings);
		// Item 4 has no case below, so super returns false and the platform starts its settings
		// intent.
		sysSettings.setIntent(new Intent(Settings.ACTION_SETTINGS));	
		
		menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.preferences_more_apps_title));
		menu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.preferences_rate_title));
		menu.add(Menu.NONE, 7, Menu.NONE, getString(R.string.preferences_feedback_title));
		settings.setActionView(R.layout.pref_arrow);
		settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MyApplication mApp=MyApplication.getInstance();
		switch (item.getItemId()) {
		case 2:
			Intent chooseWallpaper = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "pick wall");
			startActivity(chooseWallpaper);
			return true;
		case 3:
			startActivity(new Intent(this, SettingsActivity.class));

			return true;
		case 5:
			// Performs a click on the static icon layout held by AppIconView.
			AppIconView.iconLayout.performClick();
			return true;
		
			
		case 6:
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			final String appPackageName = getApplicationContext().getPackageName();
			try {
				// The market: URI opens the store app; when no activity handles it, the web URL
				// from resources is used with the same id.
				intent.setData(Uri.parse("market://details?id=" + appPackageName));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				intent.setData(Uri.parse(getString(R.string.playstore_url) + "?id=" + appPackageName));
				startActivity(intent);
			}
			return true;
		case 7:
			// Send an email
			Intent feedbackIntent = new Intent(Intent.ACTION_VIEW);
			// Address and subject are URI-encoded and built from asset config values, with
			// fallbacks when keys are missing.
			final String uriString = "mailto:" + Uri.encode(mApp.getAssetConfig().getValue("support_email", "support@example.com"))
					+ "?subject=" + Uri.encode("Feedback " + mApp.getAssetConfig().getValue("title", "app title"));
			feedbackIntent.setData(Uri.parse(uriString));
			startActivity(feedbackIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initStatusBarController() {
		statusBarController = new StatusBar(this);
	}

	/** The layout saved, then the pages built again from it: pages left empty are dropped. */
	public void rebuildPages() {
		// Saving first matters: clearItems empties the adapter, and reloadPages rebuilds only from
		// the parsed configuration that saveLayout has just replaced.
		saveLayout();
		currentScreen = null;
		MyApplication.getInstance().homePagerAdapter.clearItems();
		reloadPages();
	}

	public void reloadPages() {
		dock.reload();
		MyApplication mApp=MyApplication.getInstance();
		// Keeps the page shown now when a pager already exists, otherwise the stored page, and
		// restores it once the new adapter is filled.
		int saved = (pager == null) ? prefs.getInt("currentPage", 0) : pager.getCurrentItem();
		pager = (CustomViewPager) findViewById(R.id.all_apps);
		// A limit of 100 keeps up to 100 pages on each side alive, so pages are not rebuilt while
		// swiping.
		pager.setOffscreenPageLimit(100);

		mApp.homePagerAdapter = new LauncherPagerAdapter(this, pager, pageIndicator);

		// parsed it > create fragments for it

		for (int i = 0; i < MyApplication.getInstance().getParsedConfig().pages.size(); i++) {

			AppGroup group = MyApplication.getInstance().getParsedConfig().pages.get(i);

			// Each configured page gets a fragment at the same index, and its items are queued
			// through addPending.
			AppFragment appFragmentPage = mApp.homePagerAdapter.getOrCreateItem(i);

			for (int j = 0; j < group.items.size(); j++) {
				appFragmentPage.addPending(group.items.get(j));
			}
			
		}


		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);
		pager.setCurrentItem(saved);

	}

	// Receive system notifications that the wallpaper has changed.
	private class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// apply user wallpaper
			String wallpaperName = prefs.getString(getString(R.string.preferences_launch_wallpaper_key),
					getString(R.string.preferences_launch_wallpaper_default));
			// Only the "custom" setting follows system wallpaper changes; other settings keep
			// their own background.
			if (wallpaperName.equals("custom")) {
				// user wants to use wallpaper
				Drawable d = getWallpaper();
				getWindow().setBackgroundDrawable(new DrawableWrapper(d));
			}
		}

	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
	

	}

	public void scrollPages(int i) {
		MyApplication mApp=MyApplication.getInstance();
		// Moves by i pages only when the target index exists. Example: with 3 pages on page 2, i=1
		// gives 3, which is not below 3, so nothing moves.
		if ((pager.getCurrentItem()+i)>=0 && (pager.getCurrentItem()+i)<mApp.homePagerAdapter.getCount()) {
			pager.setCurrentItem(pager.getCurrentItem() + i, true);
		}

	}


	// an open folder: the pages hold still and the dock goes
	public void enterFolderMode() {
		// While a folder is open, paging is off, the dock slides out, its icons cannot be dragged
		// and the indicator is hidden; exitFolderMode undoes each of these.
		pager.pagingEnabled = false;
		animateDock(0, 1f);
		dock.setCanDragIcons(false);
		instance.findViewById(R.id.indicator).setVisibility(View.GONE);

	}
	public void exitFolderMode() {

		pager.pagingEnabled = true;
		animateDock(1f, 0);
		dock.setCanDragIcons(true);
		instance.findViewById(R.id.indicator).setVisibility(View.VISIBLE);

	}
	public void animateDock(float fromY, float toY) {
		dock.setVisibility(View.VISIBLE);
		AnimationSet fadeOutAnimation = new AnimationSet(false); // animation set
		// The Y values are fractions of the dock's own height: 0 to 1 slides it down by its full
		// height, 1 to 0 brings it back. fillAfter keeps the end position after 200 ms.
		TranslateAnimation fadeOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.addAnimation(fadeOut);

		fadeOutAnimation.setFillAfter(true);
		dock.startAnimation(fadeOutAnimation);
	}
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the full class name against every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Static, so the selection is shared by every Home instance.
	 */
	private static IconLayout selectedIcon = null;

	public IconLayout getSelectedIcon() {
		return selectedIcon;
	}
	public void setSelectedIcon(IconLayout ic) {
		selectedIcon = ic;
	}
	/**
	 * Builds a LayoutData from the live pages and dock and, if it holds a usable first page,
	 * replaces the parsed configuration with it and writes it to the layout JSON file.
	 */
	public void saveLayout() {


		
		LayoutData ld = new LayoutData();
		try {
			int inc = 0;
			for (int i = 0; i < MyApplication.getInstance().homePagerAdapter.getCount(); i++) {
				AppGroup group = new AppGroup();
				ArrayList<AppItem> aif = new ArrayList<AppItem>();

				for (int j = 0; j < MyApplication.getInstance().homePagerAdapter.getItems().get(i).icons.size(); j++) {
					// salveaza subgrupele Intai. daca avem foldere:
					if (MyApplication.getInstance().homePagerAdapter.getItems().get(i).icons.get(j).isFolder()) {

						// daca are foldere bagam in ele
						MyApplication.getInstance().homePagerAdapter.getItems().get(i).icons.get(j).item.groups.clear();

						ViewGroup iconContainer = (ViewGroup) MyApplication.getInstance().homePagerAdapter.getItems().get(i).icons.get(j)
								.findViewById(R.id.icon_container);
						// The first child of a folder icon's container is taken to be its
						// FolderLayout.
						FolderLayout fl=(FolderLayout) iconContainer.getChildAt(0);
						for (int k = 0; k < fl.pagerAdapter.getCount(); k++) {
							// Empty folder pages are skipped, so they are not saved as groups.
							if (fl.pagerAdapter.pages.get(k).icons.size() != 0) {
								AppGroup folderGroup = new AppGroup();
								MyApplication.getInstance().homePagerAdapter.getItems().get(i).icons.get(j).item.groups.add(folderGroup);
								for (int l = 0; l < fl.pagerAdapter.pages.get(k).icons.size(); l++) {
										folderGroup.items.add(fl.pagerAdapter.pages.get(k).icons.get(l).item);
								}
							}
						}

					}

					aif.add(MyApplication.getInstance().homePagerAdapter.getItems().get(i).icons.get(j).item);
				}

				group.items = aif;
				// Only pages with items are kept, and inc numbers just the kept ones. Example:
				// pages holding 5, 0 and 3 items are saved with indexes 0 and 1.
				group.index = inc;

				if (group.items.size() > 0) {
					ld.pages.add(group);
					inc++;
				}

			}

			AppGroup group = new AppGroup();
			ArrayList<AppItem> aif = new ArrayList<AppItem>();
			// The dock is saved as a single group of its items in order.
			for (int i = 0; i < dock.getApplications().size(); i++) {
				aif.add(dock.getApplications().get(i).item);
			}
			group.items = aif;
			ld.dockGroups.add(group);

		} catch (Exception e) {
			// Any failure while collecting leaves both the parsed configuration and the file
			// unchanged.
			return;
		}
		
		// The layout is written only when the first saved page has at least one item; otherwise
		// the configuration and file stay as they were.
		if (ld.pages != null && ld.pages.size() != 0 && ld.pages.get(0).items != null && ld.pages.get(0).items.size() >= 1) {

			MyApplication.getInstance().getParsedConfig().dockGroups.clear();
			MyApplication.getInstance().getParsedConfig().pages.clear();

			MyApplication.getInstance().getParsedConfig().pages.addAll(ld.pages);
			MyApplication.getInstance().getParsedConfig().dockGroups.add(ld.dockGroups.get(0));

			// The whole parsed configuration, with the new pages and dock group, is serialized and
			// written to the layout file.
			MyApplication.getInstance().getJsonStore().write(MyApplication.getInstance().getJsonStore().layoutFile, MyApplication.getInstance().getParsedConfig().toJson());

		}
	}
	private class PackageChangeReceiver extends BroadcastReceiver {

		public PackageChangeReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The JSON store is reloaded 1.5 s after the broadcast; the Handler is created on the
			// receiving thread, which for a receiver registered this way is the main thread.
			packageChanged = true;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// reload the json data

					MyApplication.getInstance().getJsonStore().reload(true);

				}
			}, 1500);

		}
	}
	public void checkNewVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String readLine = "";
	            URL url=null;
				
				// Runs on its own thread. The URL of a text file comes from the asset config; a
				// URL that does not parse ends the check.
				String sLink = MyApplication.getInstance().getAssetConfig().getValue("newpackage", "http://updates.example/newpackage.txt");
	                try {
	                    url = new URL(sLink);
	                } catch (Exception e) {

	                    return;
	                }

	                BufferedReader in = null;
					try {
						in = new BufferedReader(new InputStreamReader(url.openStream()));

					} catch (IOException e) {

						e.printStackTrace();
					}

	                StringBuilder sb = new StringBuilder();
	                // When the stream could not be opened, in stays null and the stored link is
	                // used instead.
	                if (in != null)
	                    try {
	                        while ((readLine = in.readLine()) != null) {
	                            sb.append(readLine + "\n");
	                        }
	                    } catch (IOException e) {

	                        e.printStackTrace();
	                        try { in.close(); } catch (IOException closing) { }
	                        in = null;
	                    }

				
				// in stays non-null only when opening, reading and closing all succeeded, so it
				// marks a good read below.
				if (in != null) {

					try {
						in.close();

					} catch (IOException e) {

						e.printStackTrace();
						in = null;
					}
				}
				// Content longer than 5 characters is trimmed and stored as "pushlink"; otherwise
				// the stored value is used, and "null" when nothing is stored.
				if (in != null && sb != null && sb.length() > 5) {

					readLine = sb.toString().trim();
					prefs.edit().putString("pushlink", readLine).commit();

				} else
				{

					readLine = prefs.getString("pushlink", "null");
				}

				// A link that does not parse as a URL ends the check without a dialog.
				if (!readLine.equals("null")) {


					 url = null;
					try {
						url = new URL(readLine);
					} catch (Exception e) {

						return;
					}
					final String dialogLink=readLine;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Dialogs must be built on the UI thread, hence runOnUiThread. The
							// dialog cannot be cancelled; Install opens the link and the negative
							// button only closes it.
							Dialog dialog = new AlertDialog.Builder(Home.this)
									.setTitle("NEW VERSION")

									.setMessage("A new version of the app is available on Playstore.\nPlease install the updated version!")
									.setPositiveButton("Install", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {



											Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(dialogLink));
											startActivity(intent);
										}
									})
									.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).setIcon(R.drawable.ic_launcher)
									.setCancelable(false).create();
							dialog.show();
							TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);

							// The title view is looked up by its platform id name and may be null,
							// hence the check.
							final TextView title = (TextView) dialog.findViewById(Home.this.getResources().getIdentifier("alertTitle", "id", "android"));
							if (title != null) {
								title.setGravity(Gravity.CENTER);
							}
						}
					});

				}
			}
		}).start();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	/**
	 * Starts at -3 and rises by one on every onResume; a check runs when the count is a multiple
	 * of 5.
	 */
	int refreshTicks = -3;

	public void scheduleUpdateCheck() {
		refreshTicks++;
		// Java's remainder keeps the sign, so -2, -1 and 1 to 4 skip. Example: resumes 1 to 3 give
		// -2, -1 and 0, so the third resume checks, then the eighth, thirteenth and so on.
		if (refreshTicks % 5 != 0)
			return;
		if (!isNetworkAvailable()) {

			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					
					// Requests this package's store details page on a background thread with 100 s
					// timeouts.
					String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
					URL object = null;
					object = new URL(url);
					HttpURLConnection con = (HttpURLConnection) object.openConnection();
					con.setReadTimeout(100000);
					con.setConnectTimeout(100000);
					con.connect();
					// app page no longer found on the Play Store
					if (con.getResponseCode() == 404) {

						// checkNewVersion starts its own thread, so this one goes on to
						// disconnect.
						checkNewVersion();

					}
					con.disconnect();

				} catch (Exception e) {

					Log.d("push", "exception" + e.toString());
				}
			}
		}).start();
	}
	
	
}
