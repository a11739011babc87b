/*
 * Builds a single-line input row that lines up an optional left image and label, an inner
 * FEditText, a clear button, and an optional right image and label, all configured from EditorView
 * XML attributes in init. A TextWatcher cleans input as it is typed. When an edit breaks the rules
 * for the chosen UserInputType, the watcher restores the text captured just before that edit.
 * check() runs the final validation and either returns the text, or shows a toast and returns
 * null. Focus changes on the inner editor swap the row background and toggle the soft keyboard and
 * the clear button. A static touch listener shared by every instance pulls focus out of each
 * registered EditorView when the user touches the root it is set on.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.R;
import com.mivovel.app.FActivity;
import com.mivovel.app.FCptActivity;
import com.mivovel.common.Util;
import com.mivovel.io.StringUtils;
import com.mivovel.ui.view.ViewUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 将左文字，编辑框，清空按钮，右文字封装，简化编辑
 */
public class EditorView extends LinearLayout implements View.OnFocusChangeListener {
    private FEditText mEditText;
    private FTextView mLeftText;
    private FTextView mRightText;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private ImageView mClear;
    /**
     * Regex patterns checked by check(); each one must match the input, and null or an empty list
     * adds no extra rule.
     */
    private ArrayList<String> mLimits;

    /**
     * Whether the clear button may appear at all; read from the clear attribute, default true.
     */
    private boolean isClear;
    /**
     * Tracks whether the editor holds any text, refreshed on every change, so the clear button can
     * be shown again when focus returns.
     */
    private boolean isHaveText;
    /**
     * Money bounds used only for NUMBER_MONEY: maxMoney is enforced both while typing and in
     * check(), minMoney only in check().
     */
    private float minMoney;
    private float maxMoney;
    /**
     * Length bounds from attributes, -1 when unset; minLength is tested in check(), while
     * maxLength only becomes a LengthFilter in init and only for non-money types.
     */
    private int minLength;
    private int maxLength;
    /**
     * Pixel margins for the side views, reapplied whenever a side text or drawable changes.
     */
    private int leftMargin;
    private int rightMargin;

    private OnEnterListener onEnterListener;

    /**
     * Stored by init but applied to the EditText only in onAttachedToWindow or setInputType.
     */
    private UserInputType mInputType;
    /**
     * Field label substituted into every warning message; empty string when the attribute is
     * absent.
     */
    private String name;
    private final float DEFAULT_MIN_MONEY = 0.01f;
    private final float DEFAULT_MAX_MONEY = Float.MAX_VALUE;
    /**
     * Snapshot of the text taken in beforeTextChanged; afterTextChanged restores it to reject an
     * edit.
     */
    private String preStr = "";
    /**
     * Backgrounds of the whole row, swapped in onFocusChange; a null one clears the background.
     */
    private Drawable mNormalBackground;
    private Drawable mFocusBackground;
    /**
     * Static reference to the shared singleton, so every EditorView registers with the same
     * listener.
     */
    private static OnOutSlideTouchListener mSlideTouchListener;
    /**
     * Whether this view asked to lose focus on outside touches; onAttachedToWindow re-registers it
     * when true.
     */
    private boolean mOutSlideClose;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EditorView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init only records the type, so the EditText's input type is set here on each attach;
        // this also replaces any type set directly on the EditText earlier, such as by
        // showPassword.
        setInputType(mInputType);
        // Puts the cursor after the last character so typing continues at the end.
        int len = mEditText.getText().toString().length();
        mEditText.setSelection(len);
        // Re-registers after a detach, since onDetachedFromWindow always unregisters.
        if (mOutSlideClose) {
            mSlideTouchListener.addView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters unconditionally so the shared static listener stops holding this view;
        // removeView does nothing for a view it does not contain.
        mSlideTouchListener.removeView(this);
        super.onDetachedFromWindow();
    }

    private void init(Context context, AttributeSet attrs) {
        // Children are added later in left-to-right order: left image, left text, editor, clear
        // button, right image, right text.
        setOrientation(HORIZONTAL);
        mEditText = new FEditText(context);
        // Weight 1 with wrap width lets the editor take whatever space the side views leave.
        LayoutParams editParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        editParams.weight = 1;
        editParams.leftMargin = Util.dipToPx(6);
        editParams.rightMargin = Util.dipToPx(6);
        mEditText.setLayoutParams(editParams);
        mEditText.setSingleLine(true);
        mEditText.setMaxLines(1);

        mClear = new ImageView(context);
        mLeftText = new FTextView(context);
        mRightText = new FTextView(context);
        mLeftImage = new ImageView(context);
        mRightImage = new ImageView(context);
        mSlideTouchListener = OnOutSlideTouchListener.get();

        // Focus is tracked on the inner editor, not on the row, so onFocusChange reacts to the
        // editor gaining or losing focus.
        mEditText.setOnFocusChangeListener(this);

		/*
         检查长度或规则的变量
		 */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditorView);
        // Lengths default to -1, which the later checks treat as unset because they only act on
        // values above zero.
        minLength = a.getInt(R.styleable.EditorView_minLength, -1);
        maxLength = a.getInt(R.styleable.EditorView_maxLength, -1);
        // Defaults are 0.01 and Float.MAX_VALUE, so without attributes any amount of at least one
        // cent passes.
        minMoney = a.getFloat(R.styleable.EditorView_minMoney, DEFAULT_MIN_MONEY);
        maxMoney = a.getFloat(R.styleable.EditorView_maxMoney, DEFAULT_MAX_MONEY);

        isClear = a.getBoolean(R.styleable.EditorView_clear, true);
        Drawable clearDrawable = a.getDrawable(R.styleable.EditorView_srcClear);
        if (clearDrawable == null) {
            // Without a custom clear icon the platform close icon is used, so setClearDrawable
            // below receives a drawable and does not hide the button as GONE.
            clearDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Removes the EditText's own background so only the row background set in onFocusChange is
        // shown.
        mEditText.setBackgroundDrawable(null);
        // Read now because setClearDrawable, setRightText and setRightDrawable later in init all
        // reapply it.
        rightMargin = a.getDimensionPixelSize(R.styleable.EditorView_rightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.margin_m));
        mNormalBackground = a.getDrawable(R.styleable.EditorView_normalBackground);
        mFocusBackground = a.getDrawable(R.styleable.EditorView_focusBackground);
        // Unknown or missing values fall back to TEXT through mapIntToValue.
        mInputType = UserInputType.mapIntToValue(a.getInteger(R.styleable.EditorView_inputType, UserInputType.getDefault().getIntValue()));

		/*
        样式
		 */
        leftMargin = a.getDimensionPixelSize(R.styleable.EditorView_leftMargin, getContext().getResources().getDimensionPixelSize(R.dimen.margin_m));

        Drawable leftDrawable = a.getDrawable(R.styleable.EditorView_leftDrawable);
        Drawable rightDrawable = a.getDrawable(R.styleable.EditorView_rightDrawable);
        String leftText = a.getString(R.styleable.EditorView_leftText);
        String rightText = a.getString(R.styleable.EditorView_rightText);

        name = a.getString(R.styleable.EditorView_name);
        name = name == null ? "" : name;

        String text = a.getString(R.styleable.EditorView_text);
        text = text == null ? "" : text;

        String hint = a.getString(R.styleable.EditorView_hint);
        hint = hint == null ? "" : hint;

        // -1 is the sentinel for an unset color, so a color attribute whose int value is exactly
        // -1 is ignored.
        int text_color = a.getColor(R.styleable.EditorView_textColor, -1);
        int hint_color = a.getColor(R.styleable.EditorView_textHintColor, -1);
        float text_size = a.getFloat(R.styleable.EditorView_textSize, 0);

        // setText runs before the watcher is attached, so the initial text is not filtered.
        setText(text);
        mEditText.setHint(hint);
        if (text_size > 0) {
            mEditText.setTextSize(text_size);
        }

        if (text_color != -1) {
            mEditText.setTextColor(text_color);
        }

        if (hint_color != -1) {
            mEditText.setHintTextColor(hint_color);
        }

        // Money inputs skip the length filter because their limit comes from maxMoney and the
        // two-decimal rule in the watcher.
        if (maxLength > 0 && mInputType != UserInputType.NUMBER_MONEY) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        // Computed here because the watcher that normally keeps this flag current is not attached
        // yet.
        isHaveText = !mEditText.getText().toString().equals("");

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change, including the changes setText makes inside
                // afterTextChanged, so preStr holds the text from just before the latest edit.
                preStr = String.valueOf(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every setText call below re-enters this watcher with the corrected text, so the
                // restored or trimmed text is then checked again by the re-entered call.
                String input = s.toString();
                isHaveText = !input.equals("");
                showClear(isHaveText && isClear);
                // Any space, typed or pasted, rejects the whole edit by restoring preStr.
                if (input.contains(" ")) {
                    setText(preStr);
                } else if (isPassword() && StringUtils.matcher(input, "[\\u4e00-\\u9fa5]+")) {
                    setText(preStr);
                } else if (mInputType == UserInputType.NUMBER && input.equals(".")) {
                    mEditText.setText("");
                } else if (mInputType == UserInputType.NUMBER_DECIMAL || mInputType == UserInputType.NUMBER_MONEY) {
                    // For decimal and money types a lone dot restores the previous text.
                    if (input.equals(".")) {
                        setText(preStr);
                    } else {
                        int index = input.indexOf(".");
                        try {
                            // Text that does not parse makes parseFloat throw, and the empty catch
                            // below swallows it, leaving the text as typed.
                            float money = Float.parseFloat(input);
                            // Amounts above maxMoney are rejected immediately; e.g. with maxMoney
                            // 100, typing a 0 after 100 gives 1000 and restores 100.
                            if (mInputType == UserInputType.NUMBER_MONEY && money > maxMoney) {
                                setText(preStr);
                                return;
                            }
                            if (index != -1) {
                                boolean isHave = false;
                                // Digits after the dot; for money, more than two of them marks the
                                // edit for restoring, e.g. 1.234 gives al = 234.
                                String al = input.substring(index + 1, input.length());
                                if (mInputType == UserInputType.NUMBER_MONEY && al.length() > 2) {
                                    input = preStr;
                                    isHave = true;
                                }
                                // Counts leading zeros on preStr instead of the input when the
                                // edit was marked for restoring.
                                int len = input.length();
                                int count = 0;
                                String c = null;
                                for (int i = 0; i < len; i++) {
                                    c = String.valueOf(input.charAt(i));
                                    if (!"0".equals(c)) {
                                        break;
                                    }
                                    count++;
                                }
                                // Two or more leading zeros are cut down to one, e.g. 00.5 becomes
                                // 0.5; otherwise a marked money edit restores preStr.
                                if (count > 1) {
                                    input = input.substring(count - 1, input.length());
                                    setText(input);
                                    return;
                                } else if (isHave) {
                                    setText(preStr);
                                }
                            } else {
                                // Without a dot, leading zeros of a positive value are all
                                // removed, e.g. 007 becomes 7, while a run of zeros alone shrinks
                                // to one, e.g. 000 becomes 0; a single 0 is kept.
                                int len = input.length();
                                String c = null;
                                int count = 0;
                                for (int i = 0; i < len; i++) {
                                    c = String.valueOf(input.charAt(i));
                                    if (!"0".equals(c)) {
                                        break;
                                    }
                                    count++;
                                }
                                if (count > 0 && money > 0) {
                                    input = input.substring(count, input.length());
                                    setText(input);
                                    return;
                                } else if (count > 1) {
                                    input = input.substring(count - 1, input.length());
                                    setText(input);
                                    return;
                                }
                            }
                        } catch (Exception E) {
                        }
                    }
                }
            }
        });

        // Clearing goes through the watcher, which then hides the clear button because no text
        // remains.
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        mLeftImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        addView(mLeftImage);

        mLeftText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        addView(mLeftText);

        addView(mEditText);

        mClear.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        mClear.setVisibility(INVISIBLE);
        addView(mClear);

        mRightImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        addView(mRightImage);

        mRightText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        addView(mRightText);

        // 10dp default for top and bottom editor padding when no padding attributes are set.
        int def = Util.dipToPx(10);
        int p = a.getDimensionPixelSize(R.styleable.EditorView_editPadding, 0);
        // A single editPadding above zero overrides the per-side attributes.
        if (p > 0) {
            mEditText.setPadding(p, p, p, p);
        } else {
            int pl = a.getDimensionPixelSize(R.styleable.EditorView_editPaddingLeft, 0);
            int pt = a.getDimensionPixelSize(R.styleable.EditorView_editPaddingTop, def);
            int pr = a.getDimensionPixelSize(R.styleable.EditorView_editPaddingRight, 0);
            int pb = a.getDimensionPixelSize(R.styleable.EditorView_editPaddingBottom, def);
            mEditText.setPadding(pl, pt, pr, pb);

            // The fallback applies only when every side resolves to zero or less. Top and bottom
            // default to def, so this needs explicit values for both; e.g. editPaddingTop and
            // editPaddingBottom of 0 give padding 0, 10dp, 0, 10dp.
            if (pl <= 0 && pt <= 0 && pr <= 0 && pb <= 0) {
                mEditText.setPadding(0, def, 0, def);
            } else {
                mEditText.setPadding(pl, pt, pr, pb);
            }
        }
        // Calls the superclass directly because this class's own setPadding override does nothing.
        super.setPadding(0, 0, 0, 0);

        // Runs after all children are added and both margins are read, because each setter toggles
        // visibility and reapplies margins.
        setClearDrawable(clearDrawable);
        setLeftDrawable(leftDrawable);
        setRightDrawable(rightDrawable);
        setLeftText(leftText);
        setRightText(rightText);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean is = false;
                // Only key events with KEYCODE_ENTER reach the listener; editor actions that
                // arrive with a null event are returned as unhandled.
                if ((onEnterListener != null) && (event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onEnterListener.OnEnterPress();
                    is = true;
                }
                return is;
            }
        });
    }

    /**
     * Calls from outside have no effect on the row; init zeroes it through super.setPadding, and
     * spacing comes from the inner editor's padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * Rules run in order, and the first failure ends the checks: empty, shorter than minLength,
     * contains a space, the type-specific rule, then each pattern in mLimits. Before reading the
     * text it hides the keyboard and moves focus onto the row itself, which takes focus away from
     * the inner editor.
     */
    public String check() {
        ViewUtils.get().hideSoftKeyboard(mEditText);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        String inputStr = mEditText.getText().toString();
        String msg = null;
        int length = inputStr.length();

        // After the negation, defL is true only for PASSWORD_MUST_LETTER,
        // PASSWORD_MUST_NUMBER_LETTER and NUMBER_MONEY, the three types missing from this list and
        // the only ones with a case in the switch below.
        boolean defL = mInputType == UserInputType.TEXT
                || mInputType == UserInputType.PASSWORD
                || mInputType == UserInputType.PASSWORD_NUMBER
                || mInputType == UserInputType.NUMBER
                || mInputType == UserInputType.NUMBER_DECIMAL;
        defL = !defL;
        if (length == 0) {
            msg = String.format(getContext().getString(R.string.please_input), name);
        } else if (length < minLength && minLength > 0) {
            msg = String.format(getContext().getString(R.string.min_input_length), name, String.valueOf(minLength));
        } else if (inputStr.contains(" ")) {
            msg = String.format(getContext().getString(R.string.min_input_length), name, String.valueOf(minLength));
        } else if (defL) {
            switch (mInputType) {
                case PASSWORD_MUST_LETTER:
                    boolean matcher_must = StringUtils.matcher(inputStr, "[a-zA-Z]");
                    if (!matcher_must) {
                        msg = String.format(getContext().getString(R.string.must_contain_letter), name);
                    }
                    break;
                case PASSWORD_MUST_NUMBER_LETTER:
                    boolean matcher_must_number = StringUtils.isContainLetterAndNumber(inputStr);
                    if (!matcher_must_number) {
                        msg = String.format(getContext().getString(R.string.must_contain_letter_number), name);
                    }
                    break;
                case NUMBER_MONEY:
                    // Both amounts are rounded to two decimals and stripped of the dot, turning
                    // them into whole cents for an exact comparison, e.g. 12.5 gives 1250 and 0.01
                    // gives 1; input that does not parse makes parseFloat throw out of check.
                    BigInteger moneyInt = new BigInteger(String.format(Locale.US, "%.2f", Float.parseFloat(inputStr)).replace(".", ""));
                    BigInteger minMoneyInt = new BigInteger(String.format(Locale.US, "%.2f", Float.parseFloat(String.valueOf(minMoney))).replace(".", ""));
                    if (moneyInt.compareTo(minMoneyInt) < 0) {
                        msg = String.format(getContext().getString(R.string.money_greater_than), name, String.valueOf(minMoney));
                    } else if (Float.parseFloat(inputStr) > maxMoney) {
                        msg = String.format(getContext().getString(R.string.money_smaller_than), name, String.valueOf(maxMoney));
                    }
                    break;
            }
        }

        // Limit patterns run only when every earlier rule passed; the first pattern that
        // StringUtils.matcher rejects ends the loop.
        if (msg == null && mLimits != null && mLimits.size() > 0) {
            for (int i = 0; i < mLimits.size(); i++) {
                String pattern = mLimits.get(i);
                boolean matcher = StringUtils.matcher(inputStr, pattern);
                if (matcher == false) {
                    msg = String.format(getContext().getString(R.string.input_not_ok), name);
                    break;
                }
            }
        }

        boolean isWarning = (msg != null);
        // A failed check returns null, so callers can test the result instead of the message.
        inputStr = isWarning ? null : inputStr;
        if (isWarning) {
            notification(msg);
        }

        return inputStr;
    }

    public void setLimits(ArrayList<String> limits) {
        this.mLimits = limits;
    }

    public void setText(@StringRes int resId) {
        setText(getResources().getString(resId));
    }

    public void selectionEnd() {
        int len = mEditText.getText().toString().length();
        mEditText.setSelection(len);
    }

    /**
     * Text must not be null. The cursor moves to the end, which keeps typing at the end after the
     * watcher restores or trims text.
     */
    public void setText(String text) {
        int len = text.length();
        mEditText.setText(text);
        mEditText.setSelection(len);
    }

    public FTextView getLeftText() {
        return mLeftText;
    }

    public FTextView getRightText() {
        return mRightText;
    }

    public ImageView getLeftImage() {
        return mLeftImage;
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    public ImageView getClear() {
        return mClear;
    }

    /**
     * Masks the text again for the four password types; other types leave type at -1, and nothing
     * changes. Text passwords get the text password variation, and numeric ones get the number
     * password variation.
     */
    public void hidePassword() {
        int type = -1;
        switch (mInputType) {
            case PASSWORD:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD_NUMBER:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case PASSWORD_MUST_LETTER:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD_MUST_NUMBER_LETTER:
                type = InputType.TYPE_CLASS_TEXT;
                break;
        }

        if (type != -1) {
            mEditText.setInputType(type | (type == InputType.TYPE_CLASS_TEXT ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
            selectionEnd();
        }
    }

    /**
     * Reveals password text by adding the visible-password variation to the class picked for the
     * password type; non-password types are left alone.
     */
    public void showPassword() {
        int type = -1;
        switch (mInputType) {
            case PASSWORD:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD_NUMBER:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case PASSWORD_MUST_LETTER:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD_MUST_NUMBER_LETTER:
                type = InputType.TYPE_CLASS_TEXT;
                break;
        }

        if (type != -1) {
            mEditText.setInputType(type | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            selectionEnd();
        }
    }

    /**
     * Compares the raw input type with two fixed values, so any extra flag on the type makes it
     * return false.
     */
    public boolean isVisiblePassword() {
        int type = mEditText.getInputType();
        return (type == 145 || type == 146);
    }

    /**
     * Exact comparison of the raw input type against two fixed values; the watcher uses the result
     * to decide which fields reject CJK characters.
     */
    public boolean isPassword() {
        int type = mEditText.getInputType();
        return (type == 129 || type == 130);
    }

    /**
     * Refocuses the editor and shows the keyboard after the toast so the user can correct the
     * input. The view's context must be an FCptActivity or an FActivity, because any other context
     * fails the cast.
     */
    protected void notification(String msg) {
        mEditText.requestFocus();
        Context context = getContext();
        if (context instanceof FCptActivity) {
            ((FCptActivity) getContext()).showToast(msg);
        } else {
            ((FActivity) getContext()).showToast(msg);
        }
        ViewUtils.get().showSoftKeyboard(mEditText);
    }

    private void showClear(boolean isShow) {
        mClear.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * Converts dp to pixels, then delegates to the int overload, which works in pixels.
     */
    public void setLeftMargin(float margin) {
        int px = Util.dipToPx(margin);
        setLeftMargin(px);
    }

    /**
     * Applies the margin to each visible left view and sets the editor's left gap to 0 when both
     * left views are gone, or 6dp otherwise. Margins of hidden views are left untouched.
     */
    public void setLeftMargin(int margin) {
        if (mLeftText.getVisibility() != GONE) {
            LayoutParams params;
            if (mLeftText.getLayoutParams() == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            } else {
                params = (LinearLayout.LayoutParams) mLeftText.getLayoutParams();
            }
            params.leftMargin = margin;
            mLeftText.setLayoutParams(params);
        }

        if (mLeftImage.getVisibility() != GONE) {
            LayoutParams params;
            if (mLeftImage.getLayoutParams() == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            } else {
                params = (LinearLayout.LayoutParams) mLeftImage.getLayoutParams();
            }
            params.leftMargin = margin;
            mLeftImage.setLayoutParams(params);
        }

        LayoutParams editParams = (LayoutParams) mEditText.getLayoutParams();
        if (editParams != null) {
            if (mLeftText.getVisibility() == GONE && mLeftImage.getVisibility() == GONE) {
                editParams.leftMargin = 0;
            } else {
                editParams.leftMargin = Util.dipToPx(6);
            }
        }
    }

    public void setRightMargin(float margin) {
        int px = Util.dipToPx(margin);
        setRightMargin(px);
    }

    /**
     * Applies the margin to the clear button when clearing is enabled and to each visible right
     * view. The editor keeps 6dp on its right unless clearing is off and both left views are gone.
     */
    public void setRightMargin(int margin) {
        if (isClear) {
            LayoutParams params;
            if (mClear.getLayoutParams() == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            } else {
                params = (LinearLayout.LayoutParams) mClear.getLayoutParams();
            }
            params.rightMargin = margin;
            mClear.setLayoutParams(params);
        }
        if (mRightText.getVisibility() != GONE) {
            LayoutParams params;
            if (mRightText.getLayoutParams() == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            } else {
                params = (LinearLayout.LayoutParams) mRightText.getLayoutParams();
            }
            params.rightMargin = margin;
            mRightText.setLayoutParams(params);
        }

        if (mRightImage.getVisibility() != GONE) {
            LayoutParams params;
            if (mRightImage.getLayoutParams() == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            } else {
                params = (LinearLayout.LayoutParams) mRightImage.getLayoutParams();
            }
            params.rightMargin = margin;
            mRightImage.setLayoutParams(params);
        }

        LayoutParams editParams = (LayoutParams) mEditText.getLayoutParams();
        if (editParams != null) {
            if (!isClear && mLeftText.getVisibility() == GONE && mLeftImage.getVisibility() == GONE) {
                editParams.rightMargin = 0;
            } else {
                editParams.rightMargin = Util.dipToPx(6);
            }
        }
    }

    public void setLeftText(@StringRes int strId) {
        setLeftText(getContext().getResources().getString(strId));
    }

    /**
     * An empty or null string hides the label as GONE so it takes no space, then the left margins
     * are recomputed.
     */
    public void setLeftText(String str) {
        mLeftText.setText(str);
        mLeftText.setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
        setLeftMargin(leftMargin);
    }

    public void setRightText(@StringRes int strId) {
        setRightText(getContext().getResources().getString(strId));
    }

    public void setRightText(String str) {
        mRightText.setText(str);
        mRightText.setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
        setRightMargin(rightMargin);
    }

    /**
     * Errors from a missing or invalid resource id are swallowed, giving a null drawable, which
     * hides the image.
     */
    public void setLeftDrawable(@DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = getContext().getResources().getDrawable(resId);
        } catch (Exception e) {

        }

        setLeftDrawable(drawable);
    }

    public void setLeftDrawable(Drawable drawable) {
        mLeftImage.setImageDrawable(drawable);
        mLeftImage.setVisibility(drawable == null ? GONE : VISIBLE);
        setLeftMargin(leftMargin);
    }

    public void setRightDrawable(@DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = getContext().getResources().getDrawable(resId);
        } catch (Exception e) {

        }

        setRightDrawable(drawable);
    }

    public void setRightDrawable(Drawable drawable) {
        mRightImage.setImageDrawable(drawable);
        mRightImage.setVisibility(drawable == null ? GONE : VISIBLE);
        setRightMargin(rightMargin);
    }

    public void setClearDrawable(@DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = getContext().getResources().getDrawable(resId);
        } catch (Exception e) {

        }

        setClearDrawable(drawable);
    }

    /**
     * A null drawable hides the clear button as GONE; otherwise it is visible only when there is
     * text, clearing is enabled and the editor has focus.
     */
    public void setClearDrawable(Drawable drawable) {
        mClear.setImageDrawable(drawable);
        mClear.setVisibility(drawable == null ? GONE : (isHaveText && isClear && mEditText.hasFocus() ? VISIBLE : INVISIBLE));
        setRightMargin(rightMargin);
    }

    public ArrayList<String> getLimits() {
        return mLimits;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Only stores the value; the length filter is installed once in init from the attribute.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public FEditText getEditText() {
        return mEditText;
    }

    /**
     * Sets the shared listener on the view that ViewUtils returns as root, then registers or
     * unregisters this view. The lock is this instance only, while the listener and its list are
     * shared by every EditorView.
     */
    public synchronized void setOutSlideClose(boolean isOutSlideClose) {
        View root = ViewUtils.get().getRootView(this);
        root.setOnTouchListener(mSlideTouchListener);
        mOutSlideClose = isOutSlideClose;
        if (isOutSlideClose) {
            mSlideTouchListener.addView(this);
        } else {
            mSlideTouchListener.removeView(this);
        }
    }

    /**
     * One listener shared by every EditorView; a touch on the root it is set on moves focus onto
     * each registered view, taking focus from their inner editors, and the touch is consumed.
     */
    private static class OnOutSlideTouchListener implements View.OnTouchListener {
        private static OnOutSlideTouchListener mSlideTouchListener;
        private ArrayList<View> views = new ArrayList<>();

        /**
         * Lazily creates the single instance with double-checked locking.
         */
        public static OnOutSlideTouchListener get() {
            if (mSlideTouchListener == null) {
                synchronized (OnOutSlideTouchListener.class) {
                    if (mSlideTouchListener == null) {
                        mSlideTouchListener = new OnOutSlideTouchListener();
                    }
                }
            }

            return mSlideTouchListener;
        }

        /**
         * Making each view focusable in touch mode lets requestFocus move focus onto the row, so
         * the inner editor loses it and onFocusChange hides the keyboard; with several views
         * registered, focus ends on the last one.
         */
        public void removeFocus() {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view != null) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                }
            }
        }

        /**
         * Drops null entries first, then adds the view only if absent, so repeated attach calls
         * register it once.
         */
        public void addView(View view) {
            clear();
            if (!views.contains(view)) {
                views.add(view);
            }
        }

        public void removeView(View view) {
            clear();
            if (views.contains(view)) {
                views.remove(view);
            }
        }

        public View getView(int position) {
            return views.get(position);
        }

        /**
         * Scans the list and removes null entries as they are found.
         */
        private void clear() {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view == null) {
                    views.remove(i);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            removeFocus();
            return true;
        }
    }

    /**
     * Losing focus hides the keyboard and shows the normal background, while gaining it shows the
     * keyboard and the focus background. The clear button shows only while focused, with text
     * present and clearing enabled.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.get().hideSoftKeyboard(mEditText);
            setBackgroundDrawable(mNormalBackground);
        } else {
            ViewUtils.get().showSoftKeyboard(mEditText);
            setBackgroundDrawable(mFocusBackground);
        }

        showClear(hasFocus && isHaveText && isClear);

    }

    /**
     * Maps the enum to Android input type flags and applies them at once. NUMBER_MONEY and
     * NUMBER_DECIMAL get the same decimal flags and differ only in the watcher and check rules.
     */
    public void setInputType(UserInputType inputType) {
        this.mInputType = inputType;
        int type = InputType.TYPE_CLASS_TEXT;
        switch (mInputType) {
            case TEXT:
                type = InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PASSWORD_NUMBER:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            case PASSWORD_MUST_LETTER:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PASSWORD_MUST_NUMBER_LETTER:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case NUMBER:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case NUMBER_MONEY:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case NUMBER_DECIMAL:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
        }
        mEditText.setInputType(type);
    }

    /**
     * EditorView输入类型
     */
    public enum UserInputType {
        /**
         * Each constant carries the int used by the inputType XML attribute; mapIntToValue turns
         * that int back into a constant.
         */
        TEXT(0),

        /**
         * 密码
         */
        PASSWORD(1),
        /**
         * 数字密码
         */
        PASSWORD_NUMBER(2),

        /**
         * 密码且必须包含字母
         */
        PASSWORD_MUST_LETTER(3),

        /**
         * 密码且必须包含数字和字母
         */
        PASSWORD_MUST_NUMBER_LETTER(4),
        /**
         * 数字（整数）
         */
        NUMBER(5),
        /**
         * 数字（最小0.01）
         */
        NUMBER_MONEY(6),
        /**
         * 数字（小数）
         */
        NUMBER_DECIMAL(7);

        private int mIntValue;

        /**
         * Linear search over the constants; an int with no match, e.g. 9, yields TEXT.
         */
        static UserInputType mapIntToValue(int modeInt) {
            for (UserInputType type : values()) {
                if (modeInt == type.getIntValue()) {
                    return type;
                }
            }
            return getDefault();
        }

        static UserInputType getDefault() {
            return TEXT;
        }

        int getIntValue() {
            return mIntValue;
        }

        UserInputType(int modeInt) {
            mIntValue = modeInt;
        }
    }

    public void setOnEnterListener(OnEnterListener l) {
        onEnterListener = l;
    }

    /**
     * Called by the editor action listener in init when an ENTER key event arrives.
     */
    public interface OnEnterListener {
        void OnEnterPress();
    }
}
