package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Configuration;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMGConfigurationUnityTest {
    @Before
    public void setUp() {
        SdkTestSupport.launch();
    }

    @Test
    public void unitySettingsReachTheConfiguration() {
        NMGConfigurationUnity.nmg_configuration_setGameCode("OTHER");
        NMGConfigurationUnity.nmg_configuration_setMarket("onestore");
        NMGConfigurationUnity.nmg_configuration_setHttpTimeOutSec(12);
        NMGConfigurationUnity.nmg_configuration_setUsePush(true);
        NMGConfigurationUnity.nmg_configuration_setSDKType("Unity");
        NMGConfigurationUnity.nmg_configuration_setOTPLength(6);
        NMGConfigurationUnity.nmg_configuration_setIsHiddenNoticeTitleBar(true);

        assertEquals("OTHER", Configuration.getGameCode());
        assertEquals("onestore", NMGConfigurationUnity.nmg_configuration_getMarket());
        assertEquals(12, Configuration.getHttpTimeOutSec());
        assertTrue(NMGConfigurationUnity.nmg_configuration_getUsePush());
        assertEquals("unity", NMGConfigurationUnity.nmg_configuration_getSDKType());
        assertEquals(6, Session.OTP_LENGTH);
        assertTrue(Configuration.IS_HIDDEN_NOTICE_TITLE_BAR);
        assertEquals(Configuration.getSDKVersion(), NMGConfigurationUnity.nmg_configuration_getSDKVersion());
    }

    @After
    public void tearDown() {
        Session.OTP_LENGTH = 8;
        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = false;
    }

    @Test
    public void languagesKeepTheirUnityNumbersAndUnknownOnesAreNone() {
        NMGConfigurationUnity.nmg_configuration_setLanguage(3);
        assertEquals(Configuration.Language.ENGLISH, Configuration.getLanguage());
        NMGConfigurationUnity.nmg_configuration_setLanguage(17);
        assertEquals(17, NMGConfigurationUnity.nmg_configuration_getLanguage());
        NMGConfigurationUnity.nmg_configuration_setLanguage(18);
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
        assertEquals(0, NMGConfigurationUnity.nmg_configuration_getLanguage());
    }
}
