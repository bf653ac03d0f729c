/*
 * Sorts the device into three fixed manufacturer groups by Build.MANUFACTURER.
 */
package com.to.base.common;

import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

public class RomUtils {

    public static boolean isPinBlockedRom() {
        return isManufacturer("vivo");
    }

    public static boolean isPinPromptRom() {
        return isManufacturer("huawei", "honor", "samsung", "google");
    }

    public static boolean isQPinPromptRom() {
        return isManufacturer("xiaomi", "oppo");
    }

    private static boolean isManufacturer(String... names) {
        // Lower-casing with Locale.ROOT keeps the check independent of the device language. The
        // match is exact, so a manufacturer string with extra words falls in no group.
        return Arrays.asList(names).contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

}
