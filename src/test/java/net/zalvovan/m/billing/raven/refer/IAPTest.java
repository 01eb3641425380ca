package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvovan.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** IAP's own checks before a store is asked to buy. */
@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    private static final String TX = "{transactionId:77,applicationId:'com.zalvovan.rav',productId:'gem_100'}";

    private Activity activity;
    private final List<IAPResult> results = new ArrayList<IAPResult>();
    private final OnPurchaseListener listener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult result, Purchase purchase) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = SdkTestSupport.launch();
        IAP.createIAP("dummy");
    }

    @Test
    public void purchaseWithoutTransactionIsRefused() {
        IAP.purchase(new PurchaseData("{productId:'gem_100'}"), listener);
        assertEquals(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), results.get(0).getResponse());
    }

    @Test
    public void secondPurchaseWhileOneRunsIsRefused() {
        IAP.purchase(new PurchaseData(TX), listener);
        IAP.purchase(new PurchaseData(TX), listener);
        assertEquals(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), results.get(0).getResponse());
        Robolectric.buildActivity(DummyIAP.class, shadowOf(activity).getNextStartedActivity()).create();
        assertTrue(results.get(1).isSuccess());
    }
}
