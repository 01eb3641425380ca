/*
 * Builds deep-link URIs for the game and hands them to the system. The game scheme is "nm" plus
 * the game code, and the purchase scheme is "nmiap" plus it. getPurchaseUri gives, as its
 * callbackUri, the authority and path that getRewardedUri builds, and startDeepLink launches
 * either URI with ACTION_VIEW.
 */
package com.zalvovan.uiview.gameguide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class GameGuideDeepLinkManager {
	private final static String TAG = GameGuideDeepLinkManager.class.getName();

	public static Uri getRewardedUri() {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(GameGuideDeepLinkManager.getScheme());
		builder.authority("app.event.manager");
		builder.path("purchase");
		builder.appendQueryParameter("resultCode", "0");

		Uri uri = builder.build();
		Log.i(TAG, uri.toString());

		return uri;
	}

	public static Uri getPurchaseUri(String trackingId, String productCode) {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(getIAPScheme());
		builder.authority("purchase");
		// appendQueryParameter encodes each key and value, so the codes and IDs need no escaping
		// here.
		builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
		builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
		builder.appendQueryParameter("productCode", productCode);
		builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
		builder.appendQueryParameter("trackingId", trackingId);
		builder.appendQueryParameter("pMode", "WV");
		builder.appendQueryParameter("callbackUri","app.event.manager/purchase");

		// Each cached network extension pair is sent as an extra query parameter.
		Set<String> extensionFields = NetworkExtensionCache.getInstance().keySet();

		if (extensionFields != null) {
			for (String key : extensionFields) {
				builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
			}
		}

		String world = SessionImpl.getInstance().getWorld();

		// worldId is added only when the session has a world.
		if (!TextUtils.isEmpty(world)) {
			builder.appendQueryParameter("worldId", world);
		}

		Uri uri = builder.build();
		Log.i(TAG, uri.toString());

		return uri;
	}

	public static void startDeepLink(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the intent is started from the application context rather
		// than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);

		Context context = ActivityManager.getInstance().getApplicationContext();
		// If no app is registered for the scheme, the exception is printed and nothing opens.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getScheme() {
		StringBuilder builder = new StringBuilder();
		builder.append("nm").append(ConfigurationImpl.getInstance().getGameCode());

		return builder.toString();
	}

	public static String getIAPScheme() {
		StringBuilder builder = new StringBuilder();
		builder.append("nmiap").append(ConfigurationImpl.getInstance().getGameCode());

		return builder.toString();
	}
}
