package com.zalvovan.unity.facebook;

/**
 * The Facebook kit's platform logs: the kit-version log that every channel kit sends.
 */
public class FacebookLog extends com.zalvovan.naver.NaverLog {
}
