package com.mivovel.ui.view.zxing;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Camera preview with QR/barcode decoding, from me.dm7.barcodescanner:zxing; results go to the
 * inherited ZXingScannerView.ResultHandler.
 */
public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {

    /**
     * Both constructors only delegate, so the behaviour is entirely the library view's.
     */
    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
