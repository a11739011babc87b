/*
 * Custom view that draws a three-segment ring chart with optional centred text. The angles array
 * holds each segment's sweep in degrees. The constructors seed it with 60/110/190, and setArcAngle
 * replaces those with proportional shares of 360. onMeasure caches the size, and onDraw sizes the
 * ring from the shorter side. It then lays the arcs end to end from startArcAngle, draws midTitle
 * at the centre and draws topTitle above it.
 */
package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环图
 */

public class CircleChartView extends View {

    /**
     * 控件宽高
     */
    private int viewWidth, viewHeight;

    /**
     * 三段弧的默认角度与开始角度
     */
    private int firstArcAngle = 60, secondArcAngle = 110, thirdArcAngle = 190, startArcAngle = 200;
    /**
     * Recomputed in onDraw as one eighth of the shorter side, so the initial 60 is overwritten
     * before it is used.
     */
    private int padding = 60;
    private String topTitle, midTitle;

    /**
     * 三段弧的角度
     */
    private int[] angles = new int[3];

    /**
     * Indexed in step with angles, so segment i is drawn with colors[i].
     */
    private String[] colors = new String[]{"#ffd34c", "#ff9674", "#4ca5ff"};

    public CircleChartView(Context context) {
        super(context);
        angles[0] = firstArcAngle;
        angles[1] = secondArcAngle;
        angles[2] = thirdArcAngle;

    }

    public CircleChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        angles[0] = firstArcAngle;
        angles[1] = secondArcAngle;
        angles[2] = thirdArcAngle;

    }

    public CircleChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        angles[0] = firstArcAngle;
        angles[1] = secondArcAngle;
        angles[2] = thirdArcAngle;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Each value becomes its share of the total times 360, truncated to an int. For example, 1,1,2
     * gives 90,90,180, while 1,2,4 gives 51,102,205, which sum to 358 and leave a small gap. An
     * all-zero total gives NaN, which casts to 0 for every segment.
     */
    public void setArcAngle(double firstArcAngle, double secondArcAngle, double thirdArcAngle) {

        double totle = firstArcAngle + secondArcAngle + thirdArcAngle;
        this.angles[0] = (int) (firstArcAngle / totle * 360);
        this.angles[1] = (int) (secondArcAngle / totle * 360);
        this.angles[2] = (int) (thirdArcAngle / totle * 360);
        invalidate();
    }

    /**
     * postInvalidate allows this to be called from a thread other than the UI thread.
     */
    public void setStartArcAngle(int startArcAngle) {
        this.startArcAngle = startArcAngle;
        this.postInvalidate();
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public String getMidTitle() {
        return midTitle;
    }

    public void setMidTitle(String midTitle) {
        this.midTitle = midTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onMeasure has recorded a non-zero height.
        if (viewHeight > 0) {

            Paint paint = new Paint();
            Paint textPaint = new Paint();
            float pointx = viewWidth / 2;
            float pointy = viewHeight / 2;
            float radius = 0;

            // For example, a 400x300 view gets padding 300/8 = 37 and radius 150 - 37 = 113, using
            // int arithmetic.
            if (viewWidth > viewHeight) {
                padding = viewHeight / 8;
                radius = (viewHeight / 2 - padding);
            } else {
                padding = viewWidth / 8;
                radius = (viewWidth / 2 - padding);
            }

            RectF rectf = new RectF(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth / 2 + radius, viewHeight / 2 + radius);

            paint.setStyle(Paint.Style.STROKE); //不封闭
            // The stroke is centred on the radius, so the ring spans one sixth of the radius on
            // each side of it.
            paint.setStrokeWidth(radius / 3); //设置圆环的宽度
            paint.setAntiAlias(true);  //消除锯齿

            int tempStartAngle = startArcAngle;

            for (int i = 0; i < angles.length; i++) {
                paint.setColor(Color.parseColor(colors[i]));
                // Each arc starts one degree late and sweeps one degree less, leaving a one-degree
                // gap before each segment. Android measures angles clockwise from three o'clock.
                canvas.drawArc(rectf, tempStartAngle + 1, angles[i] - 1, false, paint);
                tempStartAngle += angles[i];
            }

            // Keeps midTitle's text height so topTitle can be placed above it. It stays 0 when
            // there is no midTitle, which puts topTitle's baseline at the centre.
            int height = 0;
            if (!TextUtils.isEmpty(midTitle)) {
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(radius / 3);
                Rect rect = new Rect();
                textPaint.getTextBounds(midTitle, 0, midTitle.length(), rect);
                int width = rect.width();
                height = rect.height();

                // drawText takes a baseline, so adding half the text height centres the text
                // vertically on the view centre.
                canvas.drawText(midTitle, pointx - (width / 2), pointy + height / 2, textPaint);

            }

            if (!TextUtils.isEmpty(topTitle)) {
                textPaint.setColor(Color.GREEN);

                Rect rect2 = new Rect();
                // topTitle uses text 15 pixels smaller than midTitle.
                textPaint.setTextSize(radius / 3 - 15);
                textPaint.getTextBounds(topTitle, 0, topTitle.length(), rect2);
                int width = rect2.width();
                canvas.drawText(topTitle, pointx - (width / 2), pointy - height, textPaint);

            }
        }

    }


}
