package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表单完成度圆环：score/total 画成弧，中间显示百分比
 */
public class CompletedView extends View {

    private int score, total;
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    public CompletedView(Context context) {
        super(context);
    }

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int score, int total) {
        this.score = score;
        this.total = total;
        invalidate();
    }

    /**
     * Integer division rounds down. For example, 7 of 9 gives 77. A non-positive total gives 0
     * rather than dividing by zero, and the result is clamped to 0..100.
     */
    private int getPercent() {
        if (total <= 0) {
            return 0;
        }
        return Math.min(100, Math.max(0, score * 100 / total));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        // The ring's radius is shrunk by a full stroke. Because the stroke is centred on the path,
        // its outer edge sits half a stroke inside the view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        rectF.set(cx - r, cy - r, cx + r, cy + r);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#e0e0e0"));
        canvas.drawArc(rectF, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#1c9b82"));
        // The sweep starts at -90°, which is 12 o'clock, and grows clockwise. For example, 77%
        // gives 277.2°.
        canvas.drawArc(rectF, -90, getPercent() * 360 / 100f, false, ringPaint);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(r / 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of (ascent + descent) centres the digits vertically on cy.
        canvas.drawText(getPercent() + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
