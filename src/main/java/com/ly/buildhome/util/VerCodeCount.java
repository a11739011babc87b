package com.ly.buildhome.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS code button's countdown: start() disables the button and shows the seconds left for
 * 60 s, then gives the button back its text.
 */
public class VerCodeCount extends CountDownTimer {
    private static final long SECONDS = 60;
    private static final long TICK = 1000;

    private final TextView textView;
    private final CharSequence text;

    public VerCodeCount(TextView textView) {
        super(SECONDS * TICK, TICK);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(text);
    }
}
