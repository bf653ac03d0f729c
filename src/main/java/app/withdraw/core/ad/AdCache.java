/*
 * Process-wide store of cached ads, grouped into insertion-ordered lists by code id.
 */
package app.withdraw.core.ad;

import com.to.base.network2.AdCacheItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AdCache {

    private static final AdCache instance = new AdCache();

    private final Map<String, LinkedList<AdCacheItem>> ads = new HashMap<>();

    public static AdCache getInstance() {
        return instance;
    }

    /**
     * Returns the live list rather than a copy, or null when no ad was ever added for codeId.
     */
    public LinkedList<AdCacheItem> getCachedAds(String codeId) {
        return ads.get(codeId);
    }

    public void addAd(AdCacheItem item) {
        // The list is created on the first ad for a code id; later items are appended, including
        // duplicates.
        if (!ads.containsKey(item.codeId)) {
            ads.put(item.codeId, new LinkedList<AdCacheItem>());
        }
        ads.get(item.codeId).add(item);
    }

}
