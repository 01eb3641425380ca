package net.zalvovan;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Plus API를 이용하여 친구정보를 받아오기 위한 클래스이다.
 */
public abstract class GooglePlus {

	private static final String TAG = "GooglePlus";

	/**
	 * GooglePlus Scope의 사용여부
	 * 기본값 : false
	 */
	public static boolean ADD_PLUS_SCOPE = false;

	/**
	 * Google PLUS Scope를 사용할지 여부를 설정한다.
	 * @param add GooglePlus Scope를 사용할지 여부
	 * @see com.zalvovan.GooglePlus#setAddPlusScope(boolean)
	 */
	public static void setAddPlusScope(boolean add) {
		// The local flag is set before forwarding, so getAddPlusScope reports the last value
		// passed here. A change made directly on the underlying class is not reflected.
		ADD_PLUS_SCOPE = add;
		com.zalvovan.GooglePlus.setAddPlusScope(add);
	}

	/**
	 * GooglePlus Scope의 사용여부
	 * 기본값 : false
	 * @return ADD_PLUS_SCOPE 기본값 : false
	 */
	public static boolean getAddPlusScope() {
		return ADD_PLUS_SCOPE;
	}

	public interface RequestMyProfileListener {
		void onReceived(Result result, GooglePlusProfile googlePlusProfile);
	}
	
	/**
	 * 내 프로파일을 요청한다. 
	 * @param listener 내 프로파일을 받아올 리스너
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		com.zalvovan.GooglePlus.requestMyProfile(new com.zalvovan.GooglePlus.RequestMyProfileListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, com.zalvovan.GooglePlus.GooglePlusProfile googlePlusProfile) {
				if(listener != null) {
					// A null profile from the underlying call becomes an empty profile with null
					// fields, not a null argument.
					listener.onReceived(new net.zalvovan.Result(result), new net.zalvovan.GooglePlus.GooglePlusProfile(googlePlusProfile));
				}
			}
		});
	}

	public interface RequestFriendsListener {
		void onReceived(Result result, List<GooglePlusProfile> googlePlusAppBuddys, List<GooglePlusProfile> buddys);
	}
	
	/**
	 * 친구정보를 요청한다.
	 * @param listener Google Plus Friend를 받아올 리스너
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
		com.zalvovan.GooglePlus.requestFriends(new com.zalvovan.GooglePlus.RequestFriendsListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, List<com.zalvovan.GooglePlus.GooglePlusProfile> googlePlusAppBuddyList,
					List<com.zalvovan.GooglePlus.GooglePlusProfile> googlePlusBuddyList) {
				if(listener != null) {
					// Both lists are always non-null when handed to the listener. A null source
					// list becomes an empty list.
					List<GooglePlusProfile> googlePlusProfileAppBuddyList = new ArrayList<GooglePlusProfile>();
					List<GooglePlusProfile> googlePlusProfileBuddyList = new ArrayList<GooglePlusProfile>();
					
					if(googlePlusAppBuddyList != null) {
						GooglePlusProfile profile = null;
						// App buddies and other buddies are converted separately and keep their
						// own order.
						for(com.zalvovan.GooglePlus.GooglePlusProfile googlePlusProfile : googlePlusAppBuddyList) {
							profile = new GooglePlusProfile(googlePlusProfile);
							googlePlusProfileAppBuddyList.add(profile);
						}
					}
					
					if(googlePlusBuddyList != null) {
						GooglePlusProfile profile = null;
						for(com.zalvovan.GooglePlus.GooglePlusProfile googlePlusProfile : googlePlusBuddyList) {
							profile = new GooglePlusProfile(googlePlusProfile);
							googlePlusProfileBuddyList.add(profile);
						}
					}
					
					listener.onReceived(new net.zalvovan.Result(result), googlePlusProfileAppBuddyList, googlePlusProfileBuddyList);
				}
			}
		});
	}

	/**
	 * 연결 힌트를 받아온다.
	 * @return Bundle
	 */
	public static Bundle getConnectionHint() {
		// This passes through, so it may return null if no hint is available.
		return com.zalvovan.GooglePlus.getConnectionHint();
	}

	/**
	 * Google APIClient를 받아온다.
	 * @return GoogleApiClient
	 */
	public static GoogleApiClient getGoogleAPIClient() {
		return com.zalvovan.GooglePlus.getGoogleAPIClient();
	}


	/**
	 * Google Plus 프로파일
	 */
	public static class GooglePlusProfile {

		/**
		 * 넷마블 게임 Player ID
		 */
		private String playerID;
		
		/**
		 * Google Plus ID
		 */
		private String googlePlusID;
		
		/**
		 * Google Plus 이름
		 */
		private String nickname;
		
		/**
		 * Google Plus 성별 (항상 OTHER)
		 */
		private Profile.Gender gender = Profile.Gender.OTHER;
		
		/**
		 * 프로파일 이미지 URL
		 */
		private String profileImageURL;

		/**
		 * GooglePlusProfile을 생성한다.
		 */
		public GooglePlusProfile() {}
		
		/**
		 * GooglePlusProfile을 생성한다.
		 */
		public GooglePlusProfile(Player player) {
			// player must not be null. playerID is not set from a Player and stays null.
			this.googlePlusID = player.getPlayerId();
			this.nickname = player.getDisplayName();
			this.profileImageURL = player.getIconImageUrl();
		}
		
		/**
		 * GooglePlusProfile을 생성한다.
		 */
		public GooglePlusProfile(com.zalvovan.GooglePlus.GooglePlusProfile googlePlusProfile) {
			if(googlePlusProfile != null) {
				this.googlePlusID = googlePlusProfile.getGooglePlusID();
				this.nickname = googlePlusProfile.getNickname();
				this.profileImageURL = googlePlusProfile.getProfileImageURL();
				this.playerID = googlePlusProfile.getPlayerID();
			}
		}

		/**
		 * 넷마블 게임 Player ID를 설정한다.
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		/**
		 * 넷마블 게임 Player ID를 리턴한다
		 */
		public String getPlayerID() {
			return playerID;
		}

		/**
		 * Google Plus ID를 설정한다.
		 */
		public void setGooglePlusID(String googlePlusID) {
			this.googlePlusID = googlePlusID;
		}

		/**
		 * Google Plus ID를 리턴한다.
		 */
		public String getGooglePlusID() {
			return googlePlusID;
		}

		/**
		 * Google Plus 회원의 닉네임을 설정한다.
		 */
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		/**
		 * Google Plus 회원의 닉네임을 리턴한다.
		 */
		public String getNickname() {
			return nickname;
		}

		/**
		 * 프로파일 이미지 URL을 설정한다.
		 */
		public void setProfileImageURL(String imageURL) {
			this.profileImageURL = imageURL;
		}

		/**
		 * 프로파일 이미지 URL을 리턴한다.
		 */
		public String getProfileImageURL() {
			return profileImageURL;
		}

		/**
		 * Google Plus 성별을 리턴한다.
		 */
		public Profile.Gender getGender() {
			return gender;
		}
		
		@Override
		public String toString() {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("GooglePlusProfile{");
			strBuf.append("playerID=");
			strBuf.append(playerID);
			strBuf.append(",googlePlusID=");
			strBuf.append(googlePlusID);
			strBuf.append(",nickname=");
			strBuf.append(nickname);
			strBuf.append(",profileImageURL=");
			strBuf.append(profileImageURL);
			strBuf.append("}");
			return strBuf.toString();
		}
	}
}
