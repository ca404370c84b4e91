/*
 * Picasso transformation that cuts a bitmap into a circle on a square output radius pixels wide.
 * It paints an anti-aliased circle, then draws the source with SRC_IN so only pixels under the
 * circle are kept. Afterwards the source is recycled.
 */
package net.fendevo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {
    private final int radius;

    public CircleTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Rect destRect = new Rect(0, 0, radius, radius);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // For radius 100 the circle is centred at (50.7, 50.7) with radius 50.1.
        canvas.drawCircle(radius / 2f + 0.7f, radius / 2f + 0.7f, radius / 2f + 0.1f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rectangle is used as the source region, so only the top-left radius-by-radius
        // area of the source is copied, without scaling.
        canvas.drawBitmap(source, destRect, destRect, paint);

        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // The size is part of the key, so Picasso caches results of different sizes separately.
        return "rounded" + radius;
    }

}
