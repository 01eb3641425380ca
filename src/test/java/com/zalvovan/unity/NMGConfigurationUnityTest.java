package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;

import com.zalvovan.Configuration;
import com.zalvovan.SdkTestSupport;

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
