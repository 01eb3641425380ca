/*
 * Exposes GooglePlus scope settings, authentication, profile and friend requests as static entry
 * points. Each request with a non-zero handlerNum installs a listener. That listener flattens the
 * result into an NMGMessage tagged with the handler number and hands it to
 * NMGUnityPlayer.sendMessage. These calls go to GooglePlus on the calling thread; none is posted
 * to a UI thread here.
 */
package com.zalvovan.unity;

import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NMGGoogleUnity {
	private static final String TAG = NMGGoogleUnity.class.getSimpleName();
	public static final String VERSION = "1.1.0.4000";

	public static void nmg_google_setAddPlusScope(boolean add) {
		Log.i(TAG, "nmg_google_setAddPlusScope (add: " + add + ")");
		GooglePlus.setAddPlusScope(add);
	}

	public static boolean nmg_google_getAddPlusScope() {
		Log.i(TAG, "nmg_google_getAddPlusScope");
		return GooglePlus.getAddPlusScope();
	}

	/**
	 * A handlerNum of 0 passes a null listener; otherwise the Result is wrapped as is, with no
	 * extra keys.
	 */
	public static void nmg_google_authenticate(final int handlerNum) {
		Log.i(TAG, "nmg_google_authenticate");
		if (handlerNum == 0) {
			GooglePlus.authenticate(null);
		}
		else {
			GooglePlus.authenticate(new GooglePlus.AuthenticateListener() {
				@Override
				public void onAuthenticated(Result result) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
				}
			});
		}
	}

	public static void nmg_google_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nmg_google_requestMyProfile");
		if (handlerNum == 0) {
			GooglePlus.requestMyProfile(null);
		}
		else {
			GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, GooglePlus.GooglePlusProfile profile) {
					// The Result and handlerNum form the message base, and profile data is added
					// under "googleProfile".
					NMGMessage msg = new NMGMessage(handlerNum, result);
					Map<String, Object> profileMap = null;
					// A null profile still puts the "googleProfile" key, with a null value, so the
					// receiver sees the key either way; otherwise the map has four keys.
					if (profile !=  null) {
						profileMap = new HashMap<String, Object>();
						profileMap.put("playerId", profile.getPlayerID());
						profileMap.put("googleId", profile.getGooglePlusID());
						profileMap.put("nickname", profile.getNickname());
						profileMap.put("profileImageUrl", profile.getProfileImageURL());
					}
					msg.put("googleProfile", profileMap);
					NMGUnityPlayer.sendMessage(msg);
				}
			});
		}
	}

	public static void nmg_google_requestFriends(final int handlerNum) {
		Log.i(TAG, "nmg_google_requestFriends");
		if (handlerNum == 0) {
			GooglePlus.requestFriends(null);
		}
		else {
			GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
				@Override
				public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> appFriendList, List<GooglePlus.GooglePlusProfile> nonAppFriendList) {
					NMGMessage msg = new NMGMessage(handlerNum, result);
					// Each friend list is converted on its own: a null input list yields a null
					// entry, an empty one yields an empty list, and each profile becomes a map
					// with the same four string keys as the single-profile case.
					List<Map<String, String>> appFriendProfileList = null;
					if (appFriendList != null) {
						appFriendProfileList = new ArrayList<Map<String, String>>();
						for (GooglePlus.GooglePlusProfile profile : appFriendList) {
							Map<String, String> profileMap = new HashMap<String, String>();
							profileMap.put("playerId", profile.getPlayerID());
							profileMap.put("googleId", profile.getGooglePlusID());
							profileMap.put("nickname", profile.getNickname());
							profileMap.put("profileImageUrl", profile.getProfileImageURL());
							appFriendProfileList.add(profileMap);
						}
					}
					msg.put("appFriendProfileList", appFriendProfileList);
					// Filled independently of the app friend list, so one list can be null while
					// the other is populated.
					List<Map<String, String>> nonAppFriendProfileList = null;
					if (nonAppFriendList != null) {
						nonAppFriendProfileList = new ArrayList<Map<String, String>>();
						for (GooglePlus.GooglePlusProfile profile : nonAppFriendList) {
							Map<String, String> profileMap = new HashMap<String, String>();
							profileMap.put("playerId", profile.getPlayerID());
							profileMap.put("googleId", profile.getGooglePlusID());
							profileMap.put("nickname", profile.getNickname());
							profileMap.put("profileImageUrl", profile.getProfileImageURL());
							nonAppFriendProfileList.add(profileMap);
						}
					}
					msg.put("nonAppFriendProfileList", nonAppFriendProfileList);
					NMGUnityPlayer.sendMessage(msg);
				}
			});
		}
	}
}
