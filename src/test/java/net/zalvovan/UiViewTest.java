package net.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.uiview.cafe.CafeDialog;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** The facade's views; its exit, game review and promotion views open in their kits' tests. */
@RunWith(RobolectricTestRunner.class)
public class UiViewTest {
    private Activity activity;
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final UiView.ShowViewListener listener = new UiView.ShowViewListener() {
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
        public void onFailed() { events.add("failed"); }
        public void onRewarded() { events.add("rewarded"); }
    };

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        activity = SdkTestSupport.launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        com.zalvovan.uiview.Notice.getInstance().setIsCalledNotice(false);
        SdkTestSupport.signIn(activity);
    }

    private <T extends Dialog> T shown(final Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachViewOpensInItsKit() {
        UiView.showNoticeView(UiView.LOC_NOTICE_INGAME, listener);
        shown(NoticeDialog.class);
        UiView.showCouponView(listener);
        shown(CouponDialog.class);
        UiView.showCustomerSupportView(UiView.CustomerSupportPage.FAQ, listener);
        shown(CustomerSupportDialog.class);
        UiView.showCafeView("cafe-7", listener);
        shown(CafeDialog.class);
        UiView.showTermsOfServiceView(listener);
        shown(TermsOfServiceDialog.class);
        await(() -> events.size() == 5);
        assertEquals(Arrays.asList("opened", "opened", "opened", "opened", "opened"), events);
    }
}
