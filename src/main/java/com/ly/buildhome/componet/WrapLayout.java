package com.ly.buildhome.componet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.buildhome.model.house.AddressChoseModel;

import java.util.List;

/**
 * 流式标签：每个区域一个标签，放不下就换行；点击标签回调其序号
 */
public class WrapLayout extends ViewGroup {

    public interface MarkClickListener {
        void clickMark(int index);
    }

    private MarkClickListener markClickListener;
    private int spacing;

    public WrapLayout(Context context) {
        this(context, null);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (10 * getResources().getDisplayMetrics().density);
    }

    public void setMarkClickListener(MarkClickListener markClickListener) {
        this.markClickListener = markClickListener;
    }

    public void setData(List<AddressChoseModel> list, Context context) {
        // Every call rebuilds all tags. The index passed to clickMark is the position in the list
        // given here, so it refers to this list only.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < list.size(); i++) {
            AddressChoseModel model = list.get(i);
            TextView tv = new TextView(context);
            tv.setText(model.getAreaModel() == null ? "" : model.getAreaModel().getRegion_name());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(4 * density);
            bg.setColor(Color.parseColor(model.isChose() ? "#1c9b82" : "#f0f0f0"));
            tv.setBackground(bg);
            tv.setTextColor(model.isChose() ? Color.WHITE : Color.parseColor("#333333"));
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markClickListener != null) {
                        markClickListener.clickMark(index);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, everything goes on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full spec, so padding is not subtracted here.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Measure and layout must use the same wrap rule, or tags are placed outside the
            // measured height. The x > 0 check puts a tag wider than the line on its own line
            // instead of leaving an empty line above it. For example, at width 300 with 20px
            // spacing, tags of 120 and 120 fit (x reaches 280), and a third one wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += w + spacing;
            // Subtracting the spacing drops the gap that trails the last tag on the line.
            usedWidth = Math.max(usedWidth, x - spacing);
            lineHeight = Math.max(lineHeight, h);
        }
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout wraps against the width actually given. If that is smaller than the width
        // measured, lines may break differently than onMeasure assumed.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
