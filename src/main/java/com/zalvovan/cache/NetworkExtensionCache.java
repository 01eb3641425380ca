package com.zalvovan.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Extra fields that the kits add to their page URLs and deep links: the channel ID keys of the
 * player's connected channels (for example "naverKey"), as the sign-in answer lists them.
 */
public class NetworkExtensionCache {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    private static NetworkExtensionCache instance;

    public static synchronized NetworkExtensionCache getInstance() {
        if (instance == null)
            instance = new NetworkExtensionCache();
        return instance;
    }

    private NetworkExtensionCache() { }

    public synchronized Set<String> keySet() {
        return new java.util.LinkedHashSet<String>(fields.keySet());
    }

    public synchronized String get(String key) {
        return fields.get(key);
    }

    public synchronized void put(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void clear() {
        fields.clear();
    }
}
