/*
 * Glide transformation that crops a bitmap to its centred square and paints it as an antialiased
 * circle on an ARGB_8888 bitmap. The fixed ID bytes feed Glide's disk cache key, so every instance
 * shares the same cached results.
 */
package nornezo.app.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class GlideCircleTransform extends BitmapTransformation {
    private  static final   String      ID    =    "nornezo.app.android.widget.GlideCircleTransform";
    private  static final   byte[]      ID_BYTES   = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * The requested outWidth and outHeight are not used; the side of the result is the shorter
     * side of the source.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return circleCrop(pool, toTransform);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Centres the square: a 300x200 source gives size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // TODO this could be acquired from the pool too
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of exactly this size when one is free, and otherwise allocates a
        // new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
//渲染器
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        //是否抗锯齿
        paint.setAntiAlias(true);
        // The radius is half the side, so the circle touches all four edges.
        float r = size / 2f;
//画内部大小圆
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
    {
        messageDigest.update(ID_BYTES);
    }


}
