package net.zalvovan;

import static org.junit.Assert.assertEquals;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.core.ConfigurationImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    @Before
    public void setUp() {
        SdkTestSupport.setUp();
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
