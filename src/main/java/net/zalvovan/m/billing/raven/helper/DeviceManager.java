/*
 * Gathers device identity and environment data from Android system services. getDeviceInfo reads
 * the telephony service, build constants and the current locale into a DeviceInfo. getMacAddress
 * and generateDeviceKey together turn the Wi-Fi MAC address into a SHA-256 hex key. Telephony
 * reads depend on the READ_PHONE_STATE permission from API 23 upward, and isTablet reports a
 * tablet when that permission is missing. All methods are static and keep no state between calls.
 */
package net.zalvovan.m.billing.raven.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceManager
{
	/**
	 * 단말기의 MacAddress를 채취한다. 만약 WiFi가 꺼져 있어서 Mac Address가 채취되지 않는 경우 10초 내외로 WiFi를 켰다 끄면서 Mac Address를 채취한다.
	 * 
	 * @param context
	 * @return 단말기의 MacAddress
	 */
	public static String getMacAddress(Context context)
	{
		WifiManager wfManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wfInfo = wfManager.getConnectionInfo();

		String wfMacAddress = wfInfo.getMacAddress();
		// The start time is taken before Wi-Fi is switched on, so the 10-second budget below
		// covers the whole attempt.
		long time = System.currentTimeMillis();
		
		if( null == wfMacAddress || true == wfMacAddress.equals("") )
		{
			// 시도
			boolean bWifiOff = false;
			
			// Wi-Fi is switched on only if it was off, and bWifiOff records that so the radio is
			// turned off again afterwards. A radio that was already on is left on.
			if( false == wfManager.isWifiEnabled() )
			{
				wfManager.setWifiEnabled(true);
				bWifiOff = true;
			}
			
			// Polls every 100 ms for about 10 seconds, roughly 100 reads before giving up. The
			// elapsed check follows each read, so one read taken after the 10 s mark still counts
			// before the loop exits.
			while( null == wfMacAddress || true == wfMacAddress.equals("") )
			{
				wfMacAddress = wfManager.getConnectionInfo().getMacAddress();
				
				if( 10000 < (System.currentTimeMillis() - time) )
				{
					break;
				}
				
				SystemClock.sleep(100);
			}
			
			if( true == bWifiOff )
			{
				wfManager.setWifiEnabled(false);
			}
		}
		
		// Turns an empty string into null so callers need only a null check; generateDeviceKey
		// rejects both null and empty input.
		wfMacAddress = null == wfMacAddress ? null : true == wfMacAddress.equals("") ? null : wfMacAddress;
		
		return wfMacAddress;
	}
	
	/**
	 * WiFi 연결 여부 반환
	 * 
	 * @param context
	 * @return WiFi 연결 상태를 리턴한다
	 */
	public static boolean isWifiEnabled(Context context)
	{
		// Reports whether the Wi-Fi radio is switched on, not whether it is connected to a
		// network. Any exception from the service lookup or query yields false.
		boolean result = false;
		
		try
        {
			WifiManager wfManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			result = wfManager.isWifiEnabled();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
		
		return result;
	}
	
	/**
	 * WiFi환경에서 자신의 IP주소를 구해온다.
	 * 
	 * @return 자신의 IP주소 ex. 192.168.0.6
	 */
    public static String getLocalIpAddress()
	{
    	try
    	{
	        for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
	        {
	            NetworkInterface intf = en.nextElement();
	            for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	            {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if( !inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address )
	                {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
        }
    	catch(SocketException ex)
    	{
    		ex.printStackTrace();
    	}
        
        return "0.0.0.0";
    }
	
	/**
	 *  DeviceKey를 만들어낸다. SHA256을 사용하여 파라메터로 전달받은 값을 16진수로 변환한다.
	 *  
	 *  @param context
	 *  @param macAddress
	 *  @return DeviceKey를 반환한다.
	 */
	public static String generateDeviceKey(Context context, String macAddress) throws InvalidParameterException, NullPointerException
    {
		// Null and empty inputs raise different exception types, so a caller catching only one
		// type will not see the other case.
		if( null == macAddress )
		{
			throw new NullPointerException("\'macAddress\' is null. checking your parameter.");
		}
		else if( true == macAddress.equals("") )
		{
			throw new InvalidParameterException("\'macAddress\' is invalid. checking your parameter.");
		}
		
		String deviceKey = null;

		// A fixed suffix is appended before hashing, so one MAC always maps to the same key, but
		// the key differs from a plain SHA-256 of the MAC.
		String keyGen = macAddress + "ZalvovanMobileHashKeyGenerate";
		byte[] hash;
	    try
	    {
		    MessageDigest sha = MessageDigest.getInstance("SHA-256");
		    hash = sha.digest(keyGen.getBytes("UTF-8"));
	    }
	    catch( NoSuchAlgorithmException e )
	    {
	    	e.printStackTrace();
	    	// A missing algorithm or encoding makes the method return null instead of throwing.
	    	return deviceKey;
	    }
	    catch( UnsupportedEncodingException e )
	    {
	    	e.printStackTrace();
	    	return deviceKey;
	    }
	    
	    StringBuffer hexString = new StringBuffer();
	    for(int i = 0; i < hash.length; i++)
	    {
	    	// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
	    	// keeps the zero padding. For example, byte 0x0A becomes 0x10A, then "10a", then "0a".
	    	// The 32-byte digest therefore becomes 64 lowercase hex characters.
	    	hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
	    }
	    
        deviceKey = hexString.toString();
	    
	    return deviceKey;
    }
	
	// 단말기의 정보(UDID, 모델명 등)를 획득한다.
	public static DeviceInfo getDeviceInfo(Context context)
	{
		// These start as empty strings and keep that value when the permission is missing or the
		// first telephony call throws. Values read before an exception are kept.
		String deviceUDID = "";
		String firmwareVersion = "";
		String simOperatorName = "";
		String networkOperatorName = "";
		String simContryIso = "";
		String networkContryIso = "";
		
		boolean ableReadPhoneState = true;
		// checkSelfPermission exists only from API 23, so the SDK check guards the call. Below
		// that level, permissions are granted at install time.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
			PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) )
		{
			ableReadPhoneState = false;
		}
		
		if( true == ableReadPhoneState )
		{
			try
	        {
				TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceUDID = telManager.getDeviceId();
				firmwareVersion = telManager.getDeviceSoftwareVersion();
				simOperatorName = telManager.getSimOperatorName();
				networkOperatorName = telManager.getNetworkOperatorName();
				simContryIso = telManager.getSimCountryIso();
				networkContryIso = telManager.getNetworkCountryIso();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
		}
		
		DeviceInfo info = new DeviceInfo();
		info.setDeviceUDID(deviceUDID);
		info.setFirmwareVersion(firmwareVersion);
		info.setModelName(Build.MODEL);
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setSimOperatorName(simOperatorName);
		info.setNetworkOperatorName(networkOperatorName);
		info.setSimContryIso(simContryIso);
		info.setNetworkContryIso(networkContryIso);
		info.setDeviceLocale(Locale.getDefault().toString());
		// Country and language come from the resources' configuration locale, while deviceLocale
		// and cultureCode both use Locale.getDefault(). The two sources can therefore differ, and
		// a default of en_US makes both deviceLocale and cultureCode "en_US".
		info.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
		info.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
		info.setCultureCode(Locale.getDefault().toString());
		info.setTablet(isTablet(context));
		info.setWifi(isWifiEnabled(context));
		
		return info;
	}
	
	/**
	 * Fills only the four locale fields, with no permission check or telephony access; every other
	 * field stays null or false.
	 */
	public static DeviceInfo getDeviceLocaleInfo(Context context)	{
		DeviceInfo info = new DeviceInfo();
		info.setDeviceLocale(Locale.getDefault().toString());
		info.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
		info.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
		info.setCultureCode(Locale.getDefault().toString());
		return info;
	}
	
	public static boolean isTablet(Context context) {
		// Starts at true, so a device whose phone state cannot be read counts as a tablet.
		// Otherwise a tablet is one whose telephony service reports PHONE_TYPE_NONE.
		boolean result = true;
		boolean ableReadPhoneState = true;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && 
			PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) )
		{
			ableReadPhoneState = false;
		}
		
		if( true == ableReadPhoneState )
		{
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			result = TelephonyManager.PHONE_TYPE_NONE == manager.getPhoneType();
		}
		return result;
	}
	
	/**
	 * Decides from screen size and density instead of telephony, so it needs no permission. The
	 * context must be an Activity, or the cast below throws ClassCastException.
	 */
	public static boolean isTabletDevice(Context context) {
	    // 화면 사이즈가 xlarge인 경우만 태블릿 후보로 본다
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        if(xlarge)
        {
	        // xlarge 중 특정 밀도의 단말만 태블릿으로 판단한다.
	        DisplayMetrics metrics = new DisplayMetrics(); 
	        Activity activity = (Activity) context;
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // DENSITY_DEFAULT equals DENSITY_MEDIUM, so in effect medium, high and xhigh screens
	        // of this size count as tablets. Other densities, such as xxhigh, return false.
	        if( metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || 
	               metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || 
	               metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || 
	               metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH ) 
	           return true; 
        }
        return false;
    }
}
