/*
 * Draws a checkbox as a rounded switch: a green track when checked, or a grey outline with a white
 * inside when unchecked, plus a circular knob at offset knobX. Geometry comes from the canvas on
 * the first draw, because the view's size is unknown at init. A check change starts a Handler
 * chain that moves the knob 8 px every 2 ms. The view also recolours its grandparent for pressed
 * and attached states.
 */
package pro.launcher8.slik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) { 
    	super(context, attrs);
    	init(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    Paint checkedPaint,uncheckedPaint,knobPaint;
    float knobX,radius;
    RectF trackRect,innerRect;
	Handler handler; Runnable slideOnRunnable,slideOffRunnable;
	/**
	 * needsInit defers size-dependent setup to the first onDraw.
	 */
	int viewWidth,viewHeight; boolean needsInit;

	@Override protected void onDraw(Canvas canvas) {
		
		if (needsInit){ 
			viewWidth = canvas.getWidth(); viewHeight = canvas.getHeight();
			innerRect.set (3,3,viewWidth-3,viewHeight-3);
			trackRect.set (0,0,viewWidth,viewHeight);
			// The knob's far position is width minus height; a 120×60 view gives 60, which puts
			// the knob's centre at 30+60=90.
			if (isChecked()) { knobX = viewWidth - viewHeight; }
			// viewHeight/2 is integer division, so a height of 61 gives a radius of 30.
			needsInit=false; radius = viewHeight/2;
		}

		if (isChecked()){
			canvas.drawRoundRect (trackRect,radius,radius,checkedPaint);
		} else { 
			canvas.drawRoundRect (trackRect,radius,radius,uncheckedPaint);
			canvas.drawRoundRect (innerRect,radius,radius,knobPaint);
		}
		// The grey circle at h/2-3 under the white one at h/2-4 leaves a 1 px ring; for h=60 the
		// radii are 27 and 26.
		canvas.drawCircle( canvas.getHeight()/2 + knobX, canvas.getHeight()/2, (canvas.getHeight()/2)-3, uncheckedPaint);
		canvas.drawCircle( canvas.getHeight()/2 + knobX, canvas.getHeight()/2, (canvas.getHeight()/2)-4, knobPaint);
	}

	private void init(Context context, AttributeSet attrs) {
		needsInit = true; knobX = 0;
		handler = new Handler();
		slideOnRunnable = new Runnable(){ @Override public void run(){
            // For 120×60 the knob moves 8,16,…,56, then 64 is clamped to 60 and the chain stops
            // after 8 steps.
            knobX = knobX + 8;
            if (knobX > viewWidth - viewHeight) { knobX = viewWidth - viewHeight; }
            invalidate();
            if (knobX < viewWidth - viewHeight) { handler.postDelayed (slideOnRunnable,2); }
        }};
		slideOffRunnable = new Runnable(){ @Override public void run(){
            knobX = knobX - 8;
            if (knobX < 0) { knobX = 0; }
            invalidate();
            if (knobX > 0) { handler.postDelayed (slideOffRunnable,2); }
        }};
        checkedPaint= new Paint();
	    checkedPaint.setAntiAlias(true);
	    checkedPaint.setColor(Color.rgb(76, 216, 100));
	    uncheckedPaint= new Paint();
	    uncheckedPaint.setAntiAlias(true);
	    uncheckedPaint.setColor(Color.rgb(229, 229, 229));
	    knobPaint= new Paint();
	    knobPaint.setAntiAlias(true);
	    knobPaint.setColor(Color.WHITE);
	    trackRect= new RectF();
	    innerRect= new RectF();
	    this.setOnCheckedChangeListener(
    		new CompoundButton.OnCheckedChangeListener(){ @Override public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    			// knobX jumps to the slide's starting end before each animation, so a toggle
    			// always slides the full width.
    			if (!arg1) { knobX = (viewWidth - viewHeight); handler.postDelayed (slideOffRunnable, 10); } 
    			else { knobX = 0; handler.postDelayed(slideOnRunnable, 10); }
    		}}
	    ); 
	}
	
	/**
	 * Needs at least three ancestors: it whitens the grandparent and clears the
	 * great-grandparent's padding.
	 */
	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		( (View)(this.getParent().getParent()) ).setBackgroundColor(Color.rgb(255, 255, 255));
		( (View)(this.getParent().getParent().getParent()) ).setPadding(0, 0, 0, 0);
	}
	
	/**
	 * The grandparent turns grey while pressed and back to white otherwise.
	 */
	@Override public void setPressed(boolean pressed) { 
		super.setPressed(pressed);
    	if (pressed) { ((View)( this.getParent().getParent() )).setBackgroundColor(Color.rgb(218, 218, 218)); } 
    	else { ((View)( this.getParent().getParent() )).setBackgroundColor(Color.rgb(255, 255, 255)); }
	}

}
