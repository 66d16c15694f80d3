/*
 * A Glide transformation that centre-crops to the requested size, paints the image as a rounded
 * rectangle with a pixel radius, and then squares off chosen corners again. Set the corners with
 * setExceptCorner before Glide runs the transform. The four flags also go into getId, so instances
 * configured differently get different cache keys.
 */
package com.brinebex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 部分圆角：radius 为像素；setExceptCorner 中为 true 的角保持直角
 * （例如 (false, false, true, true) = 只有上面两个角是圆角）
 */
public class GlidePartCornerTransform extends BitmapTransformation {

    /**
     * The radius is used directly in pixels; unlike GlideRoundTransform, no dp conversion happens
     * here.
     */
    private final float radius;
    private boolean exceptLeftTop, exceptRightTop, exceptLeftBottom, exceptRightBottom;

    public GlidePartCornerTransform(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Centre-cropping first makes the source exactly outWidth×outHeight, so the corner squares
        // below line up with the output edges.
        Bitmap source = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
                toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // With the image as shader, only the rounded rectangle is painted, and all four corners
        // are left cut away.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // 不要圆角的角再用直角补上
        if (exceptLeftTop) {
            // Painting this radius×radius square with the same shader fills the cut-away corner
            // with image pixels again and leaves a right angle; for example, radius 20 covers 0 to
            // 20 on both axes.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (exceptRightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // The key joins the class name, radius and four flags; for example, radius 12 with only
        // the top corners kept square ends in 12.0truetruefalsefalse.
        return getClass().getName() + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom;
    }
}
