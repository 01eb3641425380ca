package net.zalvovan;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook SDK 사용을 위한 클래스
 */
public class Facebook {

	private static final String TAG = "Facebook";

	public static List<String> facebookPermissions = null;

	/**
	 * 내 프로파일을 요청하는 리스너
	 */
	public interface RequestMyProfileListener {
		void onReceived(Result result, Facebook.FacebookProfile facebookProfile);
	}

	/**
	 * 내 Facebook 프로파일을 요청한다.
	 *
	 * @param listener
	 *            프로파일 요청 리스너
	 * @see com.zalvovan.Facebook#requestMyProfile(com.zalvovan.Facebook.RequestMyProfileListener)
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		// The callback wraps com.zalvovan types into net.zalvovan types, so callers of this
		// package never see the underlying classes. A null listener is accepted, and the result is
		// then dropped.
		com.zalvovan.Facebook.requestMyProfile(new com.zalvovan.Facebook.RequestMyProfileListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, com.zalvovan.Facebook.FacebookProfile facebookProfile) {
				if(listener != null) {
					// The profile passed in may be null; the copy constructor then yields a
					// profile whose fields are all null rather than throwing.
					listener.onReceived(new net.zalvovan.Result(result), new net.zalvovan.Facebook.FacebookProfile(facebookProfile));
				}
			}
		});
	}

	/**
	 * 친구 리스너
	 */
	public interface RequestFriendsListener {
		void onReceived(Result result, List<FacebookProfile> facebookProfileList);
	}

	/**
	 * Facebook 친구를 요청한다.
	 *
	 * @param listener
	 *            친구 요청 리스너
	 * @see com.zalvovan.Facebook#requestFriends(com.zalvovan.Facebook.RequestFriendsListener)
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
		com.zalvovan.Facebook.requestFriends(new com.zalvovan.Facebook.RequestFriendsListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Facebook.FacebookProfile> facebookProfileList) {
				if(listener != null) {
					// The list is built even when the source list is null, so the listener always
					// gets a non-null, possibly empty list.
					List<net.zalvovan.Facebook.FacebookProfile> fbProfileList = new ArrayList<net.zalvovan.Facebook.FacebookProfile>();

					if(facebookProfileList != null) {
						net.zalvovan.Facebook.FacebookProfile fbProfile = null;
						// Each element is copied in order, and duplicates are kept. Only player
						// ID, Facebook ID and name carry over; image URLs are derived again later
						// from the Facebook ID.
						for(com.zalvovan.Facebook.FacebookProfile facebookProfile : facebookProfileList) {
							fbProfile = new net.zalvovan.Facebook.FacebookProfile(facebookProfile);
							fbProfileList.add(fbProfile);
						}
					}

					listener.onReceived(new net.zalvovan.Result(result), fbProfileList);
				}
			}
		});
	}

	/**
	 * 친구를 Facebook에 초대 리스너
	 */
	public interface InviteFriendsListener {
		void onInvite(Result result, List<String> friendList);
	}

	/**
	 * 친구를 Facebook으로 초대한다.
	 *
	 * @param message
	 *            초대할 때 전달하는 메세지
	 * @param title
	 *            초대 제목
	 * @param listener
	 *            친구 초대 요청 응답 리스너
	 * @see com.zalvovan.Facebook#inviteFriends(String, String, com.zalvovan.Facebook.InviteFriendsListener)
	 */
	public static void inviteFriends(String message, String title, final InviteFriendsListener listener) {
		// The friend ID list is handed on as is, without copying or a null check.
		com.zalvovan.Facebook.inviteFriends(message, title, new com.zalvovan.Facebook.InviteFriendsListener() {
			@Override
			public void onInvite(com.zalvovan.Result result, List<String> friendList) {
				if(listener != null) {
					listener.onInvite(new net.zalvovan.Result(result), friendList);
				}
			}
		});
	}


	public interface RequestInvitersListener {
		void onReceived(Result result, List<net.zalvovan.Facebook.FacebookProfile> inviterFBProfileList);
	}

	/**
	 * 넷마블 게임에 Facebook으로 초대한 친구 목록을 서버로부터 요청한다.
	 *
	 * @param listener
	 *            Facebook 초대 요청 리스너
	 */
	public static void requestInviters(final RequestInvitersListener listener) {
		// The conversion matches requestFriends: a null source list becomes an empty list, and
		// each element is copied.
		com.zalvovan.Facebook.requestInviters(new com.zalvovan.Facebook.RequestInvitersListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Facebook.FacebookProfile> inviterFacebookProfileList) {
				if(listener != null) {
					List<net.zalvovan.Facebook.FacebookProfile> fbProfileList = new ArrayList<net.zalvovan.Facebook.FacebookProfile>();

					if(inviterFacebookProfileList != null) {
						net.zalvovan.Facebook.FacebookProfile fbProfile = null;
						for(com.zalvovan.Facebook.FacebookProfile facebookProfile : inviterFacebookProfileList) {
							fbProfile = new net.zalvovan.Facebook.FacebookProfile(facebookProfile);
							fbProfileList.add(fbProfile);
						}
					}

					listener.onReceived(new net.zalvovan.Result(result), fbProfileList);
				}
			}
		});
	}

	public interface DeleteInvitersListener {
		void onDelete(Result result);
	}

	/**
	 * 넷마블 게임에 Facebook으로 초대한 친구 목록에서 선택한 플레이어를 제거한다.
	 *
	 * @param playerIDList
	 *            제거를 원하는 친구의 Player ID 목록
	 * @param listener
	 *            Facebook 초대 친구 삭제요청 리스너
	 */
	public static void deleteInviters(List<String> playerIDList, final DeleteInvitersListener listener) {
		// The player ID list goes through unchanged. What happens with an empty or null list
		// depends on the underlying call.
		com.zalvovan.Facebook.deleteInviters(playerIDList, new com.zalvovan.Facebook.DeleteInvitersListener() {
			@Override
			public void onDelete(com.zalvovan.Result result) {
				if(listener != null) {
					listener.onDelete(new net.zalvovan.Result(result));
				}
			}
		});
	}

	public interface PostPhotoListener {
		void onPost(Result result);
	}

	/**
	 * Facebook 포스트에 이미지를 전달한다.
	 *
	 * @param message
	 *            포스트 메세지
	 * @param image
	 *            전달할 이미지
	 * @param listener
	 *            게시 요청 응답 리스너
	 * @see com.zalvovan.Facebook#postPhoto(String, Bitmap, com.zalvovan.Facebook.PostPhotoListener)
	 */
	public static void postPhoto(String message, Bitmap image, final PostPhotoListener listener) {
		com.zalvovan.Facebook.postPhoto(message, image, new com.zalvovan.Facebook.PostPhotoListener() {
			@Override
			public void onPost(com.zalvovan.Result result) {
				if(listener != null) {
					listener.onPost(new net.zalvovan.Result(result));
				}
			}
		});
	}

	public interface PostStatusUpdateListener {
		void onPost(Result result);
	}

	/**
	 * 커스터마이징이 가능한 Facebook 포스트
	 *
	 * @param name
	 *            포스트에 올릴 메세지 제목
	 * @param picture
	 *            포스트에 올릴 이미지
	 * @param link
	 *            하단 링크
	 * @param caption
	 *            하단 링크
	 * @param description
	 *            포스트 설명
	 * @param extras
	 *            추가 값
	 * @param listener
	 *            게시 요청 응답 리스너
	 * @see com.zalvovan.Facebook#postStatusUpdate(String, String, String, String, String, Map, com.zalvovan.Facebook.PostStatusUpdateListener)
	 */
	public static void postStatusUpdate(String name, String picture, String link, String caption, String description, Map<String, String> extras, final PostStatusUpdateListener listener) {
		com.zalvovan.Facebook.postStatusUpdate(name, picture, link, caption, description, extras, new com.zalvovan.Facebook.PostStatusUpdateListener() {
			@Override
			public void onPost(com.zalvovan.Result result) {
				if(listener != null) {
					listener.onPost(new net.zalvovan.Result(result));
				}
			}
		});
	}

	/**
	 * 기본 Facebook 포스트
	 *
	 * @param message
	 *            포스트에 추가할 사용자 메세지
	 * @param name
	 *            포스트 제목
	 * @param picture
	 *            포스트에 표시될 사진
	 * @param link
	 *            포스트에 표시될 링크
	 * @param caption
	 *            포스트 하단 링크
	 * @param description
	 *            포스트 내용
	 * @param listener
	 *            게시 요청 응답 리스너
	 * @see com.zalvovan.Facebook#postStatusUpdate(String, String, String, String, String, String, com.zalvovan.Facebook.PostStatusUpdateListener)
	 */
	public static void postStatusUpdate(String message, String name, String picture, String link, String caption, String description, final PostStatusUpdateListener listener) {
		com.zalvovan.Facebook.postStatusUpdate(message, name, picture, link, caption, description, new com.zalvovan.Facebook.PostStatusUpdateListener() {
			@Override
			public void onPost(com.zalvovan.Result result) {
				if(listener != null) {
					listener.onPost(new net.zalvovan.Result(result));
				}
			}
		});
	}

	/**
	 * 추가 Facebook Permission 설정
	 */
	public static void addPermissions(List<String> permissions) {
		// This only forwards to the underlying class. The static facebookPermissions field is
		// neither read nor updated here.
		com.zalvovan.Facebook.addPermissions(permissions);
	}

	public static class FacebookProfile {

		private final String facebookPictureUrl = "https://graph.facebook.com/%s/picture?type=%s";
		private final String LARGE = "large";
		private final String SMALL = "small";

		/**
		 * 넷마블 게임 Player ID
		 */
		private String playerID;

		/**
		 * Facebook ID
		 */
		private String facebookID;

		private String profileImageURL;

		private String profileThumbnailImageURL;

		/**
		 * 프로파일 이름
		 */
		private String name;

		/**
		 * FacebookProfile을 생성한다.
		 */
		public FacebookProfile() {
			// The no-argument constructor starts the text fields as empty strings, while the copy
			// constructor fed null leaves them null.
			playerID = new String();
			facebookID = new String();
			name = new String();
		}

		/**
		 * FacebookProfile을 생성한다.
		 */
		public FacebookProfile(com.zalvovan.Facebook.FacebookProfile facebookProfile) {
			// With a null source every field stays null, and the image URL getters then format the
			// literal text "null" in place of the ID.
			if(facebookProfile != null) {
				this.playerID = facebookProfile.getPlayerID();
				this.facebookID = facebookProfile.getFacebookID();
				this.name = facebookProfile.getName();
			}
		}

		/**
		 * FacebookProfile을 생성한다.
		 */
		public FacebookProfile(String playerID, String facebookID, String name) {
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.name = name;
		}

		/**
		 * 넷마블 게임 Player ID를 설정한다.
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		/**
		 * 넷마블 게임 Player ID를 리턴한다.
		 */
		public String getPlayerID() {
			return playerID;
		}

		/**
		 * Facebook ID를 설정한다.
		 */
		public void setFacebookID(String facebookID) {
			this.facebookID = facebookID;
			this.profileImageURL = null;
			this.profileThumbnailImageURL = null;
		}

		/**
		 * Facebook ID를 리턴한다.
		 */
		public String getFacebookID() {
			return facebookID;
		}

		/**
		 * Facebook 프로파일의 이름을 설정한다.
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Facebook 프로파일의 이름을 리턴한다.
		 */
		public String getName() {
			return name;
		}


		/**
		 * Facebook 프로파일의 이미지 URL을 리턴한다.
		 */
		public String getProfileImageURL() {
			// The URL is built once and cached. A later setFacebookID clears the cache, so the URL
			// is built again from the new ID.
			if(profileImageURL == null) {
				profileImageURL = String.format(facebookPictureUrl, facebookID, LARGE);
			}
			return this.profileImageURL;
		}

		/**
		 * Facebook 프로파일의 이미지 URL(Thumbnail)을 리턴한다.
		 */
		public String getProfileThumbnailImageURL() {
			// This is cached the same way as getProfileImageURL and is cleared by
			// setFacebookID.
			if(profileThumbnailImageURL == null) {
				profileThumbnailImageURL = String.format(facebookPictureUrl, facebookID, SMALL);
			}
			return this.profileThumbnailImageURL;
		}

		public String getProfileImageURL(boolean thumbnail) {
			// Unlike the cached getters, this checks the ID on every call and returns null for a
			// null or empty Facebook ID instead of a URL holding "null" or nothing.
			return TextUtils.isEmpty(facebookID) ? null : thumbnail ? String.format(facebookPictureUrl, facebookID, SMALL) : String.format(facebookPictureUrl, facebookID, LARGE);
		}

		@Override
		public String toString() {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("FacebookProfile{");
			strBuf.append("playerID=");
			strBuf.append(playerID);
			strBuf.append(",facebookID=");
			strBuf.append(facebookID);
			strBuf.append(",name=");
			strBuf.append(name);
			strBuf.append(",profileImageURL=");
			// Calling the getters here fills the URL caches as a side effect; a later
			// setFacebookID clears them again.
			strBuf.append(getProfileImageURL());
			strBuf.append(",profileThumbnailImageURL=");
			strBuf.append(getProfileThumbnailImageURL());
			strBuf.append("}");
			return strBuf.toString();
		}
	}
}
