package com.zalvovan.uiview.customshop;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;

/**
 * The custom shop's deep links: the kits' deep links of NoticeDeepLinkManager, and the billing's
 * (nmiap&lt;gameCode&gt;://) skulist and purchase links, which the billing answers to
 * nm&lt;gameCode&gt;://customshop/skulist and /purchase?resultCode=.
 */
public class CustomShopDeepLinkManager extends NoticeDeepLinkManager {
    private static final String TAG = CustomShopDeepLinkManager.class.getName();

    /** Asks the billing for the shop's SKU list with the store's prices, stored under CustomShopDataManager.SKU_LIST_KEY. */
    public static Uri getSkuListUri() {
        Uri.Builder builder = billingUri("skulist");
        builder.appendQueryParameter("storedKey", CustomShopDataManager.SKU_LIST_KEY);
        builder.appendQueryParameter("kindType", "C");
        builder.appendQueryParameter("callbackUri", "customshop/skulist");
        return build(builder);
    }

    /** Buys the product that the shop's page offers the person (its pattern and campaign go with it). */
    public static Uri getPurchaseUri(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        Uri.Builder builder = billingUri("purchase");
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("trackingId", trackingId);
        builder.appendQueryParameter("pMode", "WV");
        builder.appendQueryParameter("callbackUri", "customshop/purchase");
        builder.appendQueryParameter("personId", personId);
        builder.appendQueryParameter("patternCode", patternCode);
        builder.appendQueryParameter("campaignId", campaignId);
        for (String key : NetworkExtensionCache.getInstance().keySet())
            builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
        return build(builder);
    }

    private static Uri.Builder billingUri(String host) {
        return new Uri.Builder().scheme(PromotionDeepLinkManager.getIAPScheme()).authority(host)
                .appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket())
                .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
    }

    private static Uri build(Uri.Builder builder) {
        String world = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(world))
            builder.appendQueryParameter("worldId", world);
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }
}
