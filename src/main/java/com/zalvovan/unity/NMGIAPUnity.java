package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge from Unity calls to the IAP billing API. Each call forwards its result to the NMGHandler
 * numbered handlerNum as an NMGMessage, and asynchronous calls do this from inside their listener.
 */
public class NMGIAPUnity
{
	private static final String TAG = NMGIAPUnity.class.getCanonicalName();
	/**
	 * Holds the handler number for promotion broadcasts. It starts at Integer.MAX_VALUE until
	 * nmg_iap_registerGooglePromoListener sets it, and each later registration overwrites it.
	 */
	private static int promoHandler = Integer.MAX_VALUE;

	public final static String VERSION = "4.8.0.1.1";

	//region [android]
	// Use|비사용 NMS native log
	// Parameter
	//    - boolean used: [in] false일 경우 사용하지 않음.
	public static void nmg_iap_setUseNmsLog(boolean used) {
		// This call does nothing except log, and the flag is never passed on.
		Log.i(TAG, "This API is deprecated :: nmg_iap_setUseNmsLog (used: " + used + ")");
	}

	// Use|비사용 NMS SKU Aler.
	// Parameter
	//    - boolean used: [in] false일 경우 사용하지 않음.
	public static void nmg_iap_setUseSkuAlert(boolean used) {
		Log.i(TAG, "nmg_iap_setUseSkuAlert (used: " + used + ")");
		IAP.setUseSkuAlert(used);
	}

	// IAP 생성.
	// Parameter
	//    - String storeType: [in] Store type.
	// Return
	//    - boolean: IAP 생성여부.
	public static boolean nmg_iap_createIAP(String storeType, final int handlerNum) {
		Log.i(TAG, "nmg_iap_createIAP (storeType: " + storeType + ")");
		boolean isSuccess = IAP.createIAP(storeType);

		if (isSuccess) {
			Result result = new Result(0, "Success");
			NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
		}
		else {
			Result result = new Result(1, "Initialize Fail.");
			NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
		}

		return isSuccess;
	}

	// SKU 리스트 요청.
	// Parameter
	//    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - int: SKU 리스트 요청 작업에 부여되는 task ID.
	// Message
	//    - Method: onSkuList
	//    - int 'task': [out] 작업 task ID.
	//    - Result 'result': [out] 결과 정보.
	//    - List<Map<String, Object>> 'skuList': [out] SKU 리스트.
	//       Key                    Value Type     Value (naming convensions for serialization)
	//       ---------------------- ---------- ---------------------------
	//       "PRODUCT_NO"           String         상품번호(item ID)
	//       "STORE_PRODUCT_NO"     String         스토어 상품번호(스토어 SKU)
	//       "AMOUNT"               String         상품 가격
	//       "CURRENCY_CD"          String         상품 통화 코드
	//       "DISP_AMOUNT"          String         상품 가격(통화 기호 포함)
	//       "PRODUCT_NAME"         String         상품 이름
	//       "PRODUCT_NOTE"         String         상품 설명
	//       "IMG_URL"              String         상품 아이콘 이미지의 URL 주소
	//       "DISCOUNT_RATE"        String         할인율
	//       "SOURCE"               String         리워드지급방식
	//	     "SUBSCRIPTION_PERIOD"	String		   구독 기간 값
	//	     "FREE_TRIAL_PERIOD"	String		   무료 체험 기간 값
	//	     "INTRODUCTORY_AMOUNT"	String		   소개 금액 값 
	//	     "DISP_INTRODUCTORY_AMOUNT"	String	   소개 금액 표시 텍스트
	//	     "INTRO_CYCLES"	String		       소개 기간 값
	//	     "INTRO_PERIOD"	String		       소개 기간에 해당하는 값
	//	     "SUBSCRIPTION_GROUP_ID"	String	   속해있는 구독 그룹의 ID
	//	     "SUBSCRIPTION_GROUP_NAME ["subscriptionGroupName"]	String	   속해있는 구독 그룹의 이름
	//	     "SUBSCRIPTION_GROUP_LEVEL ["subscriptionGroupLevel"]	String	   속해있는 구독 그룹의 서열
	//	     "UPGRADE_TYPE ["subscriptionUpgradeOption"]	String	       업그레이드시 적용 방법
	//	     "DOWNGRADE_TYPE ["subscriptionDowngradeOption"]	String	   다운그레이드시 적용 방법
	//	     "KIND_TYPE ["kindType"]	String	       사양 형식
	//	     "REWARD_ITEM	String				   상품 보상 정보
	//
	public static int nmg_iap_skuList(final int handlerNum) {
		Log.i(TAG, "nmg_iap_skuList");
		return IAP.skuList(new OnSkuListener() {
			@Override
			public void onSkuList(IAPResult result, List<IAPSku> skuList) {
				// Every listener rebuilds the billing result as a Result with response, detail
				// code and message, so Unity sees one result type from both the IAP and Kakao
				// bridges.
				Result m_iapResult = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());

				// skuList stays null in the message on failure or when the store returns no list.
				// A successful call that yields no valid SKUs sends an empty list instead.
				List<Map<String, Object> > metaSKUList = null;
				if (m_iapResult.isSuccess() && skuList != null) {
					metaSKUList = new ArrayList<Map<String, Object> >();
					for (IAPSku sku : skuList) {
						if (sku != null) {
							// A SKU whose getters throw is only logged and left out, so one bad
							// entry does not drop the whole list. Because of this the list can be
							// shorter than the store's list.
							try {
								Map<String, Object> meta = new HashMap<String, Object>();
								meta.put("PRODUCT_NO", sku.getItemId());
								meta.put("STORE_PRODUCT_NO", sku.getProductId());
								meta.put("AMOUNT", sku.getAmount());
								meta.put("CURRENCY_CD", sku.getCurrencyCd());
								// CURRENCY_SYMBOL is sent even though the table above does not
								// list it.
								meta.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
								meta.put("DISP_AMOUNT", sku.getDispAmount());
								meta.put("PRODUCT_NAME", sku.getDispName());
								meta.put("PRODUCT_NOTE", sku.getDispNote());
								meta.put("IMG_URL", sku.getImgUrl());
								meta.put("DISCOUNT_RATE", sku.getDsntRate());
								meta.put("SOURCE", sku.getSource());

								meta.put("SUBSCRIPTION_PERIOD", sku.getSubscriptionPeriod());
								meta.put("FREE_TRIAL_PERIOD", sku.getFreeTrialPeriod());
								meta.put("INTRODUCTORY_AMOUNT", sku.getIntroductoryAmount());
								meta.put("DISP_INTRODUCTORY_AMOUNT", sku.getDispIntroductoryAmount());
								meta.put("INTRO_CYCLES", sku.getIntroductoryPriceCycles());
								meta.put("INTRO_PERIOD", sku.getIntroductoryPricePeriod());
								meta.put("SUBSCRIPTION_GROUP_ID", sku.getSubscriptionGroupId());
								meta.put("SUBSCRIPTION_GROUP_NAME", sku.getSubscriptionGroupName());
								meta.put("SUBSCRIPTION_GROUP_LEVEL", sku.getSubscriptionGroupLevel());
								meta.put("UPGRADE_TYPE", sku.getSubscriptionUpgradeOption());
								meta.put("DOWNGRADE_TYPE", sku.getSubscriptionDowngradeOption());
								meta.put("KIND_TYPE", sku.getKindType());
								meta.put("REWARD_ITEM", sku.getRewards());
								metaSKUList.add(meta);
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

				NMGMessage message = new NMGMessage(handlerNum, m_iapResult);
				message.put("skuList", metaSKUList);

				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	// 최근 IAP 결제이력 확인 요청.
	// Parameter
	//    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - int: 요청 작업에 부여되는 task ID.
	// Message
	//    - Method: onGetReaminTransactions_marketPurchase
	//    - int 'task': [out] 작업 task ID.
	//    - Result 'result': [out] 결과 정보.
	//    - List<Map<String, Object>> 'purchases': [out] 이력이 남은 PurchaseData 리스트.
	//      - Key                  Value Type    Value (naming convensions for serialization)
	//        ---------------------- ---------- ---------------------------
	//        "transactionId"        string     Transaction ID.
	//        "storeType"            string     스토어 유형.
	//        "applicationId"        string     App ID.
	//        "productId"            string     스토어 SKU.
	//        "marketTID"            string     마켓 Transaction ID.
	//        "currencyCodeOnMarket" string     구매 화폐 코드.
	//        "amountMicrosOnMarket" string     구매 금액(micro 적용).
	//        "ipaddr"               string     IP.
	//        "purchaseData"         string     구매 데이터.
	//        "signature"            string     서명(규격에 따른 전자 서명).
	//        "receiptData"          string     영수증 데이터(iOS %/u32 인코딩 형식).
	//        "adid"                 string     구글 advertisement ID.
	//        "sdkVer"               string     SDK 버전.
	//        "platformId"           string     Platform ID.
	//        "nmDeviceKey"          string     NPush 기기키
	//        "isPlayBilling"        string     Google Play 결제 여부 (항상 "true")
	//        "purchaseState"        string     Google Play 결제 상태 (0: 구매됨, 1: 보류, 2: 환불됨)
	//        "originalJsonOnMarket" string     Google Play 영수증 원본 데이터
	//        "appSetId"             string     App set ID
	public static int nmg_iap_getRemainTransactions(final int handlerNum) {
		Log.i(TAG, "nmg_iap_getRemainTransactions");
		return IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
			@Override
			public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
				Result m_iapResult = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());

				List<Map<String, Object> > metaPurchases = null;
				// This JSONObject is built but never filled or sent, and only metaPurchases
				// reaches Unity.
				JSONObject jsonPurchases = new JSONObject();
				// This checks result.isSuccess() on the raw IAPResult, while the SKU path checks
				// the converted Result. Both carry the same response code, so they are meant to
				// agree.
				if (result.isSuccess() && purchases != null) {
					metaPurchases = new ArrayList<Map<String, Object> >();
					for (int i = 0; i < purchases.size(); ++i) {
						net.zalvovan.m.billing.raven.Purchase t_purchase = purchases.get(i);
						if (t_purchase != null) {
							try {
								Map<String, Object> meta = new HashMap<String, Object>();
								// The long transaction ID is sent as a string, so Unity-side
								// parsing does not lose precision on large values.
								meta.put("transactionId", Long.toString(t_purchase.getTransactionId()));
								meta.put("storeType", t_purchase.getStoreType());
								meta.put("applicationId", t_purchase.getApplicationId());
								meta.put("productId", t_purchase.getProductId());
								meta.put("marketTID", t_purchase.getTransactionIdOnMarket());
								meta.put("currencyCodeOnMarket", t_purchase.getCurrencyCodeOnMarket());
								meta.put("amountMicrosOnMarket", t_purchase.getAmountMicrosOnMarket());
								meta.put("ipaddr", t_purchase.getIpaddr());
								meta.put("purchaseData", t_purchase.getPurchaseData());
								meta.put("signature", t_purchase.getSignature());
								meta.put("receiptData", t_purchase.getReceipt());
								meta.put("adid", t_purchase.getAdid());
								meta.put("sdkVer", t_purchase.getSdkVersion());
								meta.put("platformId", t_purchase.getPlatformId());
								meta.put("nmDeviceKey", t_purchase.getNMDeviceKey());
								// isPlayBilling is hard-coded to "true" on every Android purchase
								// map, whatever the store type.
								meta.put("isPlayBilling", "true");
								meta.put("purchaseState", t_purchase.getPurchaseState());
								meta.put("originalJsonOnMarket", t_purchase.getOriginalJsonOnMarket());
								meta.put("appSetId", t_purchase.getAppSetId());
								metaPurchases.add(meta);
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}

				NMGMessage message = new NMGMessage(handlerNum, m_iapResult);
				message.put("purchases", metaPurchases);

				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	// 인앱 결제 요청.
	// Parameter
	//    - String serverResponse: [in] 넷마블 서버에서 받은 응답 정보. 넷마블 서버로부터 받은 정보를 전달해야 함.
	//    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - int: 결제 작업에 부여되는 task ID.
	// Message
	//    - Method: onPurchasedMarket
	//    - int 'task': [out] 작업 task ID.
	//    - Result 'result': [out] 결과 정보.
	//    - Map<String, Object> 'purchase': [out] 구매 결과 정보 Map.
	//      - Key                  Value Type    Value (naming convensions for serialization)
	//        ---------------------- ---------- ---------------------------
	//        "transactionId"        string     Transaction ID.
	//        "storeType"            string     스토어 유형.
	//        "applicationId"        string     App ID.
	//        "productId"            string     스토어 SKU.
	//        "marketTID"            string     마켓 Transaction ID.
	//        "currencyCodeOnMarket" string     구매 화폐 코드.
	//        "amountMicrosOnMarket" string     구매 금액(micro 적용).
	//        "ipaddr"               string     IP.
	//        "purchaseData"         string     구매 데이터.
	//        "signature"            string     서명(규격에 따른 전자 서명).
	//        "receiptData"          string     영수증 데이터(iOS %/u32 인코딩 형식).
	//        "adid"                 string     구글 advertisement ID.
	//        "sdkVer"               string     SDK 버전.
	//        "platformId"           string     Platform ID.
	//        "nmDeviceKey"          string     NPush 기기키
	//        "isPlayBilling"        string     Google Play 결제 여부 (항상 "true")
	//        "purchaseState"        string     Google Play 결제 상태 (0: 구매됨, 1: 보류, 2: 환불됨)
	//        "originalJsonOnMarket" string     Google Play 영수증 원본 데이터
	//        "appSetId"             string     App set ID
	public static int nmg_iap_purchase(String serverResponse, final int handlerNum) {
		Log.i(TAG, "nmg_iap_purchase (serverResponse: " + serverResponse + ")");
		return IAP.purchase(new PurchaseData(serverResponse), new OnPurchaseListener() {
			@Override
			public void onPurchase(IAPResult result, Purchase purchase) {
				Result m_iapResult = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());

				NMGMessage message = new NMGMessage(handlerNum, m_iapResult);

				// The purchase key is left out entirely on failure or a null purchase, so Unity
				// must check the result before reading it.
				if (result.isSuccess() && purchase != null) {
					Map<String, Object> metaPurchase = new HashMap<String, Object>();
					metaPurchase.put("transactionId", Long.toString(purchase.getTransactionId()));
					metaPurchase.put("storeType", purchase.getStoreType());
					metaPurchase.put("applicationId", purchase.getApplicationId());
					metaPurchase.put("productId", purchase.getProductId());
					metaPurchase.put("marketTID", purchase.getTransactionIdOnMarket());
					metaPurchase.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
					metaPurchase.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
					metaPurchase.put("ipaddr", purchase.getIpaddr());
					metaPurchase.put("purchaseData", purchase.getPurchaseData());
					metaPurchase.put("signature", purchase.getSignature());
					metaPurchase.put("receiptData", purchase.getReceipt());
					metaPurchase.put("adid", purchase.getAdid());
					metaPurchase.put("sdkVer", purchase.getSdkVersion());
					metaPurchase.put("platformId", purchase.getPlatformId());
					metaPurchase.put("nmDeviceKey", purchase.getNMDeviceKey());
					metaPurchase.put("isPlayBilling", "true");
					metaPurchase.put("purchaseState", purchase.getPurchaseState());
					metaPurchase.put("originalJsonOnMarket", purchase.getOriginalJsonOnMarket());
					metaPurchase.put("appSetId", purchase.getAppSetId());
					message.put("purchase", metaPurchase);
				}

				NMGUnityPlayer.sendMessage(message);
			}			
		});
	}

	// 상품 구매 확정 요청.
	// Parameter
	//   - final boolean isPurchase: [in] false일 경우 상품 결제 취소.
	//   - String serverResponse: [in] 넷마블 서버에서 받은 응답 정보. 넷마블 서버로부터 받은 정보를 전달해야 함.
	//   - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - int: 구매 확정 작업에 부여되는 task ID.
	// Message
	//    - Method: onItemConsume_marketPurchase / onItemConsume_marketCancel
	//    - int 'task': [out] 작업 task ID.
	//    - Result 'result': [out] 결과 정보.
	public static int nmg_iap_consumeItems(final boolean isPurchase, String serverResponse, final int handlerNum) {
		Log.i(TAG, "nmg_iap_consumeItems (isPurchase: " + isPurchase + ", serverResponse: " + serverResponse + ")");
		// isPurchase and the server response are passed through together in one ConsumeData. The
		// callback only carries the result and has no purchase data.
		return IAP.consumeItems(new ConsumeData(isPurchase, serverResponse), new OnConsumeItemsListener() {
			@Override
			public void onConsumeItems(IAPResult result) {
				Result m_iapResult = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
				NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, m_iapResult));
			}
		});
	}

	// 부정 결제 확인 요청.
	// Parameter
	//   - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - int: 요청 작업에 부여되는 task ID.
	// Message
	//    - Method: onAntiFraudAvailableProducts
	//    - int 'task': [out] 작업 task ID.
	//    - Result 'result': [out] 결과 정보.
	public static int nmg_iap_antiFraud(final int handlerNum) {
		Log.i(TAG, "nmg_iap_antiFraud");
		return IAP.antiFraud(new OnFraudListener() {
			@Override
			public void onFraud(IAPResult result) {
				Result m_iapResult = new Result(result.getResponse(), result.getDetailCode(), result.getMessage());
				NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, m_iapResult));
			}
		});
	}

	// 외부 store SKU 리스트 정보 요청. (deprecated: 항상 빈 리스트를 전달)
	// Parameter
	//    - String skuInfo: [in] SKU 리스트 JSONData 데이터.
	//    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Message
	//    - Method: onSkuListCustom
	//    - Result 'result': [out] 결과 정보.
	//    - JSONArray 'skuList': [out] 빈 SKU 리스트.
	public static void nmg_iap_skuListCustom(String skuInfo, final int handlerNum) {
		Log.i(TAG, "nmg_iap_skuListCustom (skuInfo: " + skuInfo + ")");
		// This is a fixed deprecation result with no store call behind it. The code 196611 and an
		// empty JSONArray are always sent, so the callback shape stays the same as the old API.
		Result result = new Result(196611, "This API is deprecated.");
		NMGMessage message = new NMGMessage(handlerNum, result);
		JSONArray skuArray = new JSONArray();
		message.put("skuList", skuArray);
		NMGUnityPlayer.sendMessage(message);
	}

	// 프로모션 구매 Listener 등록.
	// Parameter
	//    - int promoHandler: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - boolean: 리스너 등록 여부.
	// Message
	//    - Method: onDeferredAppLaunch
	//    - Result 'result': [out] 결과 정보.
	public static boolean nmg_iap_registerGooglePromoListener(int promoHandler, final int handlerNum) {
		Log.i(TAG, "nmg_iap_registerGooglePromoListener");

		// The handler is stored in a static field before registering, and the broadcast reads the
		// field when it fires. A broadcast therefore reaches the handler from the most recent
		// registration, not the one captured here.
		NMGIAPUnity.promoHandler = promoHandler;
		boolean isSuccess = IAP.registerGooglePromoListener(new OnIabBroadcastListener() {
			@Override
			public void receivedBroadcast() {
				// The broadcast message carries only a handler number and no Result.
				NMGUnityPlayer.sendMessage(new NMGMessage(NMGIAPUnity.promoHandler));
			}
		});

		if (isSuccess) {
			Result result = new Result(0, "Success");
			NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
		}
		else {
			// Registration failure is reported with code 65537, which is a different failure code
			// from createIAP's 1.
			Result result = new Result(65537, "Fail");
			NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
		}

		return isSuccess;
	}

	// 프로모션 구매 Listener 해제.
	// Return
	//    - boolean: 리스너 등록 해제 여부.
	public static boolean nmg_iap_unregisterGooglePromoListener() {
		Log.i(TAG, "nmg_iap_unregisterGooglePromoListener");
		// This returns without sending any Unity message, unlike registration.
		return IAP.unregisterGooglePromoListener();
	}
	//endregion

	//region [ios]
    // 구독 상태 요청.
    // Parameter
    //   - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
    // Return
    //    - int: 구독 상태 요청 작업에 부여되는 task ID.
    // Message
    //    - Method: onGetSubscriptionStatus
    //    - int 'task': [out] 작업 task ID.
    //    - Result 'result': [out] 결과 정보.
    //    - List<Map<String, Object>> 'subscriptionStatusList': [out] 구독 상태 리스트.
	public static int nmg_iap_getSubscriptionStatus(final int handlerNum) {
		Log.i(TAG, "nmg_iap_getSubscriptionStatus");
		return IAP.getSubscriptionStatus(new OnGetSubscriptionStatusListener() {
			@Override
			public void onGetSubscriptionStatus(IAPResult iapResult, List<Map<String, Object>> subscriptionStatusList) {
				Result billingResult = new Result(iapResult.getResponse(), iapResult.getDetailCode(), iapResult.getMessage());
				NMGMessage message = new NMGMessage(handlerNum, billingResult);
				// The status list from the billing layer is passed through as-is, with no null
				// check or key mapping.
				message.put("subscriptionStatusList", subscriptionStatusList);
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	// 구독 복원 요청.
	// Parameter
	//   - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Return
	//    - int: 구독 복원 요청 작업에 부여되는 task ID.
	// Message
	//    - Method: onRestoreSubscriptions
	//    - int 'task': [out] 작업 task ID.
	//    - Result 'result': [out] 결과 정보.
	//    - List<Map<String, Object>> 'subscriptionStatusList': [out] 구독 상태 리스트.
	public static int nmg_iap_restoreSubscriptions(final int handlerNum) {
		Log.i(TAG, "nmg_iap_restoreSubscriptions");
		return IAP.restoreSubscriptions(new OnRestoreSubscriptionsListener() {
			@Override
			public void onRestoreSubscriptions(IAPResult iapResult, List<Map<String, Object>> subscriptionStatusList) {
				Result billingResult = new Result(iapResult.getResponse(), iapResult.getDetailCode(), iapResult.getMessage());
				NMGMessage message = new NMGMessage(handlerNum, billingResult);
				message.put("subscriptionStatusList", subscriptionStatusList);
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	// 구독교체요청.
	// Parameter
	//    - String serverResponse: [in] 넷마블 서버에서 받은 응답 정보. 넷마블 서버로부터 받은 정보를 전달해야 함.
	//    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
	// Message
	//    - Method: onReplaceSubscriptions
	//    - Result 'result': [out] 결과 정보.
	//    - Map<String, Object> 'purchase': [out] 결과.
	public static void nmg_iap_replaceSubscriptions(String serverResponse, final int handlerNum) {
		Log.i(TAG, "nmg_iap_replaceSubscriptions (serverResponse: " + serverResponse + ")");
		// This returns void and discards the task ID from the IAP call, unlike nmg_iap_purchase.
		IAP.replaceSubscriptions(new PurchaseData(serverResponse), new OnReplaceSubscriptionsListener() {
			@Override
			public void onReplaceSubscriptions(IAPResult iapResult, Purchase purchase) {
				Result billingResult = new Result(iapResult.getResponse(), iapResult.getDetailCode(), iapResult.getMessage());
				NMGMessage	message = new NMGMessage(handlerNum, billingResult);
				// On success the purchase map uses the same keys as nmg_iap_purchase, including
				// the hard-coded isPlayBilling.
				if (iapResult.isSuccess() && purchase != null) {
					Map<String, Object> metaPurchase = new HashMap<String, Object>();
					metaPurchase.put("transactionId", Long.toString(purchase.getTransactionId()));
					metaPurchase.put("storeType", purchase.getStoreType());
					metaPurchase.put("applicationId", purchase.getApplicationId());
					metaPurchase.put("productId", purchase.getProductId());
					metaPurchase.put("marketTID", purchase.getTransactionIdOnMarket());
					metaPurchase.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
					metaPurchase.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
					metaPurchase.put("ipaddr", purchase.getIpaddr());
					metaPurchase.put("purchaseData", purchase.getPurchaseData());
					metaPurchase.put("signature", purchase.getSignature());
					metaPurchase.put("receiptData", purchase.getReceipt());
					metaPurchase.put("adid", purchase.getAdid());
					metaPurchase.put("sdkVer", purchase.getSdkVersion());
					metaPurchase.put("platformId", purchase.getPlatformId());
					metaPurchase.put("nmDeviceKey", purchase.getNMDeviceKey());
					metaPurchase.put("isPlayBilling", "true");
					metaPurchase.put("purchaseState", purchase.getPurchaseState());
					metaPurchase.put("originalJsonOnMarket", purchase.getOriginalJsonOnMarket());
					metaPurchase.put("appSetId", purchase.getAppSetId());
					message.put("purchase", metaPurchase);
				}
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}
	//endregion
}
