package com.ly.buildhome.componet.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 循环轮播图：每 3 秒翻一页，点击回调图片在列表中的序号。
 * mode 0 底部显示圆点指示，mode 1 右下角显示“当前/总数”。
 */
public class BannerLayout extends FrameLayout {

    public interface PagerBannersListener {
        void ShowImage(Object item, ImageView iv);

        void onImageClick(int position, View v);
    }

    private static final long CYCLE_DELAY = 3000;
    /**
     * With more than one image, the adapter reports LOOPS copies of the list so the pager can
     * scroll in either direction as if endless. Every position maps back to a real item with
     * position % size.
     */
    private static final int LOOPS = 10000;

    private ViewPager viewPager;
    private LinearLayout dots;
    private TextView pageNumber;
    private ArrayList<?> items = new ArrayList<>();
    private PagerBannersListener listener;
    private boolean cycling;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 3 seconds until cycling is cleared or its callback is removed. With one
     * image or none it stops without reposting.
     */
    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (cycling && items.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = (int) (8 * density);
        addView(dots, dotsParams);
        pageNumber = new TextView(context);
        pageNumber.setTextColor(Color.WHITE);
        pageNumber.setBackgroundColor(Color.parseColor("#80000000"));
        pageNumber.setPadding((int) (8 * density), (int) (2 * density), (int) (8 * density), (int) (2 * density));
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        numberParams.setMargins(0, 0, (int) (12 * density), (int) (8 * density));
        addView(pageNumber, numberParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public void setImageResources(ArrayList<?> items, PagerBannersListener listener, int mode) {
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        dots.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (7 * density), (int) (7 * density));
            lp.setMargins((int) (3 * density), 0, (int) (3 * density), 0);
            dots.addView(dot, lp);
        }
        // Dots appear only in mode 0 with at least two images. The page number appears in any
        // other mode once there is an image.
        dots.setVisibility(mode == 0 && this.items.size() > 1 ? VISIBLE : GONE);
        pageNumber.setVisibility(mode != 0 && this.items.size() > 0 ? VISIBLE : GONE);
        viewPager.setAdapter(new BannerAdapter());
        int size = this.items.size();
        // Starting in the middle leaves about size × 5000 pages to scroll back through, and the
        // start is a multiple of size so it shows item 0. For example, 3 images give a count of
        // 30000, a start of 15000, and 15000 % 3 = 0.
        viewPager.setCurrentItem(size > 1 ? size * (LOOPS / 2) : 0, false);
        // Called directly because setCurrentItem during setup does not reliably fire
        // onPageSelected.
        showIndicator(viewPager.getCurrentItem());
        startImageCycle();
    }

    public void startImageCycle() {
        // Removed first so that repeated starts never leave two timers advancing the pager at
        // once.
        handler.removeCallbacks(cycleTask);
        cycling = true;
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    public void pushImageCycle() {
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a finger is down the timer is paused. On lift or cancel it restarts from a full 3
        // seconds, so the page does not flip right after a swipe.
        if (cycling) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(cycleTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(cycleTask);
                handler.postDelayed(cycleTask, CYCLE_DELAY);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cycling flag is left set, so calling startImageCycle again resumes the rotation.
        handler.removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    private void showIndicator(int position) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        int index = position % size;
        pageNumber.setText((index + 1) + "/" + size);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each call rebuilds every dot's drawable, which keeps the highlighted dot in step
            // with the current item.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : Color.parseColor("#80ffffff"));
            dot.setStroke(1, Color.parseColor("#40000000"));
            dots.getChildAt(i).setBackground(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A single image is not looped, so the pager cannot be swiped past it.
            return items.size() > 1 ? items.size() * LOOPS : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % items.size();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (listener != null) {
                listener.ShowImage(items.get(index), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the index in the list, not the looped pager position.
                        listener.onImageClick(index, v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
