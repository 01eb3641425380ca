package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * SkuManager를 관리하는 클래스
 */
public class SkuManagerFactory {

    private static final String TAG = "SkuManagerFactory";

    /**
     * One entry per storedKey, and the entry also marks a query on that key as in progress; access
     * goes through the class lock.
     */
    private static Map<String, SkuManager> factory = new HashMap<>();

    /**
     * key로 해당 SkuManager 객체를 가져온다. 없으면 새로 만들어 등록한다.
     * 형태: <key, SkuManager>
     */
    public static SkuManager getInstance(Context context, String key) {
        synchronized (SkuManagerFactory.class) {
            SkuManager item = null;
            if (factory.containsKey(key)) {
                item = factory.get(key);
            } else {
                // A new entry is created on first use of a key and stays until release is called.
                item = new SkuManager(context);
                factory.put(key, item);

                IAP.logIAP(TAG, "skuFactory created > " + key);
            }

            return item;
        }
    }

    /**
     * factory에서 관리되지 않는 새로운 SkuManager 객체를 가져온다.
     */
    public static SkuManager newInstance(Context context) {
        // Not registered, so it neither blocks nor is blocked by containKey checks.
        return new SkuManager(context);
    }

    /**
     * factory에서 해당 key를 가진 객체가 존재하는지 조회
     */
    public static boolean containKey(String key) {
        synchronized (SkuManagerFactory.class) {
            return factory.containsKey(key);
        }
    }

    /**
     * 완료된 SkuManager 객체를 get해서 사용하고 나면 꼭 Release시켜야 한다.
     * key에 해당하는 SkuManager를 완전히 release시킨다.
     */
    public static void release(String key) {
        synchronized (SkuManagerFactory.class) {
            // Removing a key that is absent does nothing, so a double release is harmless.
            factory.remove(key);

            IAP.logIAP(TAG, "skuFactory removed > " + key);
        }
    }
}
