package com.ly.buildhome.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Notice ticker: one line per notice, flipped with the given animations every three seconds.
 */
public class MarqueeView extends ViewFlipper {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the lines with the given notices and starts flipping when there is more than one.
     */
    public void startWithList(List<String> notices, int animIn, int animOut) {
        // Stop and clear first, so a second call keeps neither the old lines nor a running flip.
        stopFlipping();
        removeAllViews();
        setFlipInterval(3000);
        setInAnimation(getContext(), animIn);
        setOutAnimation(getContext(), animOut);
        for (int i = 0; i < notices.size(); i++) {
            // Copied into finals because the click listener captures them; position is the index
            // in notices.
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(notices.get(i));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(0xFF333333);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener is read at click time, so one set after startWithList still
                        // receives clicks.
                        onItemClickListener.onItemClick(position, textView);
                    }
                }
            });
            addView(textView);
        }
        // A single notice stays put without flipping, and an empty list leaves the view blank.
        if (notices.size() > 1) {
            startFlipping();
        }
    }
}
