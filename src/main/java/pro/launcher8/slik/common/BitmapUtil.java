/*
 * Static helpers for loading and shaping bitmaps: decoding a file or stream at a reduced sample
 * size, turning a bitmap by some degrees, and fitting one to an exact size. decodeFileAutoRotate
 * reads the EXIF orientation, sizes the decode through computeSampleSize and then calls rotate.
 * rotate recycles its input whenever it makes a new bitmap, and fitBitmap does so when recycle is
 * set, so callers must use only the returned bitmap afterwards.
 */
package pro.launcher8.slik.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    public static Bitmap rotate(Bitmap b, int degrees, Matrix m) {
        // Zero degrees or a null bitmap returns the input untouched; an OOM during the copy also
        // returns the unrotated input.
        if (!(degrees == 0 || b == null)) {
            if (m == null) {
                m = new Matrix();
            }
            // The pivot is the centre; createBitmap shifts the result so the whole turned image
            // fits, e.g. 400x300 turned 90 gives 300x400.
            m.setRotate(degrees, b.getWidth() / 2.0f, b.getHeight() / 2.0f);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError e) {
                Log.e("BitmapUtil", "Got oom exception ", e);
            }
        }
        return b;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Worked for a 4000x3000 image with width 200 and height 300: a pixel limit of 60000 gives
        // initialSize ceil(sqrt(200)) = 15 and roundedSize min(20, 15) = 15. Since 15 is not below
        // 15 and a side length is set, 15 is returned.
        int initialSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int roundedSize = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When roundedSize is smaller, the pixel-limit result is used; otherwise the side-length
        // result wins whenever a side length is given.
        return roundedSize < initialSize ? initialSize : (maxNumOfPixels == -1 && minSideLength == -1) ? 1 : minSideLength != -1 ? roundedSize : initialSize;
    }

    public static Bitmap fitBitmap(Matrix m, Bitmap bitmap, int targetWidth, int targetHeight, boolean doNotScale, boolean recycle) {
        int cx = bitmap.getWidth() - targetWidth;
        int cy = bitmap.getHeight() - targetHeight;
        // Cover-and-crop path, used when doNotScale is set or the bitmap is at least the target
        // size both ways.
        if (doNotScale || (cx >= 0 && cy >= 0)) {
            float bitmapWidthF = bitmap.getWidth();
            float bitmapHeightF = bitmap.getHeight();
            Matrix scaler;
            // The side that reaches the target last decides the scale, so the result covers the
            // target. Example: 1000x500 into 400x400 is wider than square, so scale = 400/500 =
            // 0.8, giving 800x400.
            if (bitmapWidthF / bitmapHeightF > (float) targetWidth / targetHeight) {
                float scale = targetHeight / bitmapHeightF;
                // only scale when the size changes noticeably
                if (scale < 0.9f || scale > 1.0f) {
                    m.setScale(scale, scale);
                    scaler = m;
                } else {
                    scaler = null;
                }
            } else {
                float scale = targetWidth / bitmapWidthF;
                if (scale < 0.9f || scale > 1.0f) {
                    m.setScale(scale, scale);
                    scaler = m;
                } else {
                    scaler = null;
                }
            }
            Bitmap tmp;
            if (scaler != null) {
                tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaler, true);
            } else {
                tmp = bitmap;
            }
            if (recycle && tmp != bitmap) {
                bitmap.recycle();
            }
            // Crops from the centre: continuing the example, dx = 400 and dy = 0, so a 400x400
            // area is cut from x = 200.
            int dx = Math.max(0, tmp.getWidth() - targetWidth);
            int dy = Math.max(0, tmp.getHeight() - targetHeight);
            Bitmap bmOut = Bitmap.createBitmap(tmp, dx / 2, dy / 2, targetWidth, targetHeight);
            if (bmOut != tmp) {
                // An intermediate scaled copy is always dropped; the untouched input is dropped
                // only when recycle is set.
                if (recycle || tmp != bitmap) {
                    tmp.recycle();
                }
            }
            return bmOut;
        }
        // Smaller-than-target path: there is no scaling, and the overlapping part is centred on a
        // new transparent ARGB canvas. Example: 300x500 into 400x400 gives cx = -100 and cy = 100,
        // so source rows 50 to 450 are drawn at x 50 to 350.
        Bitmap bmResult = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmResult);
        int left = Math.max(0, cx / 2);
        int top = Math.max(0, cy / 2);
        Rect bounds = new Rect(left, top, Math.min(targetWidth, bitmap.getWidth()) + left, Math.min(targetHeight, bitmap.getHeight()) + top);
        int dstX = (targetWidth - bounds.width()) / 2;
        int dstY = (targetHeight - bounds.height()) / 2;
        Rect dest = new Rect(dstX, dstY, targetWidth - dstX, targetHeight - dstY);
        canvas.drawBitmap(bitmap, bounds, dest, null);
        if (!recycle) {
            return bmResult;
        }
        bitmap.recycle();
        return bmResult;
    }

    /**
     * Two passes: a bounds-only decode to pick the sample size, then the real decode, turned as
     * the EXIF orientation says. Returns null when the size can't be read or on OOM. A supplied o
     * has its fields overwritten.
     */
    public static Bitmap decodeFileAutoRotate(int width, int height, String path, BitmapFactory.Options o) {
        Bitmap bitmap = null;
        try {
            if (o == null) {
                o = new BitmapFactory.Options();
            }
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                // no readable EXIF data, keep the default orientation
            }
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            if ((!o.mCancel && o.outWidth != -1) && o.outHeight != -1) {
                int tmp;
                // Images turned a quarter are stored sideways, so the sizes are swapped before
                // sizing, letting the limits apply to the displayed shape.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    tmp = o.outWidth;
                    o.outWidth = o.outHeight;
                    o.outHeight = tmp;
                }
                // width is used as the minimum side and width*height as the pixel limit; after the
                // swap above, both apply to the displayed shape.
                o.inSampleSize = computeSampleSize(o, width, width * height);
                o.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, o);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    bitmap = rotate(bitmap, 90, null);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    bitmap = rotate(bitmap, 180, null);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    bitmap = rotate(bitmap, 270, null);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("BitmapUtil", "Got oom exception ", e);
            return null;
        }
        return bitmap;
    }

    public static Bitmap decodeStream(int width, int height, InputStream stream, BitmapFactory.Options o) {
        Bitmap bitmap = null;
        try {
            if (o == null) {
                o = new BitmapFactory.Options();
            }
            // No bounds pass runs here, so the size comes from whatever outWidth and outHeight o
            // already holds.
            o.inSampleSize = computeSampleSize(o, width, width * height);
            o.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(stream, null, o);
        } catch (OutOfMemoryError e) {
            Log.e("BitmapUtil", "Got oom exception ", e);
        }
        return bitmap;
    }
}
