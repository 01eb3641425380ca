/*
 * Bridges a Unity game running in an Android activity to platform services, a security module and
 * Google Play Games sign-in. One lazily created instance receives before and after hooks from the
 * hosting activity's lifecycle callbacks. Creation registers a connectivity receiver and a
 * purchases-updated receiver, locks landscape, hides the navigation bar, and builds and connects
 * the Games client. Pause and resume disconnect and restore that client, and destroy unregisters
 * the receivers. Asynchronous results reach Unity through UnitySendMessage to named game objects,
 * while the other public methods answer queries directly or post UI work to the main thread. The
 * handler and API client are created in onAfterCreate, so later hooks and methods that use them
 * depend on it having run first.
 */
package com.zalvovan.rav;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.zalvovan.Configuration;
import com.zalvovan.facebook.FacebookDataManager;
import com.zalvovan.naver.NaverDataManager;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDataManager;
import com.zalvovan.uiview.eventcalendar.EventCalendarDataManager;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.tos.TosDataManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import net.zalvovan.crash.CrashReporter;
import net.zalvovan.m.billing.raven.refer.IAP;

import nmss.app.NmssSa;

/**
 * Implements the Games client's connection callbacks itself, so onConnected, onConnectionSuspended
 * and onConnectionFailed arrive here for the client built in onAfterCreate.
 */
public class NativeUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Must be set before onAfterCreate. When false, onAfterCreate starts the security module
	 * itself and getAllSdkVersions returns only its header line.
	 */
	private boolean useZalvovanS = false;

	private static final String VERSION = "1.0.0";

	/**
	 * Values reported by getNetworkState and sent to Unity; an ethernet connection is also
	 * reported as WIFI.
	 */
	private static final String WIFI = "wifi";
	private static final String MOBILE = "mobile";
	private static final String NONE = "none";
	private static final String QA = "qa";
	/**
	 * Unity game object that receives network and promotion messages; Games sign-in results go to
	 * the GameClient object instead.
	 */
	private static final String ReceiverObjectName = "SDKInterface";

	/**
	 * Static and starting at NONE; updateNetworkState compares against it and sends a message only
	 * when the current type differs.
	 */
	private static String networkState = NONE;

	/**
	 * Main-looper handler created in onAfterCreate; hideNavigationDelayed posts to it, so it
	 * cannot be used before that hook runs.
	 */
	private Handler handler = null;

	/**
	 * Holder creates the instance on the first call, and class initialization guarantees that
	 * happens once even across threads.
	 */
	public static NativeUtils getInstance() {
		return Holder.instance;
	}

	/**
	 * Uses the activity Unity currently tracks, not the one passed to the hooks; most query
	 * methods go through this.
	 */
	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	/**
	 * Runs before the superclass onCreate, so the login option and the security module's init
	 * happen before the activity's own creation.
	 */
	protected void onBeforeCreate(Activity activity, Bundle savedInstanceState) {
		Log.i("Unity", "NativeUtils.onCreateBefore Start");

		OAuthLogin.getInstance().setMarketLinkWorking(false);

		// ZalvovanS 보안 모듈 초기화
		NmssSa.getInstObj().init(activity, null);
	}

	protected void onAfterCreate(final Activity activity, Bundle savedInstanceState) {
		// ZalvovanS 미사용 시 보안 모듈 실행
		if (!useZalvovanS()) {
			// Without ZalvovanS the security module is started here with an empty input, and the
			// returned cert value is discarded.
			getCertValue("RAVEN_SECURITY_OFF", "");
		}

		// 네트워크 변경을 감시할 전파 수신자
		networkReceiver = new NetworkReceiver();
		// Registered on the application context, and onBeforeDestroy unregisters it from the same
		// context.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		activity.getApplicationContext().registerReceiver(networkReceiver, filter);

		// 화면을 회전시키지 않음
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// 네비게이션 바 감추기
		handler = new Handler(activity.getMainLooper());
		// Applied immediately, then reapplied by the two listeners whenever system UI visibility
		// or decor view focus changes, so bars that reappear are hidden again.
		hideNavigation(activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			View decorView = activity.getWindow().getDecorView();

			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {   @Override   public void onSystemUiVisibilityChange(int flags) {
				hideNavigation(activity);
				}
			});

			decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					hideNavigation(activity);
				}
			});
		}

		// A purchases-updated broadcast is forwarded to Unity as OnPromotionReceived with an empty
		// argument; nothing from the intent is passed on.
		mGooglePromoReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
			@Override
			public void receivedBroadcast() {
				UnityPlayer.UnitySendMessage(ReceiverObjectName, "OnPromotionReceived", "");
			}
		});
		IntentFilter filterf = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		activity.getApplicationContext().registerReceiver(mGooglePromoReceiver, filterf);
		// This first connect runs while autoStartSignIn is still true, so if it fails the failure
		// is only logged and Unity is not notified.
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();

		Log.i("Unity", "NativeUtils.onCreateAfter End");
	}

	protected void onBeforeStart(Activity activity) {
		Log.i("Unity", "NativeUtils.onBeforeStart Start");
	}

	protected void onAfterStart(Activity activity) {
		// 시작할 때의 네트워크 상태를 기록만 하고 보내지는 않음
		networkState = getNetworkState(); // none, mobile, wifi
		Log.i("Unity", "NativeUtils.onAfterStart End");
	}

	protected void onBeforePause(Activity activity) {
		// ZalvovanS 모니터링 일시 정지
		NmssSa.getInstObj().onPause();
		// google play 서비스 정리
		if (mGoogleApiClient != null) {
			// The client is disconnected on every pause; one that was connected or connecting is
			// reconnected in onAfterResume, so a sign-out stays in force.
			// onConnectionSuspended is not expected to fire for a disconnect we asked for.
			reconnectGooglePlay = mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting();
			mGoogleApiClient.disconnect();
		}
	}

	protected void onAfterPause(Activity activity) {
	}

	protected void onBeforeResume(Activity activity) {
		Log.i("Unity", "NativeUtils.onBeforeResume Start");

		// ZalvovanS 모니터링 재개
		NmssSa.getInstObj().onResume();
	}

	/**
	 * mGoogleApiClient is used without a null check here, so onAfterCreate must have run. The
	 * isConnecting check avoids issuing a second connect while one is in progress.
	 */
	protected void onAfterResume(Activity activity) {
		// google play 서비스 재연결
		if (reconnectGooglePlay && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
		Log.i("Unity", "NativeUtils.onAfterResume End");
	}

	/**
	 * Both receivers were registered on the application context and are unregistered from it; the
	 * Games client is handled by the pause hook.
	 */
	protected void onBeforeDestroy(Activity activity) {
		Log.i("Unity", "NativeUtils.onBeforeDestroy Start");

		// 네트워크 변경을 감시할 전파 수신자 해제
		if (networkReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(networkReceiver);
		}
		if (mGooglePromoReceiver != null) {
			activity.getApplicationContext().unregisterReceiver(mGooglePromoReceiver);
		}
	}

	protected void onAfterDestroy(Activity activity) {
		Log.i("Unity", "NativeUtils.onAfterDestroy End");
	}

	protected void onBeforeWindowFocusChanged(Activity activity, boolean hasFocus) {
		Log.i("Unity", "NativeUtils.onBeforeWindowFocusChanged Start");
	}

	/**
	 * Acts only when focus is gained, and the hide is posted 500 ms later through the main-looper
	 * handler rather than applied at once.
	 */
	protected void onAfterWindowFocusChanged(Activity activity, boolean hasFocus) {
		if (hasFocus) {
			// 네비게이션 바 감추기
			hideNavigationDelayed(activity);
		}
		Log.i("Unity", "NativeUtils.onAfterWindowFocusChanged End");
	}

	protected void onBeforeKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// The key is not consumed here; RavenUtils still passes it to the superclass after this
		// hook.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			// 네비게이션 바 감추기
			hideNavigationDelayed(activity);
		}
	}

	protected void onAfterKeyDown(Activity activity, int keyCode, KeyEvent event) {
	}

	public void onAfterActivityResult(Activity activity, int request, int response, Intent data) {
	}

	/**
	 * Does nothing below KitKat. The flags lay content out as if the bars were absent and keep
	 * them hidden in sticky immersive mode.
	 */
	private void hideNavigation(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Needs the handler from onAfterCreate. Each call posts its own runnable, so repeated calls
	 * queue repeated hides.
	 */
	private void hideNavigationDelayed(final Activity activity) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideNavigation(activity);
			}
		}, 500L);
	}

	// Private static Holder
	private static class Holder {
		/**
		 * Created when Holder is first loaded, which is the first getInstance call.
		 */
		private static final NativeUtils instance = new NativeUtils();
	}

	protected void setUseZalvovanS(boolean flag) {useZalvovanS = flag;}

	/*
	*	UI 스레드에서 윈도우의 FullScreen 플래그를 켜거나 끔 (bFullScreen: 0 = 끔, 1 = 켬)
	* */
	public Handler mActionHandler = new Handler() {
		// Reads the window attributes, changes only FLAG_FULLSCREEN and writes them back. A
		// missing key reads as 0 and clears the flag. Any value other than 0 or 1 leaves the flags
		// unchanged, but they are still reapplied. The no-argument Handler runs this on the Looper
		// of the thread that created the instance.
		@Override
		public void handleMessage(Message messageFromThread) {
			Bundle data = messageFromThread.getData();
			WindowManager.LayoutParams attrs = NativeUtils.getInstance().getActivity().getWindow().getAttributes();

			int fullscreemFlag = data.getInt("bFullScreen");
			switch (fullscreemFlag) {
				case 0:
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					break;
				case 1:
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					break;
			}
			NativeUtils.getInstance().getActivity().getWindow().setAttributes(attrs);
		}
	};

	/**
	 * Sends the request as a message so the window change runs on the handler's thread. true is
	 * encoded as 1 and false as 0 in the bundle.
	 */
	public void toggleFullscreen(boolean fulSc) {
		int flag = fulSc ? 1 : 0;
		Message messageToUIThread = mActionHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("bFullScreen", flag);
		messageToUIThread.setData(data);
		mActionHandler.sendMessage(messageToUIThread);
	}

	/*
		ZalvoVanS Function
	*/
	public String getCertValue(String key, String input) {
		// key로 ZalvovanS 보안 모듈을 실행하고 input에 대한 Cert 값을 반환
		NmssSa.getInstObj().run(key);
		return NmssSa.getInstObj().getCertValue(input);
	}

	/**
	 * Reports an integrity error to the security module, passing false for both flags.
	 */
	public void detectedHack() {
		// 해킹 탐지 보고 ZalvovanS
		NmssSa.getInstObj().detectApkIntgError(false, false);
	}

	public boolean useZalvovanS() {
		return useZalvovanS;
	}

	/*
		Network Receiver
	*/
	private NetworkReceiver networkReceiver;

	/**
	 * Registers the connectivity receiver only while the field is null, so after onAfterCreate has
	 * set it this does nothing beyond logging.
	 */
	public void initialize() {
		Log.i("Unity", "NativeUtils.initialize Start");

		// 네트워크 변경을 감시할 전파 수신자
		if (networkReceiver == null) {
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			networkReceiver = new NetworkReceiver();
			getActivity().getApplicationContext().registerReceiver(networkReceiver, filter);
		}

		Log.i("Unity", "NativeUtils.initialize End");
	}

	// Test function
	public void TestFunc(String str) {
		// Echoes the argument to SDKInterface with a suffix; for example, "hi" comes back as "hi
		// (from android.)".
		UnityPlayer.UnitySendMessage("SDKInterface", "OnMessageReceived", str + " (from android.)");
	}

	/**
	 * Returns false when there is no active network; a network that is still connecting counts as
	 * online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null) {
			return false;
		}
		return info.isConnectedOrConnecting();
	}

	/**
	 * Sends a message only on a change. With networkState at "none" and wifi now active, "wifi" is
	 * stored and sent once; a repeat call while still on wifi sends nothing.
	 */
	public void updateNetworkState() {
		String currentNetwork = NativeUtils.getInstance().getNetworkState();
		if (!currentNetwork.equals(networkState)) {
			networkState = currentNetwork;
			UnityPlayer.UnitySendMessage(ReceiverObjectName, "OnNetworkStateChanged", networkState);
		}
	}

	/**
	 * Maps the active network's type to a string. Ethernet maps to wifi, and any other type, or an
	 * inactive network, maps to none.
	 */
	public String getNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if ((info != null) && info.isConnectedOrConnecting()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return MOBILE;
			} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return WIFI;
			}
		}
		return NONE;
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount returns false.
	 */
	public boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 사용가능한 저장용량을 반환함(단위: byte)
	@SuppressWarnings("deprecation")
	public String getAvailableStorage() {
		// Measures the data partition, not external storage. Both values are cast to long before
		// multiplying to avoid int overflow; for example, 1,000,000 free blocks of 4096 bytes give
		// "4096000000".
		StatFs info = new StatFs(Environment.getDataDirectory().getPath());
		long availableBlocks = (long) info.getAvailableBlocks();
		long blockSize = (long) info.getBlockSize();
		String internalStorage = String.valueOf(availableBlocks * blockSize);
		Log.d("Unity", "getAvailableStorage() internalStorage : " + internalStorage);
		return internalStorage;
	}

	/**
	 * Returns the installed package's versionName, falling back to VERSION only when the package
	 * lookup fails.
	 */
	public String getVersion() {
		try {
			String versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return VERSION;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Posted to the UI thread because a Toast needs a thread with a Looper; the activity is
	 * fetched again when the runnable runs.
	 */
	public void showMessage(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Vibrates once for 500 ms using the system service from the application context.
	 */
	public void vibrate() {
		Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);
	}

	/*************************************************************************************************************************************
	* GooglePlay Services
	/*************************************************************************************************************************************/
	private static int RC_SIGN_IN = 9001; // signIn Request code.

	/**
	 * Set while a sign-in resolution activity is open (request code RC_SIGN_IN). It blocks further
	 * failure handling until onBeforeActivityResult clears it.
	 */
	private boolean resolvingConnectionFailure = false;
	/**
	 * Starts true, so failures before the first connectGooglePlay call are only logged. Nothing
	 * sets it back to true.
	 */
	private boolean autoStartSignIn = true;
	/**
	 * Marks a connect started by connectGooglePlay; only such a connect may start a resolution.
	 */
	private boolean connectingGooglePlay = false;
	/**
	 * Recorded in onBeforePause and read in onAfterResume.
	 */
	private boolean reconnectGooglePlay = false;

	private GoogleApiClient mGoogleApiClient;
	private IabBroadcastReceiver mGooglePromoReceiver;

	@Override
	public void onConnected(Bundle bundle) {
		Log.i("Unity", "GooglePlay onConnected");
		UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "CONNECTION_SUCCESS");
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("Unity", "GooglePlay onConnectionSuspended");
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Cases are checked in order. Before any connectGooglePlay call, the failure is only
		// logged. While a resolution is open, it is ignored. For a user-started connect that has a
		// resolution, the resolution activity is launched and its outcome arrives in
		// onBeforeActivityResult. With no resolution, or for any other connect such as the resume
		// reconnect, CONNECTION_FAILED is sent.
		Log.i("Unity", "GooglPlay onConnectionFailed : " + connectionResult.toString());

		if( autoStartSignIn ){
			Log.i("Unity", "GooglPlay isAutoStartSignIn == true");
			return ;
		}

		if( resolvingConnectionFailure ){
			Log.i("Unity", "GooglPlay isResolvingConnectionFailure == true");
			return;
		} else if( connectingGooglePlay ){
			// Set before launching the resolution so that failures arriving meanwhile are ignored.
			// connectingGooglePlay is cleared so a later failure does not start another
			// resolution.
			resolvingConnectionFailure = true;
			connectingGooglePlay = false;

			if (connectionResult.hasResolution()) {
				try {
					Log.i("Unity", "GooglePlay Trying to login.");
					connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
				} catch (IntentSender.SendIntentException ex) {
					Log.e("Unity", "GooglePlay startResolutionForResult Error : ", ex);
					Log.e("Unity", "GooglePlay Restarting connection");

					// If the resolution intent cannot be sent, the connect is retried.
					// resolvingConnectionFailure is cleared and connectingGooglePlay stays false,
					// so a further failure is reported as CONNECTION_FAILED.
					resolvingConnectionFailure = false;
					mGoogleApiClient.connect();
				}
			} else {
				UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "CONNECTION_FAILED");
				Log.e("Unity", "GooglePlay login error.");
			}
		} else{
			UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "CONNECTION_FAILED");
			Log.e("Unity", "GooglePlay Connection failed.");
		}
	}

	/**
	 * Runs before the superclass. Any RC_SIGN_IN result clears both flags. RESULT_OK retries the
	 * connect, whose outcome is CONNECTION_SUCCESS or, because connectingGooglePlay is now false,
	 * CONNECTION_FAILED; any other result code sends CONNECTION_FAILED at once.
	 */
	public void onBeforeActivityResult(Activity activity, int requestCode, int resultCode,
									  Intent data){
		Log.i("Unity", "GooglePlay onActivityResult requestCode is "+requestCode);

		if( requestCode == RC_SIGN_IN ){
			connectingGooglePlay = false;
			resolvingConnectionFailure = false;

			// the result of sign in
			Log.i("Unity","GooglePlay REQUEST_CONNECTION");
			Log.i("Unity","GooglePlay REQUEST_CONNECTION resultCode is : "+resultCode);
			if( resultCode == activity.RESULT_OK){
				mGoogleApiClient.connect();
			}else{
				UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "CONNECTION_FAILED");
			}
		}
	}

	/**
	 * If Play services are unavailable, the code is queried again for the log and
	 * CONNECTION_FAILED is sent. Otherwise failure handling is enabled permanently and this
	 * connect is marked as user-started.
	 */
	public void connectGooglePlay(){
		Log.i("Unity","connectGooglePlay()");

		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if( result == ConnectionResult.SUCCESS ){
			Log.i("Unity", "Starting connect to GoogleApiClient");

			autoStartSignIn = false;
			connectingGooglePlay = true;

			mGoogleApiClient.connect();
		}else{
			Log.i("Unity", "ConnectionResult is : "+ GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()));
			UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "CONNECTION_FAILED");
		}
	}

	/**
	 * Only a connected client can be signed out; in every other case DISCONNECTION_FAILED is sent
	 * and the client is left as it is.
	 */
	public void disconnectGooglePlay(){
		Log.i("Unity", "disconnectGooglePlay()");

		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ){
			connectingGooglePlay = false;

			// signOut runs before disconnect because it needs a connected client. If either
			// throws, DISCONNECTION_FAILED is sent and DISCONNECTION_SUCCESS is not.
			try{
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}catch(Exception ex){
				UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "DISCONNECTION_FAILED");
				return;
			}
			Log.i("Unity", "GooglePlay disconnectComplete");
			UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "DISCONNECTION_SUCCESS");
		}else{
			UnityPlayer.UnitySendMessage("GameClient", "NotifyConnectionResult", "DISCONNECTION_FAILED");
		}
	}

	/**
	 * Also returns false when the client has not been built yet.
	 */
	public boolean isConnectedGooglePlay(){
		Log.i("Unity", "isConnectedGooglePlay()");
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			return true;
		} else{
			return false;
		}
	}




	// 해상도 얻기
	@SuppressWarnings("deprecation")
	public int getWidth() {
		// Returns the longer screen side. On KitKat and later without hardware menu and back keys,
		// the visible frame is scaled to the display size. For example, a 1920x1080 display with a
		// 1920x1000 frame gives a ratio of 1080/1000 = 1.08 and a width of round(1920 × 1.08) =
		// 2074.
		Activity d_activity = getActivity();
		Display display = d_activity.getWindowManager().getDefaultDisplay();
		Point outPoint = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			boolean hasMenuKey = ViewConfiguration.get(d_activity).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if (!hasMenuKey && !hasBackKey) {
				// No hardware menu/back key: scale the visible frame to the display size
				Rect rect = new Rect();
				d_activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

				Point realSize = new Point();
				display.getSize(realSize);

				// Compares the display's shorter side with the frame's shorter side, whichever
				// orientation the display reports.
				float viewRatio = realSize.y < realSize.x ?
					(float) realSize.y / Math.min(rect.width(), rect.height()) :
					(float) realSize.x / Math.min(rect.width(), rect.height());
				int realWidth = Math.round((float) Math.max(rect.width(), rect.height()) * viewRatio);
				return realWidth;
			} else {
				// Hardware keys present
				display.getSize(outPoint);
				Log.i("Unity", "no softkey");
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Display.getSize is available from HONEYCOMB_MR2; older versions read the deprecated
			// width and height getters.
			display.getSize(outPoint);
		} else {
			outPoint.x = display.getWidth();
			outPoint.y = display.getHeight();
		}
		return Math.max(outPoint.x, outPoint.y);
	}

	// 해상도 얻기
	@SuppressWarnings("deprecation")
	public int getHeight() {
		// Returns the shorter side from getSize with no soft-key scaling, unlike the KitKat path
		// in getWidth.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point outPoint = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(outPoint);
		} else {
			outPoint.x = display.getWidth();
			outPoint.y = display.getHeight();
		}
		return Math.min(outPoint.x, outPoint.y);
	}


	public String getAllSdkVersions() {
		StringBuilder versions = new StringBuilder();
		String SDKVersions = "SDK versions\n";
		versions.append(SDKVersions);

		// Version lines are listed only when ZalvovanS is in use. Any exception stops the list at
		// the last line that was added, and the header line is always present.
		if (useZalvovanS()) {
			Context appContext = UnityPlayer.currentActivity.getApplicationContext();

			try {
				String sdkVersion;
				sdkVersion = String.format("ZalvovanS Core : %s\n", Configuration.getSDKVersion());
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS CommonWebViewKit : %s\n",
						CommonWebViewDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS CustomerSupportKit : %s\n",
						CustomerSupportDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS EventCalendarKit : %s\n",
						EventCalendarDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS FacebookKit : %s\n",
						FacebookDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS NaverKit : %s\n",
						NaverDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS NoticeKit : %s\n",
						NoticeDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS GameReviewKit : %s\n",
						GameReviewDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS TermsOfServiceKit : %s\n",
						TosDataManager.getVersion(appContext));
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS.IAP : %s\n",
						IAP.getVersion());
				versions.append(sdkVersion);
				// This entry uses a fixed string rather than a query.
				sdkVersion = String.format("ZalvovanS.Security : %s\n",
						"3.3.2");
				versions.append(sdkVersion);
				sdkVersion = String.format("ZalvovanS.CrashReporter : %s\n",
						CrashReporter.getVersion());
				versions.append(sdkVersion);
			} catch (Exception ex) {
			}
		}

		return versions.toString();
	}

	public void showExitDialog() {
		// Posted to the UI thread. The positive button finishes the activity, while the negative
		// button and cancelling only dismiss the dialog.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("게임 종료(ZalvovanS 미사용)")
						.setMessage("게임을 종료하시겠습니까?")
						.setCancelable(true)

						.setPositiveButton("네", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})

						.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})

						.create().show();
			}
		});
	}

	/**
	 * Passes the screen coordinates straight to the security module.
	 */
	public void getPoint(float screenX, float screenY) {
		NmssSa.getInstObj().GetPoint(screenX, screenY);
	}

	/**
	 * Returns "" when no external files directory is available and null when the directory is
	 * missing and mkdir fails; otherwise returns the absolute path. mkdir creates only the last
	 * path element.
	 */
	public String getExternalFilesDir() {
		Activity activity = UnityPlayer.currentActivity;

		// 앱 전용 외부 저장소 디렉토리 얻기
		File filesDir = activity.getExternalFilesDir(null);

		if (filesDir == null) {
			return "";
		}

		if (!filesDir.exists()) {
			if (!filesDir.mkdir()) {
				return null;
			}
		}

		return filesDir.getAbsolutePath();
	}

	/**
	 * Returns the app's private files path, or "" if getFilesDir returns null.
	 */
	public String getInternalFilesDir() {
		Activity activity = UnityPlayer.currentActivity;

		// 내부 파일 디렉토리 얻기
		File filesDir = activity.getFilesDir();
		if (filesDir == null) {
			return "";
		}

		return filesDir.getAbsolutePath();
	}

	/**
	 * Always returns "qa"; nothing here selects another server type.
	 */
	public String getServerType() {
		return QA;
	}
}
