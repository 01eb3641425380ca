/*
 * Builds the three product-list endpoint URLs and shares them through a lazily created singleton.
 * The host comes from the application's manifest metadata when it is set, otherwise from the IAP
 * zone. An unrecognised zone sets the error flag and leaves all three URLs null, so callers should
 * check isError first.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * Zone(dev/real)에 따른 도메인 정보 정의
 */
public class SkuEnvironment {
    private static final String TAG = "SkuManager";

    private static final Object lock = new Object();
    private static SkuEnvironment theInstance = null;

    private static final String SKU_HOST_META_KEY = "net.zalvovan.m.billing.raven.sku.host";

    private static final String SKU_HOST__DEV = "product-dev.example";
    private static final String SKU_HOST__REL = "product.example";

    private static final String HOST_PROTOCOL = "https://";

    private static final String SKU_URL = "/product/product_list_select";
    private static final String SKU_PRIVATE_URL = "/product/product_list_custom";
    private static final String SKU_PRIVATE_IDS_URL = "/product/product_list_custom_ids";

    /**
     * Static, so once an unknown zone sets it, it stays true for the life of the process.
     */
    private static boolean isError = false;

    private String mSkuURL = null;
    private String mSkuPrivateURL = null;
    private String mSkuPrivateIdsURL = null;

    /**
     * 생성자
     */
    private SkuEnvironment(Context context) {
        setHostInfo(context);
    }

    public boolean isError() {
        return isError;
    }

    public String getSkuListUrl() {
        return mSkuURL;
    }

    public String getSkuPrivateUrl() {
        return mSkuPrivateURL;
    }

    public String getSkuPrivateIdsUrl() {
        return mSkuPrivateIdsURL;
    }

    /**
     * 호스트정보를 지정한다.
     */
    private void setHostInfo(Context context) {

        /*
        Application 에서 SKU_HOST_META_KEY Metadata를 지정하면 그 호스트를 사용한다.
         */
        String hostName = Utility.getMetaData(context, SKU_HOST_META_KEY);

        // A metadata host skips the zone check entirely, so isError can only be set when no
        // metadata is present.
        if (hostName == null) {
            String zone = IAP.getZone();
            if (zone.toLowerCase().equalsIgnoreCase("dev")) {
                hostName = SKU_HOST__DEV;

            } else if (zone.equalsIgnoreCase("real")) {
                hostName = SKU_HOST__REL;

            } else {
                isError = true;
                IAP.logIAP(TAG, "SKU Environment Unknown Error : " + zone);
            }
        }

        if (!isError()) {
            mSkuURL = HOST_PROTOCOL + hostName + SKU_URL;
            mSkuPrivateURL = HOST_PROTOCOL + hostName + SKU_PRIVATE_URL;
            mSkuPrivateIdsURL = HOST_PROTOCOL + hostName + SKU_PRIVATE_IDS_URL;

            IAP.logIAP(TAG, "SKU Environment : " + hostName);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //  Singleton + Factory
    ///////////////////////////////////////////////////////////////////////////////

    public static SkuEnvironment getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        synchronized (lock) {
            if (theInstance == null) {
                theInstance = new SkuEnvironment(context);
            }

            return theInstance;
        }
    }
}
