package com.ly.buildhome.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.ly.buildhome.constant.Constant;

/**
 * The SMS code button's countdown: start() disables the button and shows the seconds left for
 * 60 s, then gives the button back its text.
 */
public class VerCodeCount extends CountDownTimer {
    private final TextView textView;
    private final CharSequence text;

    public VerCodeCount(TextView textView) {
        // The long cast keeps the multiplication from overflowing int.
        super((long) Constant.MAX_COUNT * Constant.DELAY_MILLIS, Constant.DELAY_MILLIS);
        this.textView = textView;
        // The text held now is the one restored on finish.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Rounds up, so the first tick shows the full count and the last shows "1s" rather than
        // "0s".
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(text);
    }
}
