package com.zalvovan.unity.facebook;

/**
 * The Facebook kit's data (its version), the same store as com.zalvovan.facebook.FacebookDataManager.
 */
public class FacebookDataManager extends com.zalvovan.facebook.FacebookDataManager {
}
