/*
 * Draws a four-by-four comparison table of payment plans on a rounded tinted background. Row 0
 * holds the headers from title, row 1 sits on a white band and shows secondDesc, and rows 2 and 3
 * show thirdDesc and fourthDesc. setValue rewrites the amount cells from one monthly figure.
 * onMeasure records the view size, and onDraw splits it into equal quarters, passing each data
 * cell to drawTextTitle or drawContentDesc, which draw wrapped text or, for an empty cell, a short
 * dash.
 */
package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class TableChartView extends View {

    private int viewWidth, viewHeight;
    private String bgColor = "#98e6d8";
    private String titleColor = "#1c9b82";
    private String contentColor = "#000000";

    /**
     * The three description arrays have four entries each, indexed by the same column as title.
     */
    private String title[] = new String[]{"支付方式", "首付",
            "月服务费", "每次交租"};
    private String secondDesc[] = new String[]{"使用窝分期\n（月付）", "",
            "144元\n（费率约1.33%）", "3744元\n（月租金+月服务费）"};
    private String thirdDesc[] = new String[]{"传统押一付三\n（季付）", "14400元", "", ""};
    private String fourthDesc[] = new String[]{"传统押一付六\n（半年付）", "25200元", "", ""};


    public TableChartView(Context context) {
        super(context);
    }

    public TableChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TableChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * money * 1.33 / 100 is a double, so the fee prints with its decimal part, about 47.88 for
     * 3600. In secondDesc[3] the first + adds the numbers before the string is appended. 3600 also
     * gives 14400元 and 25200元, four and seven times the amount.
     */
    public void setValue(int money) {
        secondDesc[2] = money * 1.33 / 100 + "元\n（费率约1.33%）";
        secondDesc[3] = money + money * 1.33 / 100 + "元\n（月租金+月服务费）";

        thirdDesc[1] = money * 4 + "元";
        fourthDesc[1] = money * 7 + "元";

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Kept for onDraw, which draws nothing while the height is still 0.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    /**
     * Each title index is also used on the three description arrays, so an array longer than four
     * runs past their ends. A shorter one leaves later columns and some grid lines undrawn.
     */
    public void setTitle(String[] title) {
        this.title = title;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.viewHeight != 0) {
            // Integer quarters: a height of 401 gives rows of 100, with the spare pixel below the
            // last row.
            int rowHeight = this.viewHeight / 4;
            int colWidth = this.viewWidth / 4;

            Paint paintRect = new Paint();
            paintRect.setColor(Color.parseColor("#FFFFFF"));
            paintRect.setStyle(Paint.Style.FILL);

            Paint paint = new Paint();
            paint.setColor(Color.parseColor(bgColor));
            paint.setStyle(Paint.Style.FILL);

            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = this.viewWidth;
            rectF.bottom = this.viewHeight;

            // The full rounded background is painted first, so the white band and lines drawn
            // afterwards sit on top.
            canvas.drawRoundRect(rectF, 15, 15, paint);

            Rect rectBg = new Rect(0, rowHeight, this.viewWidth, rowHeight * 2);
            canvas.drawRect(rectBg, paintRect);

            // The paint that filled the background is reused for the headers, so its style and
            // colour change only after that fill.
            paint.setStyle(Paint.Style.STROKE);//设置画笔样式为空心
            paint.setColor(Color.parseColor(titleColor));//设置画笔颜色
            paint.setTextSize(40);// 设置文字大小

            Paint paintLine = new Paint();
            paintLine.setStyle(Paint.Style.STROKE);
            paintLine.setStrokeWidth(4);

            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(32);
            textPaint.setAntiAlias(true);

            if (title != null && title.length > 0) {
                for (int i = 0; i < title.length; i++) {
                    // Reset for every column because the helpers switch paintLine to their own
                    // colours.
                    paintLine.setColor(Color.parseColor(titleColor));

                    Rect rect = new Rect();
                    // 获取文本显示
                    paint.getTextBounds(title[i], 0, title[i].length(), rect);
                    int width = rect.width();
                    int height = rect.height();

                    // x centres the measured text width in column i. The baseline (rowHeight +
                    // height) / 2 roughly centres it vertically, e.g. rowHeight 100 and text
                    // height 30 give 65.
                    canvas.drawText(title[i],//要画的文字
                            (colWidth - width) / 2 + colWidth * i,//文字x坐标
                            (rowHeight + height) / 2,//文字y坐标
                            paint);//画笔

                    // Column 3 would put the lines on the outer edge, so only three inner dividers
                    // are drawn. Vertical dividers start at rowHeight, leaving the header row
                    // without them.
                    if (i != 3) {
                        canvas.drawLine(0,//开始x
                                (i + 1) * rowHeight,//开始y
                                this.viewWidth,//结束x
                                (i + 1) * rowHeight,// 结束y
                                paintLine);//画笔

                        canvas.drawLine((i + 1) * colWidth,//开始x
                                rowHeight,//开始y
                                (i + 1) * colWidth,// 结束x
                                this.viewHeight,//结束y
                                paintLine); //用一个画笔定义好的线 画到canvas里面
                    }

                    drawTextTitle(canvas, textPaint, paintLine, secondDesc[i], colWidth, rowHeight, i);
                    drawContentDesc(canvas, textPaint, paintLine, thirdDesc[i], colWidth, rowHeight, i, 2);
                    drawContentDesc(canvas, textPaint, paintLine, fourthDesc[i], colWidth, rowHeight, i, 3);
                }
            }
        }
    }

    /**
     * Draws the row 1 cell of column i in the title colour.
     */
    private void drawTextTitle(Canvas canvas, TextPaint textPaint, Paint paintLine, String tx, int colWidth, int rowHeight, int i) {
        paintLine.setColor(Color.parseColor(this.titleColor));
        textPaint.setColor(Color.parseColor(this.titleColor));

        // An empty cell gets a horizontal dash across the middle of the row, inset 30 pixels from
        // each column edge.
        if (TextUtils.isEmpty(tx)) {
            canvas.drawLine(colWidth * i + 30, //开始x
                    rowHeight + rowHeight / 2, //开始y
                    (i + 1) * colWidth - 30, //结束x
                    rowHeight + rowHeight / 2,// 结束y
                    paintLine);
        } else {
            // Wraps text to the column width minus 20, centred, starting a quarter row down. save
            // and restore keep the translation from reaching later draws.
            StaticLayout layout = new StaticLayout(tx, textPaint, colWidth - 20, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(colWidth * i + 10, rowHeight + rowHeight / 4);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Works like drawTextTitle, but in the content colour and for the row given by rows, which
     * onDraw passes as 2 or 3.
     */
    private void drawContentDesc(Canvas canvas, TextPaint textPaint, Paint paintLine, String tx, int colWidth, int rowHeight, int i, int rows) {
        paintLine.setColor(Color.parseColor(contentColor));
        textPaint.setColor(Color.parseColor(contentColor));

        if (TextUtils.isEmpty(tx)) {

            canvas.drawLine(colWidth * i + 30, //开始x
                    rowHeight * rows + rowHeight / 2, //开始y
                    (i + 1) * colWidth - 30, //结束x
                    rowHeight * rows + rowHeight / 2,// 结束y
                    paintLine);
        } else {
            StaticLayout layout = new StaticLayout(tx, textPaint, colWidth - 20, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(colWidth * i + 10, rowHeight * rows + rowHeight / 4);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
