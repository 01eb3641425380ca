package net.zalvovan.crash.impl;

/**
 * One HTTP exchange as NetworkTrackingInputStream sees it: status, headers, bytes and times.
 */
class NetworkTransaction {
    private String scheme;
    private int statusCode;
    private boolean statusCodeParsed;
    private boolean headerComplete;
    private boolean chunked;
    private long expectedLength = -1L;
    private long bytesReceived;
    private long startTime = CrashUtils.FileUtils.getTimestamp(false);
    private long lastTime = startTime;
    private boolean completed;
    private Exception error;
    private final StringBuilder headerData = new StringBuilder();

    void setScheme(String scheme) {
        this.scheme = scheme;
    }

    int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    boolean isStatusCodeParsed() {
        return statusCodeParsed;
    }

    void setStatusCodeParsed(boolean statusCodeParsed) {
        this.statusCodeParsed = statusCodeParsed;
    }

    boolean isHeaderComplete() {
        return headerComplete;
    }

    void setHeaderComplete(boolean headerComplete) {
        this.headerComplete = headerComplete;
    }

    boolean isChunked() {
        return chunked;
    }

    void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    void setExpectedLength(long expectedLength) {
        this.expectedLength = expectedLength;
    }

    long getBytesReceived() {
        return bytesReceived;
    }

    void addBytesReceived(long count) {
        bytesReceived += count;
    }

    void updateTimestamp(long timestamp) {
        lastTime = timestamp;
    }

    void appendHeaderData(String data) {
        headerData.append(data);
    }

    String getHeaderData() {
        return headerData.toString();
    }

    void clearHeaderData() {
        headerData.setLength(0);
    }

    boolean isCompleted() {
        return completed;
    }

    /** Ends the exchange, with the error that broke it or null. */
    void complete(Exception error) {
        this.completed = true;
        this.error = error;
        Logger.debug("Network transaction completed : " + toString());
    }

    @Override
    public String toString() {
        return scheme + " status " + statusCode + ", " + bytesReceived + "/" + expectedLength + " bytes in "
                + (lastTime - startTime) + " ms" + (error != null ? ", error " + error.getMessage() : "");
    }
}
