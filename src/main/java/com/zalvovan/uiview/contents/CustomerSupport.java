package com.zalvovan.uiview.contents;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;
import com.zalvovan.uiview.WebViewConfig;

/** The customer support pages, shown by the CustomerSupport kit at their locations; a config becomes the kit's view configuration. */
public abstract class CustomerSupport extends Contents {

    public static class Home extends CustomerSupport {
        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.CustomerSupport.HOME;
        }
    }

    public static class Faq extends CustomerSupport {
        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.CustomerSupport.FAQ;
        }
    }

    public static class Inquiry extends CustomerSupport {
        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.CustomerSupport.INQUIRY;
        }
    }

    public static class Guide extends CustomerSupport {
        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.CustomerSupport.GUIDE;
        }
    }

    public static class InquiryHistory extends CustomerSupport {
        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.CustomerSupport.INQUIRY_HISTORY;
        }
    }

    protected abstract int getLocation();

    @Override
    protected void open(WebViewConfig config) {
        if (config.toJSONObject().length() > 0)
            com.zalvovan.uiview.CustomerSupport.setViewConfiguration(new CustomerSupportViewConfiguration.Builder().setJSONObject(config.toJSONObject()).build());
        UIView.show(getLocation(), kitListener());
    }

    @Override
    protected void closeInKit() {
        com.zalvovan.uiview.CustomerSupport.getInstance().close();
    }
}
