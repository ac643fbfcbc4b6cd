/*
 * List preference whose row is white, turns grey while its dialog is open and returns to white on
 * dismiss. rootView is set only in onCreateView, so onClick and onDismiss need the row view to
 * exist first.
 */
package pro.launcher8.slik;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomListPreference extends ListPreference {

	View rootView;
	
    public CustomListPreference(Context context) {
        super(context);
        init(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) { 
    	super(context, attrs);
    	init(context);
    }
	
    
    private void init(Context context) {
    }
    
	@Override protected View onCreateView(ViewGroup parent) {
		ViewGroup viewGroup = (ViewGroup)super.onCreateView(parent);
		viewGroup.setBackgroundColor(Color.rgb(255, 255, 255));
		rootView = viewGroup;
		return viewGroup;
	}
	@Override protected void onClick() {
		super.onClick();
		rootView.setBackgroundColor(Color.rgb(218, 218, 218));
	}
	@Override public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		rootView.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	
}
