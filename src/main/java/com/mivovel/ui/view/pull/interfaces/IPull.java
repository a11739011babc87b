/*
 * Contract for a pull-to-refresh container that wraps a view of type T and exposes its loading
 * layouts, mode, state and listeners. Callers start and finish refreshing through refresh and
 * complete. Friction, touch filtering, over-scroll and scrolling during a refresh are set through
 * toggles, and an empty-state view is configured through its own group of setters. Header and
 * footer layouts can be replaced with LoadingLayoutBase instances. String constants at the end
 * name keys for each piece of container state.
 */
package com.mivovel.ui.view.pull.interfaces;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.animation.Interpolator;

import com.mivovel.ui.view.pull.base.LoadingLayoutBase;
import com.mivovel.ui.view.pull.base.PullBase;

public interface IPull<T extends View> {

	public boolean getFilterTouchEvents();

	public ILoadingLayout getLoadingLayout();
	
	/**
	 * Overload that picks a layout by the flag; ILoadingLayout.isHeader reports which side a
	 * layout belongs to.
	 */
	public ILoadingLayout getLoadingLayout(boolean isHeader);

	public PullBase.Mode getMode();

	public T getPullView();

	public PullBase.Mode getCurrentMode();

	public PullBase.State getState();

	public boolean isPullToRefreshEnabled();

	public boolean isPullToRefreshOverScrollEnabled();

	public boolean isRefreshing();

	public boolean isScrollingWhileRefreshingEnabled();

	public void complete();

	public void refresh();

	/**
	 * Overload of refresh taking a clearAll flag; the no-argument form shares the same name.
	 */
	public void refresh(boolean clearAll);

	public boolean refreshDemo();

	public void setFilterTouchEvents(boolean filterEvents);

	public void setHasPullDownFriction(boolean hasFriction);

	public void setHasPullUpFriction(boolean hasFriction);

	void setScrollAnimationInterpolator(
			Interpolator interpolator);

	public void setMode(PullBase.Mode mode);

	public void setOnPullEventListener(
			PullBase.OnPullEventListener<T> event);

	public void setOnPullListener(
			PullBase.OnPullListener<T> listener);

	public void setOnEmptyClickListener(View.OnClickListener listener);

	public void setPullToRefreshOverScrollEnabled(boolean enabled);

	public void setScrollingWhileRefreshingEnabled(boolean allow);
	
	public void setShowViewWhileRefreshing(boolean showView);
	
	public boolean isShowViewWhileRefreshing();
	
	/**
	 * Empty-state group: the view itself, its label, a drawable given as an object or a resource
	 * id, margins, and a show/hide switch.
	 */
	void setEmptyView(View view);
	
	void setEmptyLabel(String label);
	
	void setEmptyDrawable(Drawable mDefaultDrawable);

	void setEmptyDrawable(@DrawableRes int resId);
	
	void setEmptyMargin(int left, int top, int right, int bottom);
	
	void showEmptyView(boolean isShow);

	public void setFooterLayout(LoadingLayoutBase headerLayout);
	
	public void setHeaderLayout(LoadingLayoutBase headerLayout);

	/**
	 * Interface fields are implicitly static and final, so these ptr_-prefixed strings are shared
	 * constants, one key per piece of state the names list plus one for the superclass state.
	 */
	public final String STATE_CURRENT_MODE = "ptr_current_mode";
	public final String STATE_MODE = "ptr_mode";
	public final String STATE_SCROLLING_REFRESHING_ENABLED = "ptr_disable_scrolling";
	public final String STATE_SHOW_REFRESHING_VIEW = "ptr_show_refreshing_view";
	public final String STATE_STATE = "ptr_state";
	public final String STATE_SUPER = "ptr_super";
}
