package net.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.uiview.KitTestSupport;
import com.zalvovan.uiview.cafe.CafeDialog;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

/** The facade's views; its exit, game review and promotion views open in their kits' tests. */
@RunWith(RobolectricTestRunner.class)
public class UiViewTest extends KitTestSupport {

    @Override
    @Before
    public void setUpSdk() throws Exception {
        Locale.setDefault(Locale.US);
        super.setUpSdk();
        com.zalvovan.uiview.Notice.getInstance().setIsCalledNotice(false);
        SdkTestSupport.signIn(activity);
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
