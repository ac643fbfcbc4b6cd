/*
 * Pager adapter with one page per Parse banner record in the list given at construction. The list
 * is kept in a public field, which AppStore clears on pause. Each page inflates image_item, loads
 * the record's "banner" file through Glide and opens "link" on a tap; the page object is the View
 * itself, matched by identity.
 */
package com.galvolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

import pro.launcher8.slik.R;

public class BannerPagerAdapter extends PagerAdapter {

	Context context; public List<ParseObject> items;

	public BannerPagerAdapter (Context context, List<ParseObject> items){ super();
		this.context = context; this.items = items;
	}
	@Override public void destroyItem(ViewGroup container, int position, Object object){
		((ViewPager)container).removeView((View) object);
	}
	@Override public Object instantiateItem(ViewGroup container, final int position){
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view= inflater.inflate (R.layout.image_item, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setOnClickListener(
				new View.OnClickListener(){ @Override public void onClick(View v) {
					// The link is read when clicked, using the captured position, and any failure,
					// such as an emptied list or a missing link, is swallowed.
					try { String link = items.get(position).getString("link");
						Intent i = new Intent(Intent.ACTION_VIEW); i.setData( Uri.parse(link) );
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} catch (Exception e) { }
				}}
		);
		// A record with no banner file leaves its page's image empty.
		try { if (items.get(position).getParseFile("banner") != null) { 
			Glide.with(context).load(items.get(position).getParseFile("banner").getData()).into(imageView);
		}
		} catch (ParseException e) { e.printStackTrace(); }
		((ViewPager)container).addView(view);
		return view;
	}
	@Override public int getCount() {
		return items.size(); 
	}
	@Override public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
}
