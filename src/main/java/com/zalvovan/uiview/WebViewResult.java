package com.zalvovan.uiview;

/**
 * The result that comes with a web view's state: 0 opened; 1 closed (the page or kit finished);
 * 131073 closed by the user before the page answered; 2 the kit failed; 196611 the contents have
 * no kit in this build. Data is what the page answered, if anything.
 */
public class WebViewResult {
    private final int resultCode;
    private final String message;
    private final Object data;

    public WebViewResult(int resultCode, String message, Object data) {
        this.resultCode = resultCode;
        this.message = message;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WebViewResult{resultCode=" + resultCode + ", message=" + message + ", data=" + data + "}";
    }
}
