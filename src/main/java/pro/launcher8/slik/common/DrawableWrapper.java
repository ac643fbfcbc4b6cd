package pro.launcher8.slik.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Draws _d at its intrinsic size, anchored at the top-left of the given bounds, so it is never
 * stretched to them.
 */
public class DrawableWrapper extends Drawable {
    private final Drawable _d;

    public DrawableWrapper(Drawable d) {
        this._d = d;
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        this._d.setBounds(l, t, this._d.getIntrinsicWidth() + l, this._d.getIntrinsicHeight() + t);
    }

    @Override
    public void draw(Canvas canvas) {
        this._d.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this._d.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this._d.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return this._d.getOpacity();
    }
}
