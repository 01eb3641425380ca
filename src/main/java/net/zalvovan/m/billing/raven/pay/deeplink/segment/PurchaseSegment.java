/*
 * Turns a deeplink query into a TransactionData purchase request and runs it through
 * PayTransaction. execute chains three asynchronous steps: a remain flow whose outcome is only
 * logged, then the pay flow, then, only when the pay flow reports BILL_VERIFY_ERROR, a second
 * remain flow that decides which result is returned. A class-wide flag with a modal loading dialog
 * allows one run at a time across all instances. Every exit after the flag is set must call
 * flagEndProgress, or later requests are refused.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PurchaseSegment extends BaseSegment implements ISegment {

	private static final String TAG = "PurchaseSegment";
	/**
	 * Static, so the one-run rule covers every PurchaseSegment. It is guarded by the class lock
	 * held by the two synchronized flag methods.
	 */
	private static boolean mInProgress = false;
	private static ProgressDialog mLoading = null;


	/**
	 * Returns false without touching the UI when a run is already active. The flag is set before
	 * the dialog is built, so if showing the dialog throws, the exception is printed but the run
	 * still counts as started.
	 */
	private static synchronized boolean flagSartProgress(Activity activity) {

		boolean result = true;

		if(mInProgress == false) {

			mInProgress = true;

			try {
				Utility.setActivityBackgroundColor(activity, Color.LTGRAY);
				mLoading = new ProgressDialog(activity);
				mLoading.setTitle(null);
				mLoading.setMessage("Loading...");
				mLoading.setIndeterminate(true);
				mLoading.setCancelable(false);
				mLoading.show();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			result = false;
		}

		return result;
	}

	private static synchronized void flagEndProgress() {
		// Clears the flag even when no dialog is showing, for example when creating it failed in
		// flagSartProgress.
		mInProgress = false;

		if(mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}


	@Override
	public Map<String, String> getQueryParameters(Uri deeplinkUri) {
		return super.getQueryParameters(deeplinkUri);
	}

	@Override
	public Object convertQueryToObject(Map<String, String> params) {

		TransactionData object = null;
		// Works on a copy because keys are removed as they are read, which leaves only the extra
		// parameters for the reserved field without changing the caller's map.
		Map<String, String> cloneParams = new HashMap<String, String>(params);

		// Each required key must be both present and non-empty. For example, "callbackUri=" with
		// no value passes containsKey but fails the isEmpty check below, and null is returned.
		if (cloneParams.containsKey("storeType")
				&& cloneParams.containsKey("gameCode")
				&& cloneParams.containsKey("productCode")
				&& cloneParams.containsKey("playerId")
				&& cloneParams.containsKey("callbackUri")) {

			String storeType = cloneParams.remove("storeType");
			String gameCode = cloneParams.remove("gameCode");
			String productId = cloneParams.remove("productCode");
			String playerId = cloneParams.remove("playerId");
			String callbackUri = cloneParams.remove("callbackUri");

			// worldId is removed even when empty, so it never reaches the reserved parameters.
			String worldId = cloneParams.remove("worldId");

			if (Utility.isEmpty(storeType) == false
					&& Utility.isEmpty(gameCode) == false
					&& Utility.isEmpty(productId) == false
					&& Utility.isEmpty(playerId) == false
					&& Utility.isEmpty(callbackUri) == false) {

				object = new TransactionData(storeType, gameCode, playerId);
				object.setItemId(productId);
				object.setModeFlag("DL");

				if (Utility.isEmpty(worldId) == false) {
					object.setWorldId(worldId);
				}

				// remaining query parameters are passed on as reserved JSON
				if (cloneParams.size() > 0) {
					// For a query with storeType, gameCode, productCode, playerId, callbackUri and
					// lang, only lang is left in the copy, and it is sent under "reserved".
					object.addParam("reserved", getJsonParameters(cloneParams));
				}
			}
		}

		return object;
	}

	@Override
	public void execute(Object objectParam, Object objectData, Map<String, String> params, final OnSegmentCallback callback) {

		if (objectData != null && objectData instanceof TransactionData) {

			// objectParam must be an Activity. It is cast without a check and used for the dialog
			// and for every flow.
			final Activity activity = (Activity) objectParam;

			// A second request while one is running is answered at once with INITIALIZE_FAIL, and
			// the running flow is left alone.
			if(!flagSartProgress(activity)) {
				IAP.logIAP(TAG, "still in progress some skulist request.");
				callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some purchase request."), null);
				return;
			}

			final TransactionData transactionData = (TransactionData) objectData;
			final PayTransaction payTransaction = PayTransaction.newInstance(getEnvironmentConfig(activity));

			try {
				payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {

					@Override
					public void onPay(final IAPResult iapResultRamain, final int dimensionRemain, final String extraRemain) {

						// The first remain flow's result is only logged; the pay flow starts
						// whether that result succeeded or not.
						IAP.logIAP(TAG, "previous remain : " + iapResultRamain.getResponse() + ", " + iapResultRamain.getMessage());

						payTransaction.startPayFlow(activity, transactionData, new OnPayCallback() {

							@Override
							public void onPay(final IAPResult iapResultPay, final int dimensionPay, final String extraPay) {

								// dimensionPay, not the IAPResult, selects the branch: only the
								// BILL_VERIFY_ERROR code triggers the follow-up remain check.
								if (dimensionPay == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
									payTransaction.startRemainFlow(activity,transactionData, '6', true, new OnPayCallback() {

										@Override
										public void onPay(final IAPResult iapResultRemain, final int dimensionRemain,
												final String extraRemain) {

											// The flag is cleared before calling back, so a
											// request started from inside the callback passes
											// flagSartProgress.
											flagEndProgress();

											try {
												// extraRemain must parse to a positive integer. "2"
												// returns the remain result, while "0", an empty
												// value or "abc" (whose parse exception is printed)
												// fall through to the pay result.
												if (iapResultRemain.isSuccess() && Utility.isEmpty(extraRemain) == false
														&& Integer.parseInt(extraRemain) > 0) {
													callback.onSegment(iapResultRemain, null);
													return;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											callback.onSegment(iapResultPay, null);
										}
									});
								} else {
									flagEndProgress();
									callback.onSegment(iapResultPay, null);
									return;
								}
							}
						});
					}
				});
			} catch (Exception e) {
				// Handles exceptions thrown while starting the first flow. The flag is cleared
				// here because no flow callback will clear it.
				e.printStackTrace();
				flagEndProgress();
				callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			}
		} else {
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "unknown objectData, need TransactionData object."), null);
		}
	}

	/**
	 * Builds a new PayEnvironment on each call, and execute creates one PayTransaction from it per
	 * request.
	 */
	public PayEnvironment getEnvironmentConfig(Context context) {

		return new PayEnvironment.Builder().build(context);
	}

}
