package com.zalvovan;

/**
 * Result of an SDK call. Code 0 is success; the others are the SDK's result codes, for example
 * 65538 (server failure), 131073 (user cancel), 196609 (not authenticated), 196610 (bad parameter
 * or no activity), 196611 (not supported), 196613 (parse error).
 */
public class Result {
    public static final String DEFAULT_DOMAIN = "ZalvovanS";

    private String domain;
    private int code;
    private int detailCode;
    private String message;
    private int httpStatusCode;

    public Result(int code, String message) {
        this(DEFAULT_DOMAIN, code, 0, message, 0);
    }

    public Result(int code, int detailCode, String message) {
        this(DEFAULT_DOMAIN, code, detailCode, message, 0);
    }

    public Result(String domain, int code, String message) {
        this(domain, code, 0, message, 0);
    }

    public Result(String domain, int code, int detailCode, String message, int httpStatusCode) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getDomain() {
        return domain;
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

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String toString() {
        return "Result{Domain=" + domain + ", Code=" + code + ", DetailCode=" + detailCode + ", Message=" + message + "}";
    }
}
