/*
 * Shows a list of image strings as zoomable pages: for each position it builds a full-size
 * FrameLayout holding a PhotoView and a centered loading overlay, then loads the string at that
 * index into the PhotoView through ImageUtils with a Glide request listener. The overlay appears
 * only if loading is still running 450 ms later. The listener hides it and stops its animation on
 * success or failure, and on failure it swaps in a fallback icon. Tap and long-press listeners
 * given to the constructors go straight to each PhotoView and may be null.
 */
package com.mivovel.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivovel.R;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.view.photoview.PhotoView;
import com.mivovel.ui.view.photoview.PhotoViewAttach;
import com.mivovel.ui.view.widget.FTextView;

public class ImagePreviewAdapter extends FPagerAdapter<String> {
    private PhotoViewAttach.OnViewTapListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    public ImagePreviewAdapter() {
        this(null, null);
    }

    public ImagePreviewAdapter(PhotoViewAttach.OnViewTapListener onClickListener) {
        this(onClickListener, null);
    }

    public ImagePreviewAdapter(View.OnLongClickListener onLongClickListener) {
        this(null, onLongClickListener);
    }

    public ImagePreviewAdapter(PhotoViewAttach.OnViewTapListener onClickListener, View.OnLongClickListener onLongClickListener) {
        super();
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public View createView(int position, ViewGroup parent, String data) {
        // data is not passed on; makeViewLayout reads the same entry back from getList() by
        // position.
        return makeViewLayout(parent, position);
    }

    private View makeViewLayout(ViewGroup container, int position) {
        Context context = container.getContext();
        FrameLayout layout = new FrameLayout(context);
        // The page root's id is its list position.
        layout.setId(position);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        final PhotoView photo = new PhotoView(context);
        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        photo.setLayoutParams(photoParams);
        // A fixed id lets code find the photo inside any page root.
        photo.setId(R.id.galleryPreviewPhoto);
        photo.setOnViewTapListener(onClickListener);
        photo.setOnLongClickListener(onLongClickListener);
        // FIT_CENTER holds while loading; the listener switches to CENTER_CROP on success or
        // CENTER for the fallback icon.
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(photo);

        final FrameLayout progressLayout = new FrameLayout(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressLayout.setLayoutParams(progressParams);
        final ImageView progress = new ImageView(context);
        progress.setImageResource(R.drawable.load_circle_point);
        final FTextView percent = new FTextView(context);
        percent.setTextSize(13f);
        percent.setTextColor(0xFFEEEEEE);
        percent.setShadowLayer(3f, 3f, 3f, 0x50888888);
        FrameLayout.LayoutParams percentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        percentParams.gravity=Gravity.CENTER;
        percent.setLayoutParams(percentParams);
        progressLayout.addView(progress);
        progressLayout.addView(percent);
        progressLayout.setVisibility(View.GONE);
        layout.addView(progressLayout);

        String imageUrl = getList().get(position);
        // INVISIBLE marks the load as still running: the delayed task shows the overlay only when
        // visibility is not GONE, and both listener callbacks set GONE, so a load finishing within
        // 450 ms never shows it.
        progressLayout.setVisibility(View.INVISIBLE);
        percent.setText("");
        // The cast requires load_circle_point to be an AnimationDrawable, or it throws
        // ClassCastException.
        final AnimationDrawable animationDrawable = (AnimationDrawable) progress.getDrawable();
        progressLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressLayout.getVisibility() != View.GONE) {
                    progressLayout.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                }
            }
        }, 450);
        // thumbnail(0.6f) makes Glide show a copy at 0.6 of the target size while the full image
        // loads.
        ImageUtils.get().display(photo, imageUrl)
                .thumbnail(0.6f)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        photo.setScaleType(ImageView.ScaleType.CENTER);
                        photo.setImageResource(R.drawable.ic_load_gallery);
                        progressLayout.setVisibility(View.GONE);
                        animationDrawable.stop();
                        // Returning true tells Glide the failure is handled, so its own error
                        // handling does not replace the fallback icon set here.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable bitmap, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        progressLayout.setVisibility(View.GONE);
                        animationDrawable.stop();
                        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Returning false lets Glide put the loaded drawable into the PhotoView as
                        // usual.
                        return false;
                    }
                })
                .into(photo);
        return layout;
    }
}
