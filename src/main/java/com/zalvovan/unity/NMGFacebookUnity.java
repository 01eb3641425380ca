/*
 * Bridges Unity calls to the Facebook wrapper: each method logs its arguments, turns any
 * JSON-string argument into a Java list or map, and calls the matching Facebook operation. Handler
 * number 0 means fire-and-forget with a null listener. Any other number wraps the callback so that
 * its Result and payload are packed into an NMGMessage for that handler and posted through
 * NMGUnityPlayer.sendMessage. Profiles are flattened into string maps keyed playerId, facebookId
 * and name. JSON parse failures are printed and leave the argument null, and the Facebook call is
 * still made with that null.
 */
package com.zalvovan.unity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvovan.Facebook;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGFacebookUnity {
	
	private static final String TAG = NMGFacebookUnity.class.getSimpleName();
	
	public static final String VERSION = "1.1.0.4000.1";
	
	/**
	 * 내 프로필 요청
	 * 
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	public static void nmg_facebook_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestMyProfile");
		
		if (handlerNum == 0) {
			Facebook.requestMyProfile(null);
		} else {
			Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onReceived(Result result, Facebook.FacebookProfile profile) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					// Stays null when no profile arrives, so the message then carries
					// "facebookProfile" with a null value rather than an empty map.
					Map facebookProfile = null;
					if (null != profile) {
						facebookProfile = new HashMap<String, String>();
						facebookProfile.put("playerId", profile.getPlayerID());
						facebookProfile.put("facebookId", profile.getFacebookID());
						facebookProfile.put("name", profile.getName());
					}
					
					// The key is put even when the value is null, so the receiver always finds
					// "facebookProfile" in the message.
					message.put("facebookProfile", facebookProfile);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 내 친구 정보(같은 어플을 하는) 요청
	 * 
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	public static void nmg_facebook_requestFriends(final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestFriends");

		if (handlerNum == 0) {
			Facebook.requestFriends(null);
		} else {
			Facebook.requestFriends(new Facebook.RequestFriendsListener() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onReceived(Result result, List<Facebook.FacebookProfile> profileList) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					// A null profile list is forwarded as null, while an empty list becomes an
					// empty list, so the receiver can tell the two cases apart.
					List facebookProfileList = null;
					if (null != profileList) {
						facebookProfileList = new ArrayList<Map<String, String>>();
						// One map per profile is added in the order the list gives them, e.g. two
						// profiles yield a two-element list of maps.
						for (Facebook.FacebookProfile profile : profileList) {
							Map facebookProfile = new HashMap<String, String>();
							facebookProfile.put("playerId", profile.getPlayerID());
							facebookProfile.put("facebookId", profile.getFacebookID());
							facebookProfile.put("name", profile.getName());
							
							facebookProfileList.add(facebookProfile);
						}
					}

					message.put("facebookProfileList", facebookProfileList);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 친구 초대
	 * 
	 * @param message Facebook message
	 * @param title Facebook title
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	public static void nmg_facebook_inviteFriends(String message, String title, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_inviteFriends (message: " + message + ", title: " + title + ")");

		if (handlerNum == 0) {
			Facebook.inviteFriends(message, title, null);
		} else {
			Facebook.inviteFriends(message, title, new Facebook.InviteFriendsListener() {
				@Override
				public void onInvite(Result result, List<String> facebookIdList) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					// The list of invited IDs is handed to put as received, null included.
					message.put("facebookIdList", facebookIdList);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 초대한 친구정보를 요청
	 * 
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	public static void nmg_facebook_requestInviters(final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestInviters");
		
		if (handlerNum == 0) {
			Facebook.requestInviters(null);
		} else {
			Facebook.requestInviters(new Facebook.RequestInvitersListener() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onReceived(Result result, List<Facebook.FacebookProfile> profileList) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					// Same flattening as requestFriends: null stays null, and otherwise each
					// profile becomes one map, in list order.
					List facebookProfileList = null;
					if (null != profileList) {
						facebookProfileList = new ArrayList<Map<String, String>>();
						for (Facebook.FacebookProfile profile : profileList) {
							Map facebookProfile = new HashMap<String, String>();
							facebookProfile.put("playerId", profile.getPlayerID());
							facebookProfile.put("facebookId", profile.getFacebookID());
							facebookProfile.put("name", profile.getName());

							facebookProfileList.add(facebookProfile);
						}
					}

					message.put("facebookProfileList", facebookProfileList);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 초대한 친구정보 삭제
	 * 
	 * @param facebookIdJson List<String> facebookIdList
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void nmg_facebook_deleteInviters(String facebookIdJson, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_deleteInviters (playerIdJson: "+ facebookIdJson +")");
		
		// A null or empty string, or one that fails to parse, leaves the list null, and
		// deleteInviters is still called with it.
		List<String> facebookIdList = null;
		if(!TextUtils.isEmpty(facebookIdJson)) {
			try {
				JSONArray jsonArray = new JSONArray(facebookIdJson);
				// Utils.toList gives an untyped list, and the double cast is unchecked, so the
				// element types are not verified here.
				facebookIdList = (List<String>) (List) Utils.toList(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (handlerNum == 0) {
			Facebook.deleteInviters(facebookIdList, null);
		} else {
			Facebook.deleteInviters(facebookIdList, new Facebook.DeleteInvitersListener() {
				@Override
				public void onDelete(Result result) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 사진 게시
	 * 
	 * @param message Facebook message
	 * @param imagePath Local Image File path
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	public static void nmg_facebook_postPhoto(String message, String imagePath, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_postPhoto (message: "+ message +", imagePath: "+ imagePath +")");
		
		// Any failure opening or reading the file is printed and leaves bitmap null, and
		// decodeStream also yields null for data it cannot decode; in both cases postPhoto is
		// still called with the null bitmap.
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(imagePath);
			BufferedInputStream buf = new BufferedInputStream(in);
			bitmap = BitmapFactory.decodeStream(buf);
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (handlerNum == 0) {
			Facebook.postPhoto(message, bitmap, null);
		} else {
			Facebook.postPhoto(message, bitmap, new Facebook.PostPhotoListener() {
				@Override
				public void onPost(Result result) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 상태 업데이트 게시
	 * 
	 * @param message Facebook message
	 * @param name Facebook name
	 * @param picture Facebook picture
	 * @param link Facebook link
	 * @param caption Facebook caption
	 * @param description Facebook description
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	public static void nmg_facebook_postStatusUpdateWithMessage(String message, String name, String picture, String link, String caption, String description, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_postStatusUpdateWithMessage (message: "+ message 
																	 +", name: "+ name 
																	 +", picture: "+ picture 
																	 +", link: "+ link 
																	 +", caption: "+ caption 
																	 +", description: "+ description +")");
		
		if (handlerNum == 0) {
			// The six strings are passed through unchanged, with no JSON parsing in this variant.
			Facebook.postStatusUpdate(message, name, picture, link, caption, description, null);
		} else {
			Facebook.postStatusUpdate(message, name, picture, link, caption, description, new Facebook.PostStatusUpdateListener() {
				@Override
				public void onPost(Result result) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * 상태 업데이트 게시
	 * 
	 * @param name Facebook name
	 * @param picture Facebook picture
	 * @param link Facebook link
	 * @param caption Facebook caption
	 * @param description Facebook description
	 * @param extraJson extras Map
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void nmg_facebook_postStatusUpdate(String name, String picture, String link, String caption, String description, String extraJson, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_postStatusUpdate (name: "+ name 
																  +", picture: "+ picture 
																  +", link: "+ link 
																  +", caption: "+ caption 
																  +", description: "+ description 
																  +", extraJson: "+ extraJson +")");
		
		// Stays null when extraJson is empty or invalid; otherwise Utils.toMap converts the
		// object, and the unchecked cast treats its values as strings without checking them.
		Map<String, String> extras = null;
		if(!TextUtils.isEmpty(extraJson)) {
			try {
				JSONObject jsonObject = new JSONObject(extraJson);
				extras = (Map<String, String>) (Map) Utils.toMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (handlerNum == 0) {
			// This overload takes no message text but does take the extras map, unlike
			// postStatusUpdateWithMessage.
			Facebook.postStatusUpdate(name, picture, link, caption, description, extras, null);
		} else {
			Facebook.postStatusUpdate(name, picture, link, caption, description, extras, new Facebook.PostStatusUpdateListener() {
				@Override
				public void onPost(Result result) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * Add permissions
	 * 
	 * @param permissionsJson permissions List
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void nmg_facebook_addPermissions(String permissionsJson) {
		Log.i(TAG, "nmg_facebook_addPermissions (permissionsJson: "+ permissionsJson +")");
		
		// This method has no handler. The parsed list, or null when the JSON is empty or invalid,
		// is passed straight to addPermissions.
		List<String> permissions = null;
		if (!TextUtils.isEmpty(permissionsJson)) {
			try {
				JSONArray jsonArray = new JSONArray(permissionsJson);
				permissions = (List<String>) (List) Utils.toList(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Facebook.addPermissions(permissions);
	}
	
	/**
	 * Resquest Profiles
	 * 
	 * @param profilesJson channelIDList
	 * @param handlerNum void xxx(NMGMessage msg); 호출
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void nmg_facebook_requestProfiles(String profilesJson, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestProfiles (profilesJson: "+ profilesJson +")");
		
		// Null when profilesJson is empty or unparseable, and requestProfiles is called with it
		// either way.
		List<String> channelIDList = null;
		if (!TextUtils.isEmpty(profilesJson)) {
			try {
				JSONArray jsonArray = new JSONArray(profilesJson);
				channelIDList = (List<String>) (List) Utils.toList(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (handlerNum == 0) {
			Facebook.requestProfiles(channelIDList, null);
		} else {
			Facebook.requestProfiles(channelIDList, new Facebook.RequestProfilesListener() {
				@Override
				public void onReceived(Result result, Map<String, String> profileMap) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					// Copies the profile map into a JSONObject, e.g. a map holding key "k" with
					// value "v" gives {"k":"v"}. A JSONException from put ends the loop early, but
					// the message is still sent with whatever entries were already copied.
					JSONObject profiles = new JSONObject();
					try {
						for (String key : profileMap.keySet()) {
							profiles.put(key, profileMap.get(key));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					message.put("profiles", profiles);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
}
