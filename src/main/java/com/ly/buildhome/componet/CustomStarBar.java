package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分条：按分数填充星星（可到半颗以下的比例），可点击时点按设置分数
 */
public class CustomStarBar extends View {

    private static final int STAR_COUNT = 5;
    private float starMark;
    private boolean canClickable = true;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path star = new Path();

    public CustomStarBar(Context context) {
        super(context);
    }

    public CustomStarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(float mark) {
        // Clamped to 0..5. Fractional marks are kept, so 3.5 fills three and a half stars.
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public void setCanClickable(boolean canClickable) {
        this.canClickable = canClickable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent sets no height, the bar defaults to 16dp. The width asks for five times
        // the height so each star gets a square cell.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (16 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(h * STAR_COUNT, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would divide by zero below. Returning false when not clickable lets the
        // touch pass to the views underneath.
        if (!canClickable || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Touches always give a whole number of stars from 1 to 5. For example, with a width
            // of 500, x=130 gives 130*5/500 = 1, plus 1, so 2 stars. Taps past either edge are
            // clamped by setStarMark.
            setStarMark((int) (event.getX() * STAR_COUNT / getWidth()) + 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) STAR_COUNT;
        float r = Math.min(cell, getHeight()) / 2f;
        if (r <= 0) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            star.reset();
            float cx = cell * i + cell / 2, cy = getHeight() / 2f;
            // There are ten points, alternating the outer radius and 0.4 of it, starting straight
            // up at -π/2. This draws a five-pointed star.
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                float rr = k % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
                if (k == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(Color.parseColor("#dddddd"));
            canvas.drawPath(star, paint);
            // Each star takes its share of the mark: 0 means empty, 1 means full. For example, a
            // mark of 3.5 gives the fourth star (i = 3) a fill of 0.5.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                canvas.save();
                // Clipping from the star's left edge, with width 2r·fill, draws the fraction as a
                // left-to-right partial fill over the grey star.
                canvas.clipRect(cx - r, 0, cx - r + 2 * r * fill, getHeight());
                paint.setColor(Color.parseColor("#ffb400"));
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }
}
