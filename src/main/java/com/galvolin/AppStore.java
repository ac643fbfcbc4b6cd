/*
 * Shows a store screen with an auto-sliding banner pager, an app grid, a market search box and
 * navigation buttons. Both lists load in the background from Parse's local datastore. Banners are
 * filtered by a stored country code and sorted by "order", and the grid's class name is read from
 * prefs. The slide show is a chain: slideRunnable moves the pager, and each page change reposts it
 * five seconds later. onPause drops the banner adapter and onResume rebuilds it.
 */
package com.galvolin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.viewpagerindicator.CustomViewPager;

import java.util.List;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.Home;

public class AppStore extends Activity{

	Handler handler;
	CustomViewPager viewPager;
	Runnable slideRunnable;
	BannerPagerAdapter adapter;
	/**
	 * bannerCount stays 0 until a banners query returns; currentPage mirrors the pager's page, and
	 * reversing holds the slide direction.
	 */
	int bannerCount,currentPage=0;
	boolean reversing=false;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.app_store);
		try { Parse.initialize (this, MyApplication.getInstance().getAssetConfig().getValue("parse_app_id", "YOUR_PARSE_APP_ID"), 
		MyApplication.getInstance().getAssetConfig().getValue("parse_client_id", "YOUR_PARSE_CLIENT_KEY"));
		} catch (IllegalStateException alreadyInitialized) { } // ParseService set Parse up for this process
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {ViewGroup storeInfo=(ViewGroup)findViewById(R.id.store_info); storeInfo.setAlpha(0); storeInfo.animate().alpha(1).setDuration(2000);}
		handler = new Handler();
		// auto-slides the banners forth and back between the first and the last page
		slideRunnable = new Runnable() { @Override public void run(){
			// With 3 banners the pages run 0,1,2,1,0,1,… At the last page the step goes back one
			// and sets reversing, and at page 0 it goes forward one and clears it.
			if (!reversing) { if (currentPage<bannerCount-1) { currentPage++; } else { currentPage--; reversing=true;} }
			else { if (currentPage>0) { currentPage--; } else { currentPage++; reversing=false; } }
			// Nothing here reposts the runnable; the next step comes only from onPageSelected, so
			// the chain continues only while this call changes the page.
			viewPager.setCurrentItem(currentPage,true);
		}};
		ImageView playstore = (ImageView) findViewById(R.id.playstoreBtn);
		playstore.setOnClickListener
		( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent launchIntent = (getPackageManager()).getLaunchIntentForPackage("com.android.vending");
				// Without an installed, enabled store app there is nothing to start.
				if (launchIntent != null) { startActivity(launchIntent); }
			}
		});
		ImageView searchButton = (ImageView) findViewById(R.id.searchStoreBtn);
		final EditText searchEdit = (EditText) findViewById(R.id.searchStoreEdit); 
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty text only shows a toast; returning false leaves the editor action to its
				// default handling.
				if (!searchEdit.getText().toString().equals("")){
					Intent i = new Intent(Intent.ACTION_VIEW); 
					// Uri.encode escapes the query, so "photo editor" is sent as photo%20editor.
					i.setData(Uri.parse("market://search?q=" + Uri.encode(searchEdit.getText().toString()) + "&c=apps")); 
					startActivity(i);
					searchEdit.setText("");
				}
				else { Toast.makeText(AppStore.this, "No text for search", Toast.LENGTH_LONG).show(); }
		        return false;
		    }
		});
		searchButton.setOnClickListener
		( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!searchEdit.getText().toString().equals("")){
					Intent i = new Intent(Intent.ACTION_VIEW); 
					i.setData(Uri.parse("market://search?q=" + Uri.encode(searchEdit.getText().toString()) + "&c=apps")); 
					startActivity(i);
					searchEdit.setText("");
				}
				else { Toast.makeText(AppStore.this, "No text for search", Toast.LENGTH_LONG).show(); }
			}
		});
		ImageView backBtn = (ImageView) findViewById(R.id.backStoreBtn);
		backBtn.setOnClickListener
		( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts Home as a new activity rather than finishing this one.
				Intent i = new Intent(AppStore.this,Home.class);
				startActivity(i);
			}
		});
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener
		( new ViewPager.OnPageChangeListener(){
			// Swipes by the user also land here; removing the pending step before posting keeps
			// exactly one step queued and restarts the five-second wait.
			@Override public void onPageSelected(int pageNumber) { currentPage=pageNumber;
				handler.removeCallbacks(slideRunnable);
				handler.postDelayed(slideRunnable, 5000);
			}
			@Override public void onPageScrollStateChanged(int arg0) { }
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
		});
		ParseQuery<ParseObject> bannersQuery = new ParseQuery<ParseObject>("Banners");
		bannersQuery.fromLocalDatastore();
		// whereContains matches a substring of country_code, with "all" as the stored default.
		bannersQuery.whereContains("country_code", MyApplication.getInstance().home.prefs.getString("countryCodeBanners", "all"));
	    bannersQuery.addAscendingOrder("order");
	    bannersQuery.findInBackground
	    ( new FindCallback<ParseObject>(){ @Override public void done(List<ParseObject> banners, ParseException error) {
	    	if (error == null) { 
	    		adapter = new BannerPagerAdapter(AppStore.this,banners);
	    		bannerCount = adapter.getCount();
	    		viewPager.setAdapter (adapter);
	    	}
	    }});
	    // Keeps up to 15 pages on each side alive, so banner images are not reloaded as the slides
	    // pass.
	    viewPager.setOffscreenPageLimit(15); viewPager.setScrollDurationFactor(5);
	    GridView gridview = (GridView) findViewById(R.id.gridview);
	    final AppGridAdapter gridAdapter = new AppGridAdapter(this.getApplicationContext(), getLayoutInflater());
	    gridview.setAdapter(gridAdapter);
	    String queryName = MyApplication.getInstance().home.prefs.getString("queryAppstoreString", "AppStore");
	    ParseQuery<ParseObject> gridQuery = new ParseQuery<ParseObject>(queryName);
		gridQuery.fromLocalDatastore();
	    gridQuery.addAscendingOrder("order");
	    gridQuery.findInBackground
	    ( new FindCallback<ParseObject>(){ @Override public void done(List<ParseObject> apps, ParseException error) {
	    	// addAll on the adapter notifies the grid, which then builds its cells.
	    	if (error == null) { gridAdapter.addAll(apps); }
	    }});
	    // The first step is posted whether or not the banners have arrived yet.
	    handler.postDelayed (slideRunnable, 5000);
	}
	
	@Override
	public void onResume() { super.onResume();
		// onPause drops the adapter, so coming back reloads the banners and restarts the slides: a
		// step that fired while paused found no pages and scheduled none. On first launch this runs
		// while the onCreate query may still be pending, so the query can run twice.
		if (adapter==null) {
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Banners");
			query.fromLocalDatastore();
			query.whereContains("country_code", MyApplication.getInstance().home.prefs.getString("countryCodeBanners", "all"));
		    query.addAscendingOrder("order");
		    query.findInBackground
		    ( new FindCallback<ParseObject>(){ @Override public void done(List<ParseObject> banners, ParseException error) {
		    	if (error == null) { 
		    		adapter = new BannerPagerAdapter(AppStore.this,banners);
		    		bannerCount = adapter.getCount();
		    		viewPager.setAdapter (adapter);
		    		// Clears any step still pending before starting a fresh five-second wait, so
		    		// the rebuilt pager has one chain.
		    		handler.removeCallbacks(slideRunnable);
		    		handler.postDelayed(slideRunnable, 5000);
		    	}
		    }});
		}
	}

	@Override
	protected void onPause() { 
		// Clearing the shared list and notifying removes the pages; nulling the adapter is what
		// tells onResume to query again.
		if (adapter!=null) { adapter.items.clear(); adapter.notifyDataSetChanged(); adapter=null; }
		super.onPause();
	}
	@Override
	public void onStop() { super.onStop(); 
	}
}
