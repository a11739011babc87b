/*
 * Draws a horizontal strip of overlapping avatar images followed by a trailing icon, in a fixed
 * 75-pixel-high box. onMeasure fills the avatar list from five bundled resources when none was
 * supplied, passing each through makeRoundCorner, and fixes the view size. onDraw then paints the
 * list at 42-pixel steps so each image overlaps the next.
 */
package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.ly.buildhome.R;

import java.util.ArrayList;
import java.util.List;

public class ImageOverlapView extends View {
    /**
     * Starts empty so onMeasure knows to load the defaults; setListBitmap stores the caller's list
     * itself.
     */
    private List<Bitmap> listBitmap = new ArrayList<>();
    private Paint paintBit;
    private int bimapWidth, bitmapHeight, width, height;
    private Drawable drawable;
    private BitmapDrawable bd;
    private int res[] = new int[]{
            R.mipmap.img_store_avator_1, R.mipmap.img_store_avator_2, R.mipmap.img_store_avator_3,
            R.mipmap.img_store_avator_4, R.mipmap.img_store_avator_5,
    };

    public ImageOverlapView(Context context) {
        super(context);
    }

    public ImageOverlapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only schedules a redraw, so the measured width, which comes from res rather than this list,
     * stays the same. An empty list passed here is replaced by the defaults on the next measure
     * pass.
     */
    public void setListBitmap(List<Bitmap> listBitmap) {
        this.listBitmap = listBitmap;
        postInvalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Paint is created here, so onDraw relies on a measure pass having run first.
        paintBit = new Paint();

        // Builds the avatars from the res array only when no list was given to setListBitmap.
        if (listBitmap.isEmpty()) {
            List<Bitmap> defaults = new ArrayList<>();
            for (int i = 0; i < res.length; i++) {
                // The cast below needs each resource to be a bitmap image, or it throws
                // ClassCastException.
                drawable = this.getContext().getDrawable(res[i]);
                bd = (BitmapDrawable) drawable;
                defaults.add(makeRoundCorner(bd.getBitmap(), 75));
            }
            listBitmap = defaults;
        }

        // The incoming measure specs are ignored: with five resources the size is 294 by 75, since
        // (5 + 2) * 42 = 294.
        height = 75;
        width = (res.length + 2) * 42;

        this.setMeasuredDimension(width, height);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (width > 0 && listBitmap.size() > 0) {
            // Walks from the last bitmap to the first, so lower indices are drawn later and sit on
            // top of their right-hand neighbours.
            for (int i = listBitmap.size() - 1; i >= 0; i--) {
                bimapWidth = 75;
                bitmapHeight = 75;

                // 75 * 4 / 7 is evaluated left to right in integers, 300 / 7 = 42, so five avatars
                // start at x = 0, 42, 84, 126 and 168.
                canvas.drawBitmap(listBitmap.get(i), bimapWidth * 4 / 7 * i, 0, paintBit);
            }

            drawable = this.getContext().getDrawable(R.mipmap.img_to_more);
            bd = (BitmapDrawable) drawable;

            // Centres the icon vertically; a 40-pixel icon gets top (75 - 40) / 2 = 17.
            int top = (height - bd.getBitmap().getHeight()) / 2;

            // x = 42 * 6 = 252. bimapWidth was set in the loop above, which the size check
            // guarantees ran at least once.
            canvas.drawBitmap(bd.getBitmap(), bimapWidth * 4 / 7 * 6, top, paintBit);
        }
    }

    /**
     * Returns a new bitmap the size of the input, transparent except for a radis-sided rounded
     * square in the centre that shows the source pixels.
     */
    public Bitmap makeRoundCorner(Bitmap bitmap, int radis) {
        int left = 0, top = 0, right = 0, bottom = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        left = 0;
        top = 0;
        right = width;
        bottom = height;
        // For a 100 by 80 bitmap the crop is left 10, top 0, right 90, bottom 80; a square input
        // keeps its full bounds.
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        // Integer division happens before the float conversion; a 120 by 120 input with radis 75
        // gives (22, 22, 97, 97).
        RectF rect2 = new RectF(
                (width - radis) / 2,
                (height - radis) / 2,
                (width + radis) / 2,
                (height + radis) / 2);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rect2, radis, radis, paint);
        // With SRC_IN the bitmap is kept only where the rounded shape was painted; the rest stays
        // transparent from the clear above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
