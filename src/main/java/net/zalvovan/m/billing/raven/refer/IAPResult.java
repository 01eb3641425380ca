package net.zalvovan.m.billing.raven.refer;

/**
 * 결제 결과. A pay server's own error codes (97-103 for purchase limits) are kept as the response.
 */
public class IAPResult {

    public enum IAPResponse {
        RESPONSE_OK(0, "Success"),
        INITIALIZE_FAIL(-1000, "Initialize Fail."),
        EXCEPTION_OCCURE(-1001, "Exception occurred."),
        PARAMETER_INVALIDATE(-1002, "Invalid parameter."),
        BILL_VERIFY_ERROR(-1003, "Bill verification failed."),
        PURCHASE_FAIL(-1004, "Purchase failed."),
        USER_CANCELED(-1005, "User canceled."),
        PURCHASE_PENDING(-1006, "Purchase is pending or refunded."),
        NOT_SUPPORTED(-1009, "Not supported on this platform.");

        private final int response;
        private final String message;

        IAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }
    }

    private final int response;
    private final int detailCode;
    private final String message;

    public IAPResult(IAPResponse response) {
        this(response.response, 0, response.message);
    }

    public IAPResult(int response, String message) {
        this(response, 0, message);
    }

    public IAPResult(int response, int detailCode, String message) {
        this.response = response;
        this.detailCode = detailCode;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IAPResponse.RESPONSE_OK.response;
    }
}
