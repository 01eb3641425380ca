package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.setUp();
    }

    @Test
    public void settingsGoThroughToTheCore() {
        Configuration.setGameCode("GAME2");
        Configuration.setMarket("onestore");
        Configuration.setHttpTimeOutSec(7);
        Configuration.setUseLog(true);
        Configuration.setUsePush(false);
        Configuration.setUseFixedPlayerID(true);
        Configuration.setLocalizedLevel("2");
        Configuration.setGMC2Url("https://gmc.example");
        assertEquals("GAME2", com.zalvovan.Configuration.getGameCode());
        assertEquals("GAME2", ConfigurationImpl.getInstance().getGameCode());
        assertEquals("onestore", com.zalvovan.Configuration.getMarket());
        assertEquals(7, com.zalvovan.Configuration.getHttpTimeOutSec());
        assertTrue(com.zalvovan.Configuration.getUseLog());
        assertFalse(Configuration.getUsePush());
        assertTrue(Configuration.getUseFixedPlayerID());
        assertEquals("2", Configuration.getLocalizedLevel());
        assertEquals("https://gmc.example", Configuration.getGMC2Url());
        assertEquals(SdkTestSupport.server().getUrl(), Configuration.getZone());
        assertEquals(com.zalvovan.Configuration.getSDKVersion(), Configuration.getSDKVersion());
        Configuration.setContext(activity);
        assertSame(activity.getApplicationContext(), ActivityManager.getInstance().getApplicationContext());
    }

    @Test
    public void languageConvertsByCodeAndCustomLanguageWins() {
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
        Configuration.setLanguage(Configuration.Language.KOREAN);
        assertEquals(com.zalvovan.Configuration.Language.KOREAN, com.zalvovan.Configuration.getLanguage());
        assertEquals(Configuration.Language.KOREAN, Configuration.getLanguage());
        assertEquals("ko-kr", ConfigurationImpl.getInstance().getLanguage());
        Configuration.setCustomLanguage("ko-KR-x-busan");
        assertEquals("ko-KR-x-busan", ConfigurationImpl.getInstance().getLanguage());
        Configuration.setLanguage(null);
        assertEquals(com.zalvovan.Configuration.Language.NONE, com.zalvovan.Configuration.getLanguage());
        assertEquals(com.zalvovan.Configuration.Language.VIETNAMESE, com.zalvovan.Configuration.Language.getLanguage("vi-vn"));
        assertEquals(com.zalvovan.Configuration.SDKType.UNITY, com.zalvovan.Configuration.SDKType.get("Unity"));
    }
}
