/*
 * Restyles a preference category header as blue text on a light grey background, with larger text
 * and adjusted padding. The view from the superclass must be a TextView for the cast to hold.
 */
package pro.launcher8.slik;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
        init(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) { 
    	super(context, attrs);
    	init(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }
    
	@Override protected View onCreateView(ViewGroup parent) {
		TextView titleView = (TextView)super.onCreateView(parent);
		titleView.setTextColor(Color.rgb(0, 121, 255));
		titleView.setBackgroundColor(Color.rgb(239, 239, 244));
		// Keeps the existing left padding, sets 20 px above and below, and sets the right padding
		// to 0.
		titleView.setPadding(titleView.getPaddingLeft(), 20, 0, 20);
		// In pixels, the unit getTextSize returns. The size grows by an eighth, e.g. 32 px becomes
		// 36 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(titleView.getTextSize()+(titleView.getTextSize()/8)));
		return titleView;
	}
	
}
