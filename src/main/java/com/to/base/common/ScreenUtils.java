/*
 * Screen width in pixels from the system display metrics, read once when the class loads and not
 * updated afterwards.
 */
package com.to.base.common;

import android.content.res.Resources;

public class ScreenUtils {

    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

}
