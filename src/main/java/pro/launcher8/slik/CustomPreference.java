/*
 * Preference whose row is white and flashes grey for 222 ms when clicked, with the reset posted on
 * a Handler. The Handler and rootView are created in onCreateView, so onClick needs the row view
 * to exist first.
 */
package pro.launcher8.slik;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomPreference extends Preference {
	
	View rootView; Handler handler;
	
    public CustomPreference(Context context) {
        super(context);
        init(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) { 
    	super(context, attrs);
    	init(context);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
    }
    
	@Override protected View onCreateView(ViewGroup parent) {
		ViewGroup viewGroup = (ViewGroup)super.onCreateView(parent);
		viewGroup.setBackgroundColor(Color.rgb(255, 255, 255));
		handler = new Handler();
		rootView = viewGroup;
		return viewGroup;
	}
	@Override protected void onClick() {
		// The grey is applied before super.onClick runs the click handling, and the delayed
		// runnable restores white afterward.
		rootView.setBackgroundColor(Color.rgb(218, 218, 218));
		super.onClick();
		handler.postDelayed (new Runnable(){ @Override public void run(){
			rootView.setBackgroundColor(Color.rgb(255, 255, 255)); }},222
		);
	}

}
