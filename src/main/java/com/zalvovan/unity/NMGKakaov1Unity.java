package com.zalvovan.unity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvovan.Kakao;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge from Unity calls to the Kakao API. A handlerNum of 0 means fire-and-forget: the Kakao
 * call gets a null listener and no message is sent back to Unity.
 */
public class NMGKakaov1Unity {
    private final static String TAG = NMGKakaov1Unity.class.getSimpleName();
    public final static String VERSION = "1.0.0.4000";

    //region [android]
    // My profile 요청.
    // Parameter
    //    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
    // Message
    //    - Method: onReceived
    //    - Result 'result': [out] 결과 정보.
    //    - Map<String, Object> 'kakaoProfile': [out] 카카오 프로필 정보.
    //      - Key                Value Type Value
    //        -------------------- ---------- ---------------------------
    //        "playerId"           string     플레이어 ID
    //        "kakaoId"            string     카카오 ID
    //        "nickname"           string     닉네임
    //        "profileImageURL"    string     프로파일 이미지 URL
    //        "hashedUserKey"      string     키
    //        "messageBlocked"     string     차단 여부
    //        "supportedDevice "   string     게임 지원 단말
    public static void nmg_kakao_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nmg_kakao_requestMyProfile");
        if (handlerNum == 0)
            Kakao.requestMyProfile(null);
        else
            Kakao.requestMyProfile(new Kakao.RequestMyProfileListener() {
                @Override
                public void onReceived(Result result, Kakao.KakaoProfile kakaoProfile) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    // kakaoProfile in the message is null when Kakao returns no profile. The
                    // result is still delivered.
                    Map<String, Object> profile = null;

                    if (kakaoProfile != null) {
                        profile = new HashMap<String, Object>();
                        profile.put("playerId", kakaoProfile.getPlayerID());
                        profile.put("kakaoId", kakaoProfile.getKakaoID());
                        profile.put("nickname", kakaoProfile.getNickname());
                        profile.put("profileImageURL", kakaoProfile.getProfileImageURL());
                        profile.put("hashedUserKey", kakaoProfile.getHashedUserKey());
                        profile.put("messageBlocked", kakaoProfile.getMessageBlocked());
                        // The key is "supportedDevice" with no trailing space, even though the
                        // table above shows a space.
                        profile.put("supportedDevice", kakaoProfile.getSupportedDevice());
                    }

                    message.put("kakaoProfile", profile);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
    }

    // 친구 정보 요청.
    // Parameter
    //    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
    // Message
    //    - Method: onRequestFriends
    //    - Result 'result': [out] 결과 정보.
    //    - List<Map<String, Object>> 'appFriendProfileList': [out] 게임을 사용하는 카카오톡 친구 정보.
    //      각각의 Map 객체는 아래와 같음.
    //      - Key                Value Type Value
    //        -------------------- ---------- ---------------------------
    //        "playerId"           string     플레이어 ID
    //        "kakaoId"            string     카카오 ID
    //        "nickname"           string     닉네임
    //        "profileImageURL"    string     프로파일 이미지 URL
    //        "hashedUserKey"      string     해시 사용자 키
    //        "messageBlocked"     string     메시지 차단 여부
    //        "supportedDevice "   string     게임 지원 단말
    //    - List<Map<String, Object>> 'nonAppFriendProfileList': [out] 게임을 사용하지 않는 카카오톡 친구 정보. 맵 내용은 'appFriendProfileList'와 같음.
    public static void nmg_kakao_requestFriends(final int handlerNum) {
        Log.i(TAG, "nmg_kakao_requestFriends");
        if (handlerNum == 0)
            Kakao.requestFriends(null);
        else
            Kakao.requestFriends(new Kakao.RequestFriendsListener() {
                @Override
                public void onReceived(Result result, List<Kakao.KakaoProfile> appFriendProfileList, List<Kakao.KakaoProfile> nonAppFriendProfileList) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    List<Map<String, Object>> appFriends = null;
                    // Each null friend list becomes a null message entry, not an empty list. The
                    // list entries themselves are not null-checked.
                    if (appFriendProfileList != null) {
                        appFriends = new ArrayList<Map<String, Object>>();
                        for (Kakao.KakaoProfile kakaoProfile : appFriendProfileList) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("playerId", kakaoProfile.getPlayerID());
                            map.put("kakaoId", kakaoProfile.getKakaoID());
                            map.put("nickname", kakaoProfile.getNickname());
                            map.put("profileImageURL", kakaoProfile.getProfileImageURL());
                            map.put("hashedUserKey", kakaoProfile.getHashedUserKey());
                            map.put("messageBlocked", kakaoProfile.getMessageBlocked());
                            map.put("supportedDevice", kakaoProfile.getSupportedDevice());
                            appFriends.add(map);
                        }
                    }

                    message.put("appFriendProfileList", appFriends);

                    List<Map<String, Object>> nonAppFriends = null;
                    if (nonAppFriendProfileList != null) {
                        nonAppFriends = new ArrayList<Map<String, Object>>();
                        for (Kakao.KakaoProfile kakaoProfile : nonAppFriendProfileList) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("playerId", kakaoProfile.getPlayerID());
                            map.put("kakaoId", kakaoProfile.getKakaoID());
                            map.put("nickname", kakaoProfile.getNickname());
                            map.put("profileImageURL", kakaoProfile.getProfileImageURL());
                            map.put("hashedUserKey", kakaoProfile.getHashedUserKey());
                            map.put("messageBlocked", kakaoProfile.getMessageBlocked());
                            map.put("supportedDevice", kakaoProfile.getSupportedDevice());
                            nonAppFriends.add(map);
                        }
                    }
                    message.put("nonAppFriendProfileList", nonAppFriends);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
    }

    // 카카오 메시지 발신 요청.
    // Parameter
    //    - String kakaoId: [in] 카카오 대상 ID.
    //    - String templateId: [in] 카카오 템플릿 ID.
    //    - String executeURL: [in] 사용자가 입력한 URL 문자열을 실행 시키고 싶을 때 사용.
    //    - String jsonTagDic: [in] 메시지 치환형 변수 설정(JSONObject 문자열).
    //    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
    // Message
    //    - Method: onSend
    //    - Result 'result': [out] 결과 정보.
    public static void nmg_kakao_sendMessage(String kakaoId, String templateId, String executeURL, String jsonTagDic, final int handlerNum) {
        Log.i(TAG, "nmg_kakao_sendMessage (kakaoId: " + kakaoId + ", templateId: " + templateId + ", executeURL: " + executeURL + ", jsonTagDic: " + jsonTagDic + ")");
        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile();
        // The sender profile always takes the current session's player ID. Only the Kakao target
        // ID comes from the caller.
        kakaoProfile.setPlayerID(Session.getInstance().getPlayerID());
        kakaoProfile.setKakaoID(kakaoId);

        // tagObject stays null when jsonTagDic is null or empty, or when it fails to parse as a
        // JSON object. The message is still sent, just without tag substitution.
        Map<String, Object> tagObject = null;
        if (!TextUtils.isEmpty(jsonTagDic)) {
            try {
                tagObject = Utils.toMap(new JSONObject(jsonTagDic));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (handlerNum == 0)
            Kakao.sendMessage(kakaoProfile, templateId, executeURL, tagObject, null);
        else
            Kakao.sendMessage(kakaoProfile, templateId, executeURL, tagObject, new Kakao.SendMessageListener() {
                @Override
                public void onSend(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
    }

    // 이미지 파일을 첨부한 카카오 메시지 발신 요청.
    // 이미지를 읽지 못하면 이미지 없이(null) 요청함.
    public static void nmg_kakao_sendMessageWithBitmap(String kakaoId, String templateId, String filepath, String executeURL, String jsonTagDic, final int handlerNum) {
        Log.i(TAG, "nmg_kakao_sendMessageWithBitmap (kakaoId: " + kakaoId + ", templateId: " + templateId + ", imagePath: " + filepath + ", executeURL: " + executeURL + ", jsonTagDic: " + jsonTagDic + ")");
        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile();
        kakaoProfile.setPlayerID(Session.getInstance().getPlayerID());
        kakaoProfile.setKakaoID(kakaoId);

        Bitmap image = null;
        try {
            // If the path is unreadable, image stays null and the send goes ahead without an
            // image. The file stream is closed after decoding.
            FileInputStream fis = new FileInputStream(filepath);
            try {
                BufferedInputStream bis = new BufferedInputStream(fis);
                image = BitmapFactory.decodeStream(bis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> tagObject = null;
        if (!TextUtils.isEmpty(jsonTagDic)) {
            try {
                tagObject = Utils.toMap(new JSONObject(jsonTagDic));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (handlerNum == 0)
            Kakao.sendMessage(kakaoProfile, templateId, image, executeURL, tagObject, null);
        else
            Kakao.sendMessage(kakaoProfile, templateId, image, executeURL, tagObject, new Kakao.SendMessageListener() {
                @Override
                public void onSend(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
    }

    // 스토리에 포스팅 요청.
    // Parameter
    //    - String filepath: [in] 이미지의 파일경로.
    //    - String message: [in] 전달할 메시지.
    //    - String executeURL: [in] 유저가 입력한 URL 문자열을 실행 시키고 싶을 때 사용.
    //    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
    // Message
    //    - Method: onPostStory
    //    - Result 'result': [out] 결과 정보.
    public static void nmg_kakao_postStory(String filepath, String message, String executeURL, final int handlerNum) {
        Log.i(TAG, "nmg_kakao_postStory (imagePath: " + filepath + ", message: " + message + ", executeURL: " + executeURL + ")");
        // A file that fails to open or decode leaves image null, and the story is still posted
        // with it.
        Bitmap image = null;
        try {
            FileInputStream fis = new FileInputStream(filepath);
            try {
                BufferedInputStream bis = new BufferedInputStream(fis);
                image = BitmapFactory.decodeStream(bis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handlerNum == 0)
            Kakao.postStory(image, message, executeURL, null);
        else
            Kakao.postStory(image, message, executeURL, new Kakao.PostStoryListener() {
                @Override
                public void onPost(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
    }

    // Unregister
    // Parameter
    //    - int handlerNum: [in] 결과 전달용 NMGHandler 번호.
    // Message
    //    - Method: onUnregister
    //    - Result 'result': [out] 결과 정보.
    public static void nmg_kakao_unregister(final int handlerNum) {
        Log.i(TAG, "nmg_kakao_unregister");
        // Kakao.unregister is always called. handlerNum only decides whether the result is sent
        // back to Unity.
        if (handlerNum == 0)
            Kakao.unregister(null);
        else
            Kakao.unregister(new Kakao.UnregisterListener() {
                @Override
                public void onUnregister(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
    }
    //endregion
}
