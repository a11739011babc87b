/*
 * Contract for a pull-to-refresh header or footer layout: the label shown in each pull phase, the
 * last-updated label, the indicator drawable, the typeface, shadow styling, and whether the layout
 * is the header.
 */
package com.mivovel.ui.view.pull.interfaces;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

public interface ILoadingLayout {
	
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);
	
	public boolean isHeader();
	
	public void setShadow(boolean isShadow);
	
	/**
	 * The second shadow overload takes explicit colours; only the text colour carries the
	 * colour-int annotation.
	 */
	public void setShadow(int backgroundColor,@ColorInt int textColor);
}
