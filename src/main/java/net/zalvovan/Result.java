package net.zalvovan;

/**
 * Result of an SDK call, converted from com.zalvovan.Result. Code 0 is success.
 */
public class Result {
    private int code;
    private int detailCode;
    private String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** A null result gives code 0 and a null message. */
    public Result(com.zalvovan.Result result) {
        if (result != null) {
            this.code = result.getCode();
            this.detailCode = result.getDetailCode();
            this.message = result.getMessage();
        }
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{Code=" + code + ", DetailCode=" + detailCode + ", Message=" + message + "}";
    }
}
