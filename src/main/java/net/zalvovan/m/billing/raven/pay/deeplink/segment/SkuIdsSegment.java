/*
 * Handles the skuids deeplink: the query becomes a SkuData, which execute posts as JSON to the SKU
 * private-ids URL taken from SkuEnvironment. The JSON array in the reply is reduced to a
 * comma-separated list of product codes and returned under the "ids" extra with RESPONSE_OK. A
 * failed request, an unparsable reply or an empty list gives EXCEPTION_OCCURE with no extras.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.sku.SkuEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuIdsSegment extends BaseSegment implements ISegment {

	private static final String TAG = "SkuIdsSegment";

	@Override
	public Map<String, String> getQueryParameters(Uri deeplinkUri) {
		return super.getQueryParameters(deeplinkUri);
	}

	@Override
	public Object convertQueryToObject(Map<String, String> params) {

		SkuData object = null;

		// Reads without removing, so params is left unchanged. storeType, gameCode and playerId
		// must be present and non-empty or null is returned, while kindType and worldId are set
		// only when non-empty.
		if (params.containsKey("storeType")
				&& params.containsKey("gameCode")
				&& params.containsKey("playerId")) {

			String storeType = params.get("storeType");
			String gameCode = params.get("gameCode");
			String playerId = params.get("playerId");

			String kindType = params.get("kindType");
			String worldId = params.get("worldId");

			if (Utility.isEmpty(storeType) == false
					&& Utility.isEmpty(gameCode) == false
					&& Utility.isEmpty(playerId) == false) {

				object = new SkuData(storeType, gameCode, playerId);
				if (Utility.isEmpty(kindType) == false) {
					object.setKindType(kindType);
				}

				if (Utility.isEmpty(worldId) == false) {
					object.setWorldId(worldId);
				}
			}
		}

		return object;
	}

	@Override
	public void execute(Object objectParam, Object objectData, Map<String, String> params, final OnSegmentCallback callback) {

		if (objectData != null && objectData instanceof SkuData) {

			// objectParam must be a Context; it is cast without a check.
			Context context = (Context) objectParam;
			SkuData skuData = (SkuData) objectData;

			try {
				Network network = new Network();
				network.sendSkuList(getEnvironmentConfig(context).getSkuPrivateIdsUrl(), skuData.toJSONString(),
						new OnSkuListCallback() {

							@Override
							public void onSkuList(int Httpcode, String skuPrivateIdsList) {

								Map<String, String> extras = null;
								// Starts as a failure and becomes RESPONSE_OK only when the status
								// is 0, the body is non-empty and the joined list is non-empty.
								// Otherwise extras stay null.
								IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);

								if (Httpcode == 0 && Utility.isEmpty(skuPrivateIdsList) == false) {
									try {
										String result = makeResponseFormat(skuPrivateIdsList);
										if (Utility.isEmpty(result) == false) {
											extras = new HashMap<String, String>();
											extras.put("ids", result);
											iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								callback.onSegment(iapResult, extras);
							}
						});

			} catch (Exception e) {
				// Catches exceptions thrown while building or sending the request. Errors while
				// reading the reply are caught inside the callback above.
				e.printStackTrace();
				callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			}
		} else {
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need SkuData object."), null);
		}
	}

	// joins the PRODUCT_CODE of every entry with commas
	private String makeResponseFormat(String ids) throws Exception {

		// For [{"PRODUCT_CODE":"a"},{"PRODUCT_CODE":"b"}] the result is "a,b". optString gives an
		// empty string for a missing key, so [{}] yields "" and the caller reports failure, while
		// [{},{"PRODUCT_CODE":"b"}] yields ",b". A reply that is not a JSON array, or that holds a
		// non-object element, throws.
		StringBuilder result = new StringBuilder();
		JSONArray array = new JSONArray(ids);
		int len = array.length();

		for (int i=0; i < len; i++) {
			JSONObject object = array.getJSONObject(i);

			if (i != 0) {
				result.append(",");
			}
			result.append(object.optString("PRODUCT_CODE"));
		}

		IAP.logIAP(TAG, "ids=" + result.toString());

		return result.toString();
	}

	public SkuEnvironment getEnvironmentConfig(Context context) {
		// execute reads only the private-ids URL from the returned environment.
		return SkuEnvironment.getInstance(context);
	}
}
