package app.withdraw.ad;

import android.app.Activity;

import app.withdraw.core.ad.AdCache;

import com.to.base.common.LogUtils;
import com.to.base.network2.AdCacheItem;

/**
 * Stand-in for the ad network, which is not rebuilt here: preload logs the request and "loads" one
 * placeholder ad for its code id into AdCache.
 */
public class AdLoader {

    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    public void preload(Activity activity, AdRequest request) {
        LogUtils.debug("AdLoader", "preload", request.getCodeId(), request.getDescription());
        AdCache.getInstance().addAd(new AdCacheItem(request.getCodeId(), request.getDescription()));
    }

}
