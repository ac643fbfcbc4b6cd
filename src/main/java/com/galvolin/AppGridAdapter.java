/*
 * Fills a grid with Parse records: each cell shows the record's "icon" file through Glide, with
 * its "title" text below, and a tap opens the record's "link" as a view intent. The constructor
 * scales one placeholder bitmap from a resource to a size derived from the screen width. It keeps
 * the placeholder in a static field, so each new instance replaces the one older adapters use.
 * Cells are recycled, with a ViewHolder stored in the view's tag, and records arrive through
 * inherited ArrayAdapter methods such as addAll.
 */
package com.galvolin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.Home;

public class AppGridAdapter extends ArrayAdapter{
	
	LayoutInflater inflater; Context context;
	public static BitmapDrawable placeholder;

	/**
	 * The cast makes any argument that is not a ParseObject throw ClassCastException; findPosition
	 * uses ArrayAdapter's lookup, which gives -1 for an absent record.
	 */
	@Override public int getPosition(Object app) { return findPosition((ParseObject) app); }
	public int findPosition(ParseObject app) { return super.getPosition(app); }

	public AppGridAdapter(Context context, LayoutInflater inflater){ super (context,0); 
		this.inflater = inflater; this.context = context;
		// The placeholder side is 18.5% of the screen width. For example 1080 gives
		// 199.8, truncated to 199 px.
		int px = (int) ( Home.metrics.getScreenWidth() * 0.185f );
		final Bitmap bitmap = Bitmap.createScaledBitmap (BitmapFactory.decodeResource( context.getResources(), R.drawable.placeholder ), px,px, true);
        placeholder = new BitmapDrawable( context.getResources(), bitmap);
	}
	/**
	 * A recycled convertView already carries its ViewHolder in the tag, so only a fresh inflate
	 * pays for the findViewById lookups.
	 */
	@Override public View getView(final int position, View convertView, ViewGroup parent) { ViewHolder viewHolder;
		ViewGroup rowView = (ViewGroup)convertView;
		if (rowView == null) {
			rowView = (ViewGroup) inflater.inflate(R.layout.mobile, null);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.grid_item_image);
			viewHolder.label = (TextView) rowView.findViewById(R.id.grid_item_label);
			rowView.setTag(viewHolder);
		} else { viewHolder = (ViewHolder) rowView.getTag(); }
		try { 
			// The placeholder shows until Glide has decoded the icon bytes, and stays for an entry
			// without an icon file.
			ParseFile iconFile = ((ParseObject) getItem(position)).getParseFile ("icon");
			Glide.with(context).load (iconFile == null ? null : iconFile.getData()).placeholder(placeholder).into(viewHolder.icon);
		} catch (ParseException e) { e.printStackTrace(); } 
		viewHolder.label.setText(((ParseObject) getItem(position)).getString("title"));
		// The listener is replaced on every bind and reads the record by position when clicked. A
		// missing link or no activity to handle it is only logged under "click".
		rowView.setOnClickListener ( 
			new View.OnClickListener() { @Override public void onClick(View v) { 
				final String link = ((ParseObject) getItem(position)).getString("link");
				// The context may be an application context, as AppStore passes, and starting an
				// activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
				try{ Intent i = new Intent (Intent.ACTION_VIEW); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setData ( Uri.parse( link ) );  
					context.startActivity (i);
				} catch (Exception e) { Log.d ("click", e.toString()); } }
		});
		return rowView;
    }
	@Override public int getCount() {
		return super.getCount(); 
	}
	public static class ViewHolder{ ImageView icon; TextView label; } 
}
