/*
 * Describes a screen built around one adapter-backed view of type V. It has a title bar with
 * title, back, left and three right-hand slots, plus a pull view. Through FUIAdapter, the
 * implementer also creates and binds the item holders. Several item layouts are supported through
 * getViewTypeCount and getItemViewType.
 */
package com.mivovel.common.interfaces;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.adapter.ViewHolder;
import com.mivovel.ui.view.pull.base.PullBase;

/**
 * <V> extends View
 * <H> extends ViewHolder
 * <D> data
 */

public interface FUIView<V extends View, H extends ViewHolder, D> extends FUIAdapter<H, D> {
    V getAdapterView();

    FBaseAdapter<H, D> getAdapter();

    /**
     * getItemView type count, &gt; 1
     *
     * @return Type count
     */
    int getViewTypeCount();

    /**
     * Get item Type
     *
     * @param position position
     * @return Type(value Range:0 - getViewTypeCount())
     */
    int getItemViewType(int position);

    View getTitleLayout();

    TextView getTitleView();

    void setTitle(@StringRes int title);

    void setTitle(CharSequence title);

    void setTitleBackground(@ColorInt int color);

    void setTitleBackground(Drawable backDra);

    void setTitleDrawable(Drawable titleDra);

    PullBase getPullView();

    void onTitleClick(View view);

    TextView getLeft();

    void setLeft(@StringRes int left);

    void setLeft(CharSequence left);

    void setLeftDrawable(Drawable drawable);

    void onLeftClick(View view);

    TextView getRightA();

    void setRightA(@StringRes int rightA);

    void setRightA(CharSequence rightA);

    void setRightADrawable(Drawable drawable);

    TextView getRightB();

    void setRightB(@StringRes int rightB);

    void setRightB(CharSequence rightB);

    void setRightBDrawable(Drawable drawable);

    TextView getRightC();

    void setRightC(@StringRes int rightC);

    void setRightC(CharSequence rightC);

    void setRightCDrawable(Drawable drawable);

    /**
     * One callback serves all of the right-hand title slots, which are told apart by the id
     * argument.
     */
    void onRightItemClick(View view, int id);

    TextView getBack();

    void setBack(@StringRes int back);

    void setBack(CharSequence back);

    void setBackDrawable(Drawable drawable);

    void onBackClick(View view);

    void onViewComplete();
}
