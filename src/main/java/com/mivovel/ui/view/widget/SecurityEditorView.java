/*
 * Shows a row of boxes, one per digit of a PIN-like code, and fills them through calls to input
 * instead of from a keyboard. Each box is an ImageView whose tag holds its digit, and null or
 * "remove" when the box is empty. input fills the leftmost empty box, remove empties the rightmost
 * filled box, and clear empties every box. When the last box is filled and a listener is set, the
 * tags are joined into a string and passed to the listener. The box count comes from the length
 * attribute, defaults to 6 and must be at least 3.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovel.R;
import com.mivovel.common.Util;

/**
 * 描述：安全密码输入框
 */
public class SecurityEditorView extends LinearLayout {
    /**
     * Used when no attributes are given or the length attribute is absent.
     */
    private static int DEFAULT_LENGTH = 6;

    private int length;

    /**
     * Checked in init only when attributes exist; the default of 6 already satisfies it.
     */
    private static int DEFAULT_MIN_LENGTH = 3;

    private OnInputCompleteListener onInputCompleteListener;

    public SecurityEditorView(Context context) {
        this(context, null);
    }

    public SecurityEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before init so that makeInputView has a box count even when attrs is null.
        length = DEFAULT_LENGTH;
        init(context, attrs);
    }

    /**
     * 输入数字
     */
    @SuppressWarnings("unchecked")
    void input(int value) {
        // Values 0 through 9 inclusive are accepted; anything else throws before any box changes.
        if (value > 9 || value < 0) {
            throw new ArithmeticException("只允许1-9的数字，当前数字：" + value);
        }
        // Finds the first free box from the left. Example: after input(4) and input(7), the tags
        // read 4, 7, null, ..., so the next digit lands in box 2. If every box is already full, no
        // box matches and the digit is dropped.
        for (int s = 0; s < length; s++) {
            ImageView v = (ImageView) getChildAt(s);
            if (null == v.getTag() || v.getTag().equals("remove")) {
                v.setTag(value);
                v.setImageResource(R.drawable.ic_input_security_psw);
                int dimen = Util.dipToPx(16);
                // 16dp of padding on every side shrinks the dot image inside its box.
                v.setPadding(dimen, dimen, dimen, dimen);
                // Fires only when the box just filled is the last one. Example: with length 6 and
                // inputs 1 to 6, the listener receives "123456".
                if (s == length - 1 && null != this.onInputCompleteListener) {
//                    最后一个输入，且监听对象存在
                    StringBuffer b = new StringBuffer();
                    for (int i = 0; i < length; i++) {
                        b.append(getChildAt(i).getTag());
                    }
                    this.onInputCompleteListener.onInputComplete(b.toString());
                }
                break;
            }
        }
    }

    /**
     * 删除一个密码
     */
    @SuppressWarnings("unchecked")
    public void remove() {
        // Walks from the last box backwards and empties the most recently filled one. If no box is
        // filled, nothing changes.
        for (int s = length - 1; s >= 0; s--) {
            ImageView v = (ImageView) getChildAt(s);
            if (null != v.getTag() && !v.getTag().equals("remove")) {
                // The "remove" tag marks the box as free again, which input treats the same as a
                // null tag.
                v.setTag("remove");
                v.setImageDrawable(null);
                break;
            } else if (s == 0) {
                break;
            }
        }
    }

    /**
     * Empties every box regardless of its current tag; the listener is not called.
     */
    public void clear() {
        for (int s = 0; s < length; s++) {
            ImageView v = (ImageView) getChildAt(s);
            v.setTag("remove");
            v.setImageDrawable(null);
        }
    }

    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.onInputCompleteListener = onInputCompleteListener;
    }

    /**
     * 描述：输入完成回调
     */
    public interface OnInputCompleteListener {
        /**
         * Receives the digits of all boxes concatenated from left to right.
         */
        void onInputComplete(String password);
    }

    /**
     * 描述：获取所有的子view
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T[] getChildViews() {
        // Collects the first length children in order into a View array cast to T[].
        T[] ts = (T[]) new View[length];
        for (int i = 0; i < ts.length; i++) {
            ts[i] = (T) getChildAt(i);
        }
        return ts;
    }

    /**
     * 描述：初始化
     */
    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // Reads the length attribute and falls back to the default when the attribute is not
            // set.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SecurityEditorView);
            length = a.getInt(R.styleable.SecurityEditorView_length, DEFAULT_LENGTH);
            // A layout that asks for fewer than 3 boxes fails at construction with a
            // RuntimeException.
            if (length < DEFAULT_MIN_LENGTH) {
                throw new RuntimeException("输入框长度不能小于" + DEFAULT_MIN_LENGTH + "。");
            }
        }
        makeInputView(context);
    }

    /**
     * 描述：生成输入框
     */
    private void makeInputView(Context context) {
        // Each box is zero-width with weight 1, so the boxes share the row width equally and fill
        // its height.
        for (int i = 0; i < length; i++) {
            ImageView input = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            int gravity;
            // The first box gets the left-edge background and the last box the right-edge one.
            // Every box after the first is shifted 1dp left so it overlaps its left neighbour's
            // border.
            if (i == 0) {
                gravity = Gravity.LEFT;
                lp.leftMargin = 0;
            } else if (i == length - 1) {
                gravity = Gravity.RIGHT;
                lp.leftMargin = Util.dipToPx(-1);
            } else {
                gravity = Gravity.CENTER;
                lp.leftMargin = Util.dipToPx(-1);
            }

            input.setLayoutParams(lp);
            Drawable drawable = makeDrawable(context, gravity);
            // The id equals the box index, 0 to length-1.
            input.setId(i);
            input.setBackgroundDrawable(drawable);
            addView(input);
        }
    }

    private Drawable makeDrawable(Context context, int gravity) {
        Drawable sd = null;
        // Maps the chosen gravity to one of three backgrounds; any other gravity returns null,
        // though makeInputView only passes these three.
        switch (gravity) {
            case Gravity.LEFT:
                sd = context.getResources().getDrawable(R.drawable.bg_input_security_left);
                break;
            case Gravity.CENTER:
                sd = context.getResources().getDrawable(R.drawable.bg_input_security_normal);
                break;
            case Gravity.RIGHT:
                sd = context.getResources().getDrawable(R.drawable.bg_input_security_rigth);
                break;
            default:
                break;
        }
        return sd;
    }
}
