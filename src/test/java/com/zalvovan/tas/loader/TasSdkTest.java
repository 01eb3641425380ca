package com.zalvovan.tas.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ProviderInfo;

import com.zalvovan.tas.OnMessageListener;
import com.zalvovan.tas.provider.TasProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasSdkTest {
    private final OnMessageListener listener = new OnMessageListener() {
    };
    private Application app;
    private TasSdk sdk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Constructor<TasSdk> constructor = TasSdk.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName(TasSdk.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        sdk = TasSdk.getInstance();
    }

    private List<String> logs() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAS-SDK")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private ContentProviderController<TasProvider> provider() {
        // registered as the TAS app's provider would be on the device
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.zalvovan.tas.provider";
        return Robolectric.buildContentProvider(TasProvider.class).create(info);
    }

    @Test
    public void initializeLoadsTheExpansionFromThePortTheProviderNamesAndTheGameMessagesReachIt() throws Exception {
        // the provider's server is down: the fetch fails, and a later attempt may retry
        provider().shutdown();
        assertFalse(sdk.initialize(app, listener));
        assertTrue(logs().get(0), logs().get(0).startsWith("Exception occurred while initializing : "
                + "java.util.concurrent.ExecutionException: java.net.ConnectException"));

        ContentProviderController<TasProvider> provider = provider();
        try {
            assertTrue(sdk.initialize(app, listener));
            sdk.sendMessage(7, "level 12 cleared");
            sdk.sendAsyncMessage("{\"event\":\"purchase\"}");
            assertFalse(sdk.initialize(app, listener));
            assertEquals("SDK has already proceed init process", logs().get(logs().size() - 1));

            ClassLoader loader = ReflectionHelpers.getField(sdk, "classLoader");
            Class<?> expansion = loader.loadClass("com.zalvovan.tas.expansion.TasExpansion");
            assertEquals(Arrays.asList("sendMessage 7 level 12 cleared", "sendAsyncMessage {\"event\":\"purchase\"}"),
                    expansion.getField("received").get(null));
        } finally {
            provider.shutdown();
        }
    }

    @Test
    public void refusalsLeaveItUninitialisedAndMessagesBeforeInitialisationAreDropped() {
        assertFalse(sdk.initialize(new ContextWrapper(app), listener));
        assertFalse(sdk.initialize(app, null));
        assertFalse(sdk.initialize(app, listener));
        sdk.sendMessage(1, "message");
        sdk.sendAsyncMessage("message");

        assertEquals(Arrays.asList("SDK initialized fail - Context is not valid",
                "SDK initialized fail - OnMessageListener is not valid",
                "SDK initialized fail - Not Supported Environment",
                "sendMessage exception",
                "sendAsyncMessage exception"), logs());
    }
}
