package com.ly.buildhome.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image getter for Html.fromHtml into a TextView: each <img> starts as an empty placeholder, the
 * image loads in the background, and once it arrives (scaled down to the text width) the text is
 * set again so the lines make room for it.
 */
public class URLImageParser implements Html.ImageGetter {
    private final TextView textView;

    public URLImageParser(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Returned at once with empty bounds, so the text takes no room for the image until it
        // arrives.
        final UrlDrawable urlDrawable = new UrlDrawable();
        Glide.with(textView.getContext()).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // Before the TextView is laid out its width is 0. Then available isn't positive
                // and the image keeps its own size.
                int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (available > 0 && width > available) {
                    // Keeps the aspect ratio, e.g. 1200×800 into 600 gives 600×400.
                    height = height * available / width;
                    width = available;
                }
                Drawable drawable = new BitmapDrawable(textView.getResources(), resource);
                drawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);
                // Setting the same text again makes the TextView lay out its lines with the new
                // bounds.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /**
     * The bounds set on this wrapper decide the space in the text, and the inner drawable is drawn
     * inside them. Alpha and colour filter are ignored.
     */
    private static class UrlDrawable extends Drawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
