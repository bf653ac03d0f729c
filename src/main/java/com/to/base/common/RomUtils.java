package com.to.base.common;

import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

/**
 * How each ROM's launcher treats requestPinAppWidget, by Build.MANUFACTURER.
 */
public class RomUtils {

    /**
     * Launchers that neither prompt nor pin.
     */
    public static boolean isPinBlockedRom() {
        return isManufacturer("vivo");
    }

    public static boolean isPinPromptRom() {
        return isManufacturer("huawei", "honor", "samsung", "google");
    }

    /**
     * Launchers that prompt only on Android Q.
     */
    public static boolean isQPinPromptRom() {
        return isManufacturer("xiaomi", "oppo");
    }

    private static boolean isManufacturer(String... names) {
        return Arrays.asList(names).contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

}
