/*
 * Paints a bitmap stretched over the drawable's bounds and cut to the oval inscribed in them. The
 * constructor ties the bitmap to the paint through a clamped shader. onBoundsChange must run
 * through setBounds before draw, because it sets both the oval's rectangle and the mapping from
 * bitmap pixels onto it. draw then only fills that oval with the shader paint.
 */
package mic.pandora.launcher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled into its bounds and cut to a circle: the round start/stop button and its
 * backgrounds, and a gallery picture used as the floating head.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundedDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        Matrix matrix = new Matrix();
        // FILL scales width and height separately, so a 200x100 bitmap in 100x100 bounds is
        // squeezed to half its width, not cropped. The oval is a circle only when the bounds are
        // square.
        matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRect,
                Matrix.ScaleToFit.FILL);
        mPaint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(mRect, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the oval stay unpainted, and alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
