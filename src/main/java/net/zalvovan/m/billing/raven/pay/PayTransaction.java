package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 결제 흐름: the pay server opens a transaction, the store buys, the pay server verifies the receipt
 * (and grants the item), then the purchase is consumed. Pending and refunded purchases are never
 * sent for verification.
 */
public class PayTransaction {

    private static final String TAG = "PayTransaction";
    private static final int FAILED = IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse();

    private final PayEnvironment environment;

    private PayTransaction(PayEnvironment environment) {
        this.environment = environment;
    }

    public static PayTransaction newInstance(PayEnvironment environment) {
        return new PayTransaction(environment);
    }

    private interface OnAnswer {
        void onAnswer(int errorCode, JSONObject answer);
    }

    /** POSTs the JSON; the answer's errorCode, or FAILED when the server gave none. */
    private void post(String url, JSONObject body, final OnAnswer onAnswer) {
        new NetworkThread(new NetworkEnvironment(url, "POST"), null, new NetworkCallback() {
            @Override
            public void onReceive(int statusCode, String result) {
                JSONObject answer = new JSONObject();
                try {
                    answer = new JSONObject(result);
                } catch (Exception e) {
                    IAP.logIAP(TAG, "no answer : " + statusCode);
                }
                onAnswer.onAnswer(answer.optInt("errorCode", FAILED), answer);
            }
        }).start(body.toString());
    }

    private static IAPResult result(int errorCode, JSONObject answer) {
        return errorCode == 0 ? new IAPResult(IAPResult.IAPResponse.RESPONSE_OK) : new IAPResult(errorCode, answer.optString("errorMessage"));
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    /** Sends a bought purchase's receipt with the transaction's data; the server grants it once. */
    private void verify(TransactionData data, Purchase purchase, String verifyType, OnAnswer onAnswer) {
        try {
            JSONObject body = merge(merge(data.toJSONObject(), purchase.toJSONObject()), new JSONObject().put("verifyType", verifyType));
            post(environment.getVerifyUrl(), body, onAnswer);
        } catch (Exception e) {
            onAnswer.onAnswer(FAILED, new JSONObject());
        }
    }

    public void startPayFlow(final Activity activity, final TransactionData data, final OnPayCallback callback) {
        IAP.logIAP(TAG, "startPayFlow");
        JSONObject body;
        try {
            body = data.toJSONObject();
        } catch (Exception e) {
            callback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), FAILED, null);
            return;
        }
        post(environment.getTransactionUrl(), body, new OnAnswer() {
            @Override
            public void onAnswer(int errorCode, JSONObject answer) {
                if (errorCode != 0) {
                    callback.onPay(result(errorCode, answer), errorCode, null);
                    return;
                }
                IAP.purchase(activity, new PurchaseData(answer.toString()), new OnPurchaseListener() {
                    @Override
                    public void onPurchase(IAPResult iapResult, final Purchase purchase) {
                        if (!iapResult.isSuccess()) {
                            callback.onPay(iapResult, iapResult.getResponse(), null);
                        } else if (!"0".equals(purchase.getPurchaseState())) {
                            IAPResult pending = new IAPResult(IAPResult.IAPResponse.PURCHASE_PENDING);
                            callback.onPay(pending, pending.getResponse(), null);
                        } else {
                            verifyAndConsume(data, purchase, callback);
                        }
                    }
                });
            }
        });
    }

    private void verifyAndConsume(TransactionData data, final Purchase purchase, final OnPayCallback callback) {
        verify(data, purchase, "", new OnAnswer() {
            @Override
            public void onAnswer(int errorCode, JSONObject answer) {
                if (errorCode != 0) {
                    int verifyError = IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse();
                    callback.onPay(new IAPResult(verifyError, errorCode, answer.optString("errorMessage")), verifyError, null);
                    return;
                }
                consume(new JSONArray().put(purchase.toJSONObject()), callback);
            }
        });
    }

    private static void consume(final JSONArray purchases, final OnPayCallback callback) {
        IAP.consumeItems(new ConsumeData(true, purchases.toString()), new OnConsumeItemsListener() {
            @Override
            public void onConsumeItems(IAPResult iapResult) {
                callback.onPay(iapResult, iapResult.getResponse(), String.valueOf(purchases.length()));
            }
        });
    }

    /**
     * Settles the store's remaining purchases: each bought one is verified, and when consume is
     * set, the verified ones are consumed. extra is the number verified.
     */
    public void startRemainFlow(Activity activity, final TransactionData data, final char verifyType, final boolean consume, final OnPayCallback callback) {
        IAP.logIAP(TAG, "startRemainFlow");
        IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) {
                if (!iapResult.isSuccess()) {
                    callback.onPay(iapResult, iapResult.getResponse(), null);
                    return;
                }
                verifyFrom(data, purchases.iterator(), String.valueOf(verifyType), new JSONArray(), consume, callback);
            }
        });
    }

    private void verifyFrom(final TransactionData data, final Iterator<Purchase> remaining, final String verifyType,
                            final JSONArray verified, final boolean consume, final OnPayCallback callback) {
        Purchase next = null;
        while (next == null && remaining.hasNext()) {
            Purchase purchase = remaining.next();
            next = "0".equals(purchase.getPurchaseState()) && purchase.getTransactionId() != 0 ? purchase : null;
        }
        if (next == null) {
            if (consume && verified.length() > 0) {
                consume(verified, callback);
            } else {
                callback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), 0, String.valueOf(verified.length()));
            }
            return;
        }
        final Purchase purchase = next;
        verify(data, purchase, verifyType, new OnAnswer() {
            @Override
            public void onAnswer(int errorCode, JSONObject answer) {
                if (errorCode == 0) {
                    verified.put(purchase.toJSONObject());
                }
                verifyFrom(data, remaining, verifyType, verified, consume, callback);
            }
        });
    }

    /** Asks the pay server whether this player and device may buy. */
    public void startFraudFlow(final OnPayCallback callback) {
        try {
            JSONObject body = new JSONObject().put("gameCode", NmsUtility.getGameCode())
                    .put("playerId", NmsUtility.getPlayerID()).put("nmDeviceKey", NmsUtility.getDeviceKey());
            post(environment.getFraudUrl(), body, new OnAnswer() {
                @Override
                public void onAnswer(int errorCode, JSONObject answer) {
                    callback.onPay(result(errorCode, answer), errorCode, null);
                }
            });
        } catch (Exception e) {
            callback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), FAILED, null);
        }
    }
}
