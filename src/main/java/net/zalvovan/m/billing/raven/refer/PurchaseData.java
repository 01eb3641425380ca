package net.zalvovan.m.billing.raven.refer;

import org.json.JSONObject;

/**
 * The pay server's transaction response: {transactionId, applicationId, productId, ...}. A
 * response without a transaction leaves transactionId 0, which every store refuses.
 */
public class PurchaseData {

    private final String serverResponse;
    private long transactionId = 0;

    public PurchaseData(String serverResponse) {
        this.serverResponse = serverResponse;
        try {
            transactionId = new JSONObject(serverResponse).optLong("transactionId");
        } catch (Exception e) {
            IAP.logIAP("PurchaseData", "invalid server response : " + serverResponse);
        }
    }

    public long getTransactionId() {
        return transactionId;
    }

    /** Item information (applicationId, productId) for IIAP.purchase. */
    public String getItemInfo() {
        return serverResponse;
    }
}
