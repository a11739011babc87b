/*
 * Lazily creates a single holder for a typeface loaded from a font asset, and getDefaultFont()
 * hands that typeface out. The constructor runs a configuration check and then loads the asset.
 * Any exception from either step is swallowed, so fui stays null and getDefaultFont() returns
 * null.
 */
package com.mivovel.data;

import android.graphics.Typeface;

import com.mivovel.FUtil;
import com.mivovel.config.ConfigUtil;

@SuppressWarnings("unused")
public final class TTF {
	private static volatile TTF TTF;
	private Typeface fui;
	
	private TTF() {
		try {
			ConfigUtil.checkIsOpenedCustomTTF();
			fui = Typeface.createFromAsset(FUtil.get().app().getAssets(), FPath.ASSETS_FILE_FONT_FUI);
			if (FUtil.get().getAppConfig().isUseCustomTTF() && fui == null)
				throw new RuntimeException("Fui font does not exist, please TTF format of the font on the assets / font directory.");
		} catch (Exception ignored) {}
	}
	
	/**
	 * 获得fui字体
	 */
	public Typeface getDefaultFont() {
		return fui;
	}
	
	public static TTF get() {
		if (TTF == null) {
			synchronized (TTF.class) {
				if (TTF == null) {
					TTF = new TTF();
				}
			}
		}
		return TTF;
	}
}
