/*
 * Builds a SKU list request from deep-link query parameters and saves the result.
 * convertQueryToObject checks the mandatory parameters and builds a SkuData, which execute hands
 * to a SkuManager taken from SkuManagerFactory. The storedKey parameter is both the factory key,
 * so a second request with the same key is refused while the first is still registered, and the
 * preference key under which the list is saved as a JSON string.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.sku.SkuManager;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SkuList에 해당하는 InApp Item List를 조회하기 위해 필요한 Object를 구성하여
 * SkuManager에 SkuList 조회요청을 하는 Class
 *
 * 1. Uri에서 Parameter정보를 읽고, SkuList 조회에 필요한 SkuData 객체를 생성한다.
 * 2. SkuManager에 querySkuList 요청하고, 이후 프로세스는 비동기로 처리된다.
 * 3. SkuList를 정상적으로 얻으면 ${storedKey : skulist}로 SharedPreference에 저장한다.
 */
public class SkuListSegment extends BaseSegment implements ISegment {
    private static final String TAG = "SkuListSegment";

    /*
        파라메터 정보

        key             value
        storeType       [상품관리툴방식]
        gameCode        [게임코드]
        playerId        [플랫폼유저 PKID]
        storedKey       [상품리스트를 저장할 키]
        kindType        [없으면 C]
        worldId         [월드서버코드]
     */

    @Override
    public Map<String, String> getQueryParameters(Uri uri) {
        return super.getQueryParameters(uri);
    }

    /**
     * Returns null when storeType, gameCode, playerId or storedKey is absent or empty. storedKey
     * is validated here but not put into SkuData, because execute reads it from the parameters
     * again.
     */
    @Override
    public Object convertQueryToObject(Map<String, String> parameters) {
        SkuData data = null;

        if (!parameters.containsKey("storeType") || !parameters.containsKey("gameCode") || !parameters.containsKey("playerId") || !parameters.containsKey("storedKey")) {
            return data;
        }

        // Mandatory
        String productStore = parameters.get("storeType");
        String gameCode     = parameters.get("gameCode");
        String platformId   = parameters.get("playerId");
        String storedkey    = parameters.get("storedKey");

        // Optional
        String kindType = parameters.get("kindType");
        String worldId  = parameters.get("worldId");

        if (Utility.isEmpty(productStore) || Utility.isEmpty(gameCode) || Utility.isEmpty(platformId) || Utility.isEmpty(storedkey)) {
            return data;
        }

        data = new SkuData(productStore, gameCode, platformId);
        // kindType falls back to "C" when missing or empty, so a link without kindType yields kind
        // type C. worldId is simply left unset in the same case.
        if (!Utility.isEmpty(kindType)) {
            data.setKindType(kindType);
        } else {
            data.setKindType("C");
        }

        if (!Utility.isEmpty(worldId)) {
            data.setWorldId(worldId);
        }

        return data;
    }

    /**
     * Expects the SkuData from convertQueryToObject as objectData and a Context as contextObject,
     * and the parameters must still hold storedKey. It reports through the callback, either
     * directly on an argument or setup error, or from the listener once the query completes.
     */
    @Override
    public void execute(Object contextObject, Object objectData, Map<String, String> parameters, final OnSegmentCallback callback) {
        if (objectData == null || !(objectData instanceof SkuData)) {
            // Argument Error
            callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need SkuData object."), null);
            return;
        }

        final Context context = (Context)contextObject;
        final String storedKey = parameters.get("storedKey");
        // A key stays in the factory from getInstance until release, so finding it here means an
        // earlier request with this storedKey has not finished. The new request fails with
        // INITIALIZE_FAIL rather than share that manager.
        if (SkuManagerFactory.containKey(storedKey)) {
            IAP.logIAP(TAG, "still in progress some skulist request. : " + storedKey);
            callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some skulist request."), null);
            return;
        }

        SkuData data = (SkuData)objectData;

        // SKU Manager를 이용해서 SKU List 조회요청
        try {
            SkuManager manager = SkuManagerFactory.getInstance(context, storedKey);
            OnSkuListener skuListener = new OnSkuListener() {
                @Override
                public void onSkuList(IAPResult result, List<IAPSku> skulist) {
                    // SKU List가 나온 경우의 결과값을 sharedPreference로 전달한다.
                    if (result.isSuccess() && skulist.size() > 0) {
                        // Each SKU becomes {"productCode": itemId, "dispAmount": dispAmount}, so
                        // two SKUs are saved as a two-element array string. A JSON error is only
                        // printed, and control still reaches the release and callback below.
                        try {
                            JSONArray array = new JSONArray();
                            for (IAPSku sku : skulist) {
                                JSONObject obj = new JSONObject();
                                obj.put("productCode", sku.getItemId());
                                obj.put("dispAmount", sku.getDispAmount());

                                array.put(obj);

                                IAP.logIAP(TAG, sku.getItemId() + " : " + sku.getDispAmount());
                            }

                            // On a failed or empty result nothing is written, so a list saved
                            // earlier under storedKey stays as it was.
                            if (array.length() > 0) {
                                // 한개 이상의 상품정보가 있는 경우만, shared_preference에 저장한다.
                                PreferencesManager.update(context, null, storedKey, array.toString());

                                IAP.logIAP(TAG, "skulist stored > " + storedKey + " : " + PreferencesManager.read(context, null, storedKey));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 결과 전달
                    Map<String, String> params = new HashMap<>();
                    params.put("storedKey", storedKey);
                    // Release comes before the callback, so a new request for the same storedKey
                    // made from inside the callback passes the check above. params carries only
                    // storedKey, so the caller reads the list itself from preferences.
                    SkuManagerFactory.release(storedKey);

                    callback.onSegment(result, params);
                }
            };

            manager.querySkuList(data.toJSONString(), skuListener);

        } catch (Exception e) {
            // The key is freed here because the listener that would normally release it may never
            // run after a setup failure.
            e.printStackTrace();
            SkuManagerFactory.release(storedKey);
            // Exception Error
            callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
        }
    }
}
