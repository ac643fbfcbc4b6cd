package pro.launcher8.slik.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Draws drawable at its intrinsic size, anchored at the top-left of the given bounds, so it is never
 * stretched to them.
 */
public class DrawableWrapper extends Drawable {
    private final Drawable drawable;

    public DrawableWrapper(Drawable d) {
        this.drawable = d;
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        this.drawable.setBounds(l, t, this.drawable.getIntrinsicWidth() + l, this.drawable.getIntrinsicHeight() + t);
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return this.drawable.getOpacity();
    }
}
