/*
 * Draws four rounded white tiles in a 2x2 grid, each with a title and a description, and a layered
 * circular button over the point where they meet. It turns taps into region indexes. onDraw
 * rebuilds listRect from the measured size each time, so hit testing only finds tiles after at
 * least one draw. onTouchEvent looks up the region under the down and up points. When the two
 * match, it reports that index to OnComponetClick: 0 to 3 for tiles, 5 for the centre button and
 * -1 for neither.
 */
package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ly.buildhome.joggle.OnComponetClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部四个按钮以及中间按钮
 */

public class GridMidButtonView extends View {
    /**
     * view宽高
     */
    private int viewWidth, viewHeight, midPadding = 20;
    /**
     * 四个按钮的标题与描述
     */
    private String[] girdMenu = {"低首付", "零压力", "省心力", "超贴心"};
    /**
     * Parallel to girdMenu by index; each description is drawn under the title with the same
     * index.
     */
    private String[] girdMenuDesc = {"轻松入住", "房租月付", "自动还款", "预约办理"};

    /**
     * Tile bounds in index order: 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
     */
    private List<RectF> listRect = new ArrayList<>();
    private OnComponetClick onComponetClick;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP to check that the finger stayed in one region.
     */
    private Point pointDown;

    public GridMidButtonView(Context context) {
        super(context);
    }

    public GridMidButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridMidButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    public void setOnComponetClick(OnComponetClick onComponetClick) {
        this.onComponetClick = onComponetClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view receiving the matching ACTION_UP after a
        // DOWN.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointDown = new Point(x, y);
                break;
            case MotionEvent.ACTION_UP:
                Point pointup = new Point(x, y);
                int indexCurrent = getPointAtWhichRect(pointup);
                int indexDown = getPointAtWhichRect(pointDown);
                // Matching regions are reported even when both are -1, so the listener can receive
                // -1. If the regions differ and the finger lifts over a button, a toast is shown
                // and nothing is reported.
                if (indexDown == indexCurrent) {
                    if (onComponetClick != null) {
                        onComponetClick.onComponetClickListener(indexCurrent, "");
                    }

                } else {
                    if (indexCurrent != -1) {
                        Toast.makeText(getContext(), "手指拖动了", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth != 0) {
            listRect.clear();
            TextPaint textMenuPaint = new TextPaint();
            textMenuPaint.setColor(Color.parseColor("#000000"));
            textMenuPaint.setTextSize(50);
            textMenuPaint.setAntiAlias(true);//指定是否使用抗锯齿功能，如果使用，会使绘图速度变慢
            Paint paintDesc = new Paint();
            paintDesc.setColor(Color.parseColor("#555555"));
            paintDesc.setTextSize(40);
            paintDesc.setAntiAlias(true);//指定是否使用抗锯齿功能，如果使用，会使绘图速度变慢

            Paint paintRect = new Paint();
            paintRect.setColor(Color.parseColor("#FFFFFF"));
            paintRect.setStyle(Paint.Style.FILL);

            // For example, a 1000x600 view gives tiles of 490x290. Tile 0 spans 0,0 to 490,290,
            // tile 1 spans 510,0 to 1000,290, tile 2 spans 0,310 to 490,600 and tile 3 spans
            // 510,310 to 1000,600.
            int rectWidth = (viewWidth - midPadding) / 2, rectHeight = (viewHeight - midPadding) / 2;
            RectF rectFTemp;
            for (int i = 0; i < 4; i++) {
                rectFTemp = new RectF();
                rectFTemp.left = i % 2 == 0 ? 0 : rectWidth + midPadding;
                rectFTemp.top = i / 2 > 0 ? i / 2 * rectHeight + midPadding : 0;
                rectFTemp.right = i % 2 == 0 ? rectWidth : viewWidth;
                rectFTemp.bottom = i / 2 > 0 ? viewHeight : rectHeight;
                canvas.drawRoundRect(rectFTemp, 15, 15, paintRect);
                listRect.add(rectFTemp);
                drawGirdMenu(canvas, rectFTemp, textMenuPaint, paintDesc, i);
            }

            Paint circlePaint = new Paint();
            paintRect.setStyle(Paint.Style.STROKE);
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.parseColor("#1c9b82"));
            // These are three filled concentric circles of radius h/4, h/4-20 and h/4-30. For a
            // height of 600 that is 150, 130 and 120, giving a 20-pixel green ring, a 10-pixel
            // white ring and a yellow core.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 4, circlePaint);
            circlePaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 4 - 20, circlePaint);
            circlePaint.setColor(Color.parseColor("#ffd34c"));
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewHeight / 4 - 30, circlePaint);


            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(50);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.parseColor("#ffffff"));
            // Passes half the yellow core's radius; for a height of 600 that is (150 - 30) / 2 =
            // 60.
            drawMidText(canvas, "立即\n办理", textPaint, (viewHeight / 4 - 30) / 2);
        }

    }


    /**
     * The title is wrapped to half the tile width and centred, and the canvas is moved to it
     * inside save/restore. Positions come from tile width and view height rather than tile left
     * and top. For a 490-wide tile in a 600-high view, the left tiles get x = 245 - 163 = 82, the
     * right tiles get x = 735 - 81 + 20 = 674, and y is 55 for the top row or 355 for the bottom
     * row.
     */
    private void drawGirdMenu(Canvas canvas, RectF rectTemp, TextPaint textMenuPaint, Paint paintDesc, int position) {
        int textWidth = (int) (rectTemp.width() / 2);
        StaticLayout layoutTemp = new StaticLayout(girdMenu[position], textMenuPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        canvas.save();
        float menuX, menuY;
        menuX = position % 2 == 0 ? rectTemp.width() / 2 - textWidth * 2 / 3 : rectTemp.width() * 3 / 2 - textWidth / 3 + midPadding;
        menuY = position / 2 > 0 ? viewHeight / 2 + viewHeight / 8 - midPadding : viewHeight / 8 - midPadding;
        canvas.translate(menuX, menuY);
        layoutTemp.draw(canvas);
        canvas.restore();
        // The description is drawn outside the translation, 40 pixels right of and 120 pixels
        // below the title origin.
        canvas.drawText(girdMenuDesc[position], menuX + midPadding * 2, menuY + midPadding * 6, paintDesc);
    }

    private void drawMidText(Canvas canvas, String midText, TextPaint textMenuPaint, int textWidth) {
        // The layout is 2*textWidth+30 wide and starts textWidth+15 left of centre, so it is
        // centred horizontally. For textWidth 60 it is 150 wide and starts 75 left of centre.
        int widthTemp = textWidth * 2 + 30;
        StaticLayout layoutTemp = new StaticLayout(midText, textMenuPaint, widthTemp, Layout.Alignment.ALIGN_CENTER, 1f, 0F, true);
        canvas.save();
        canvas.translate(viewWidth / 2 - textWidth - 15, viewHeight / 2 - textWidth - 10);
        layoutTemp.draw(canvas);
        canvas.restore();
    }

    /**
     * 点与点之间的距离
     */
    public double getDistance(Point p1, Point p2) {
        // Straight-line distance between the two points.
        double _x = Math.abs(p1.x - p2.x);
        double _y = Math.abs(p1.y - p2.y);
        return Math.sqrt(_x * _x + _y * _y);
    }

    /**
     * 点所在的矩形序号，中间按钮为5，不在任何按钮上为-1
     */
    public int getPointAtWhichRect(Point point) {
        //判断点在哪个矩形区域
        Point pointCircle = new Point(viewWidth / 2, viewHeight / 2);
        Double distance = getDistance(point, pointCircle);
        int result = -1;
        // Points inside the yellow and white circles give 5. Points on the outer 20-pixel green
        // ring give -1, so they never fall through to the tiles beneath it.
        if (distance < viewHeight / 4) {
            if (distance < viewHeight / 4 - 20) {
                result = 5;
            } else {
                result = -1;
            }
        } else {
            // Edges are excluded by the strict comparisons, so the gaps between tiles give -1. If
            // rectangles overlap, the last match wins. With an empty listRect, before any draw,
            // the result is always -1 outside the circle.
            for (int i = 0; i < listRect.size(); i++) {
                RectF rectF = listRect.get(i);
                if (rectF.left < point.x & rectF.right > point.x & rectF.top < point.y & rectF.bottom > point.y) {
                    result = i;
                }
            }
        }

        return result;
    }


}
