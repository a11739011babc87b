/*
 * Declares the view-finder contract: set-up, framing rectangle, width and height.
 */
package com.mivovel.ui.view.zxing;

import android.graphics.Rect;

/**
 * View 帮助接口
 *
 */
public interface IViewFinder {

  void setupViewFinder();

  Rect getFramingRect();

  int getHeight();

  int getWidth();

}
