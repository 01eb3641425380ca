package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.m.billing.raven.refer.TransactionData;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unity bridge of the billing library: each answer goes to the game object as
 * UnitySendMessage(objectName, callback, {"response", "message", ...}).
 */
public class NativeIAP {

    private String storeType = StoreType.GOOGLE_PLAY.getType();

    private static void send(String objectName, String callback, IAPResult result, String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put("response", result.getResponse());
            json.put("message", result.getMessage());
            if (key != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(objectName, callback, json.toString());
    }

    private static OnPayCallback answer(final String objectName, final String callback) {
        return new OnPayCallback() {
            @Override
            public void onPay(IAPResult iapResult, int dimension, String extra) {
                send(objectName, callback, iapResult, null, null);
            }
        };
    }

    public void getVersion(String objectName, String callback) {
        send(objectName, callback, new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), "version", IAP.getVersion());
    }

    public void setZone(String zone) {
        IAP.setZone(zone);
    }

    public void setUseNmsLog(boolean useNmsLog) {
        IAP.setUseNmsLog(useNmsLog);
    }

    public void setUseSkuAlert(boolean useSkuAlert) {
        IAP.setUseSkuAlert(useSkuAlert);
    }

    public void setNmsLogUrl(String url) {
        IAP.setNmsLogUrl(url);
    }

    public void createIAP(String storeType, boolean debuggable, String objectName, String callback) {
        IAP.setDebuggable(debuggable);
        boolean created = IAP.createIAP(storeType);
        if (created) {
            this.storeType = storeType;
        }
        send(objectName, callback, new IAPResult(created ? IAPResult.IAPResponse.RESPONSE_OK : IAPResult.IAPResponse.INITIALIZE_FAIL), null, null);
    }

    public void getRemainTransactions(Activity activity, final String objectName, final String callback) {
        IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                JSONArray array = new JSONArray();
                for (int i = 0; purchases != null && i < purchases.size(); i++) {
                    array.put(purchases.get(i).toJSONObject());
                }
                send(objectName, callback, result, "purchases", array);
            }
        });
    }

    /** Buys a product of the signed-in player: the pay server opens, verifies and grants it. */
    public void purchase(Activity activity, String productId, String objectName, String callback) {
        TransactionData data = new TransactionData(storeType, NmsUtility.getGameCode(), NmsUtility.getPlayerID());
        data.setItemId(productId);
        PayTransaction.newInstance(new PayEnvironment.Builder().build(activity)).startPayFlow(activity, data, answer(objectName, callback));
    }

    public void consumeItems(Activity activity, String transactionsJson, final String objectName, final String callback) {
        IAP.consumeItems(new ConsumeData(true, transactionsJson), new OnConsumeItemsListener() {
            @Override
            public void onConsumeItems(IAPResult result) {
                send(objectName, callback, result, null, null);
            }
        });
    }

    /** skuListJson: the query (storeCd, kindType, source, worldId) for the signed-in player. */
    public void skuList(Activity activity, String skuListJson, final String objectName, final String callback) {
        try {
            SkuManagerFactory.newInstance(activity).querySkuList(SkuData.getObject(skuListJson).toJSONString(), new OnSkuListener() {
                @Override
                public void onSkuList(IAPResult result, List<IAPSku> skuList) {
                    JSONArray array = new JSONArray();
                    try {
                        for (int i = 0; skuList != null && i < skuList.size(); i++) {
                            array.put(skuList.get(i).toJSONObject());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    send(objectName, callback, result, "skuList", array);
                }
            });
        } catch (Exception e) {
            send(objectName, callback, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null, null);
        }
    }

    public void antiFraud(Activity activity, String transactionJson, final String objectName, final String callback) {
        IAP.logIAP("NativeIAP", "antiFraud : " + transactionJson);
        IAP.antiFraud(new OnFraudListener() {
            @Override
            public void onFraud(IAPResult result) {
                send(objectName, callback, result, null, null);
            }
        });
    }
}
