package com.mivovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FCptActivity;
import com.mivovel.common.Util;
import com.mivovel.common.enums.AnimType;
import com.mivovel.config.GalleryConfig;
import com.mivovel.data.FPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Crop screen of the gallery. "intent_data" is the image path, "intent_config" the GalleryConfig
 * whose crop mode (RECT, or CIRCLE with transparent corners) and crop size shape the frame. The
 * user moves and pinches the image under the frame; "sure" writes the crop at the crop size under
 * FPath's crop folder and broadcasts MEDIA_SELECTED with "intent_data" = [that path].
 */
public class GalleryCropActivity extends FCptActivity {

    private GalleryConfig mConfig;
    private CropView mCropView;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setContentView(R.layout.act_gallery_crop);
        animation(AnimType.ACT_HORIZONTAL_SIDE, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        useStatusPlaceholder();
        // A missing config falls back to the defaults.
        mConfig = getIntent().getParcelableExtra("intent_config");
        if (mConfig == null) {
            mConfig = new GalleryConfig();
        }
        setBack(R.string.cancel);
        setRightA(R.string.sure);
        Bitmap bitmap = loadBitmap(getIntent().getStringExtra("intent_data"));
        if (bitmap == null) {
            showToast(getString(R.string.not_photo_or_video));
            finish();
            return;
        }
        // A crop size of 0 or less counts as 1, so an unset size gives a square frame. Example:
        // 1080x1920 gives aspect 0.5625.
        int w = mConfig.getCropWidth() > 0 ? mConfig.getCropWidth() : 1;
        int h = mConfig.getCropHeight() > 0 ? mConfig.getCropHeight() : 1;
        mCropView = new CropView(this, bitmap, mConfig.getCropMode() == GalleryConfig.CropMode.CIRCLE, w / (float) h);
        ((FrameLayout) findViewById(R.id.crop)).addView(mCropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Decodes the image no larger than about twice the screen and turns it upright by its EXIF
     * orientation.
     */
    private Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads the bounds only; no pixels are allocated and decode returns null here.
        options.inJustDecodeBounds = true;
        decode(path, options);
        // Example: a 1080x2340 screen gives max 4680.
        int max = Math.max(FContext.get().getScreenWidth(), FContext.get().getScreenHeight()) * 2;
        int sample = 1;
        // Halves until both sides fit. 8000x6000 with max 4680 gives sample 2, i.e. 4000x3000.
        // Unreadable bounds are -1, so the loop is skipped and the next decode returns null.
        while (options.outWidth / sample > max || options.outHeight / sample > max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotations are applied; any other orientation leaves the image as
            // decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException e) {
            // Unreadable EXIF keeps the image unrotated.
            e.printStackTrace();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // Undecodable data gives null; IOException comes only from opening the file.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onRightItemClick(View v, int index) {
        super.onRightItemClick(v, index);
        // Index 0 is the "sure" item set by setRightA.
        if (index == 0 && mCropView != null) {
            boolean circle = mConfig.getCropMode() == GalleryConfig.CropMode.CIRCLE;
            // Same minimum as the aspect, so a size of 0 gives a 1-pixel side.
            Bitmap out = mCropView.crop(Math.max(1, mConfig.getCropWidth()), Math.max(1, mConfig.getCropHeight()));
            // A circle is saved as PNG so its transparent corners survive; JPEG has no alpha.
            File file = new File(FPath.get().SDCARD_IMAGE_CROP, "CROP_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
            file.getParentFile().mkdirs();
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                // PNG ignores the quality value.
                out.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, stream);
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getString(R.string.save_fail));
                // The return skips the broadcast and leaves the screen open.
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            Intent intent = new Intent();
            intent.putExtra("intent_data", paths);
            sendBroadcastMessage(intent, "futil.intent.action.MEDIA_SELECTED");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animation(AnimType.ACT_HORIZONTAL_SIDE, false);
    }

    /**
     * The image under a fixed frame of the crop's aspect ratio; the image always covers the frame.
     */
    static class CropView extends View {
        private final Bitmap mBitmap;
        private final boolean isCircle;
        private final float mAspect;
        /**
         * Maps bitmap pixels to view coordinates. Only scale and translate are ever applied.
         */
        private final Matrix mMatrix = new Matrix();
        private final RectF mFrame = new RectF();
        private final RectF mMapped = new RectF();
        private final Path mMask = new Path();
        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector mScaleDetector;
        /**
         * The smallest scale at which the bitmap covers the frame; set in onSizeChanged.
         */
        private float mMinScale = 1f;
        private float mLastX, mLastY;

        CropView(Context context, Bitmap bitmap, boolean circle, float aspect) {
            super(context);
            mBitmap = bitmap;
            isCircle = circle;
            mAspect = aspect;
            // Semi-transparent black that dims everything outside the frame.
            mMaskPaint.setColor(0xAA000000);
            mBorderPaint.setColor(0xFFFFFFFF);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(Util.dipToPx(1.5f));
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = getScale();
                    // Keeps the total scale between mMinScale and 8 × mMinScale. Example: at 2 ×
                    // min, a pinch factor of 5 is cut to 4.
                    float factor = Math.max(mMinScale / scale, Math.min(mMinScale * 8 / scale, detector.getScaleFactor()));
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    // Zooming out around the focus can expose a frame edge; keepCovered shifts the
                    // image back.
                    keepCovered();
                    return true;
                }
            });
        }

        private float getScale() {
            float[] values = new float[9];
            mMatrix.getValues(values);
            // The x scale is the whole scale because the matrix is never rotated or skewed.
            return values[Matrix.MSCALE_X];
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float margin = Util.dipToPx(24);
            float aw = w - margin * 2;
            float ah = h - margin * 2;
            float fw = aw;
            // Fits by width first, then by height if too tall. Example: a 1080x1920 view with 72
            // px margins and aspect 1 gives a 936x936 frame.
            float fh = aw / mAspect;
            if (fh > ah) {
                fh = ah;
                fw = ah * mAspect;
            }
            mFrame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            mMask.reset();
            // EVEN_ODD turns the inner shape into a hole, so only the outside is dimmed.
            mMask.setFillType(Path.FillType.EVEN_ODD);
            mMask.addRect(0, 0, w, h, Path.Direction.CW);
            if (isCircle) {
                mMask.addOval(mFrame, Path.Direction.CW);
            } else {
                mMask.addRect(mFrame, Path.Direction.CW);
            }
            // The larger ratio covers both sides. Example: frame 936x936 over 4000x3000 gives
            // max(0.234, 0.312) = 0.312.
            mMinScale = Math.max(fw / mBitmap.getWidth(), fh / mBitmap.getHeight());
            // Every size change resets the user's zoom and pan.
            mMatrix.setScale(mMinScale, mMinScale);
            mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * mMinScale / 2,
                    mFrame.centerY() - mBitmap.getHeight() * mMinScale / 2);
        }

        private void keepCovered() {
            mMapped.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(mMapped);
            float dx = 0;
            float dy = 0;
            // At least the minimum scale makes the image no smaller than the frame, so only one
            // side per axis can fall short.
            if (mMapped.left > mFrame.left) dx = mFrame.left - mMapped.left;
            else if (mMapped.right < mFrame.right) dx = mFrame.right - mMapped.right;
            if (mMapped.top > mFrame.top) dy = mFrame.top - mMapped.top;
            else if (mMapped.bottom < mFrame.bottom) dy = mFrame.bottom - mMapped.bottom;
            mMatrix.postTranslate(dx, dy);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
            canvas.drawPath(mMask, mMaskPaint);
            if (isCircle) {
                canvas.drawOval(mFrame, mBorderPaint);
            } else {
                canvas.drawRect(mFrame, mBorderPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event before panning, so a pinch can take over.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The drag goes on from the finger that stays; it is the first one from now on.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(keep);
                    mLastY = event.getY(keep);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // No pan while scaling, but the last point still moves on so the image does
                    // not jump when the pinch ends.
                    if (!mScaleDetector.isInProgress()) {
                        mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                        keepCovered();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
            }
            // Returning true keeps the rest of the gesture after ACTION_DOWN.
            return true;
        }

        /**
         * The part of the image inside the frame, scaled to width x height.
         */
        Bitmap crop(int width, int height) {
            Matrix inverse = new Matrix();
            mMatrix.invert(inverse);
            RectF src = new RectF(mFrame);
            // The inverse maps the frame back into bitmap pixels; it exists because the scale is
            // never zero.
            inverse.mapRect(src);
            Rect srcRect = new Rect();
            src.round(srcRect);
            // Rounding can reach past the bitmap by a pixel, and intersect clips that.
            srcRect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            // ARGB_8888 so the circle's corners can stay transparent.
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            RectF dst = new RectF(0, 0, width, height);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (isCircle) {
                // The oval is drawn first as an alpha mask. SRC_IN then keeps the bitmap only
                // inside it, and without that order the corners would be opaque.
                canvas.drawOval(dst, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            // The source keeps the frame's aspect, so the crop size shapes the output with at most
            // rounding stretch.
            canvas.drawBitmap(mBitmap, srcRect, dst, paint);
            return out;
        }
    }
}
