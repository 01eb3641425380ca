package net.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;

import java.util.Locale;

public class Configuration
{
    @Deprecated 
    public static final String REGION_MODE_NONE = "none";
    @Deprecated
    public static final String REGION_MODE_AUTOMATICALLY = "automatically";
    @Deprecated
    public static final String REGION_MODE_MANUALLY = "manually";

    
    /**
     * 언어
     */
    public enum Language
    {
        NONE("", null),
        KOREAN("ko-kr", new Locale("ko", "KR")),
        JAPANESE("ja-jp", new Locale("ja", "JP")),
        ENGLISH("en-us", new Locale("en", "US")),
        THAI("th-th", new Locale("th", "TH")),
        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
        TURKISH("tr-tr", new Locale("tr", "TR")),
        ARABIC("ar-eg", new Locale("ar", "EG")),
        FRENCH("fr-fr", new Locale("fr", "FR")),
        ITALIAN("it-it", new Locale("it", "IT")),
        GERMAN("de-de", new Locale("de", "DE")),
        SPANISH("es-es", new Locale("es", "ES")),
        PORTUGUESE("pt-pt", new Locale("pt", "PT")), //Portuguese
        INDONESIAN("id-id", new Locale("id", "ID")), //Indonesian
        RUSSIAN("ru-ru", new Locale("ru", "RU"));    //Russian

        private String value;
        private Locale locale;
        
        private boolean isSameValue(String str) {
            return this.value.equals(str);
        }

        public static Language getLanguage(String str) {
            return KOREAN.isSameValue(str) ? KOREAN :
                   JAPANESE.isSameValue(str) ? JAPANESE :
                   ENGLISH.isSameValue(str) ? ENGLISH :
                   THAI.isSameValue(str) ? THAI :
                   SIMPLIFIED_CHINESE.isSameValue(str) ? SIMPLIFIED_CHINESE :
                   TRADITIONAL_CHINESE.isSameValue(str) ? TRADITIONAL_CHINESE :
                   TURKISH.isSameValue(str) ? TURKISH :
                   ARABIC.isSameValue(str) ? ARABIC :
                   FRENCH.isSameValue(str) ? FRENCH :
                   ITALIAN.isSameValue(str) ? ITALIAN :
                   GERMAN.isSameValue(str) ? GERMAN :
                   SPANISH.isSameValue(str) ? SPANISH :
                   PORTUGUESE.isSameValue(str) ? PORTUGUESE :
                   INDONESIAN.isSameValue(str) ? INDONESIAN :
                   RUSSIAN.isSameValue(str) ? RUSSIAN :
                   NONE;
        }

        Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        public String getValue() {
            return this.value;
        }

        public Locale getLocale() {
            return this.locale;
        }
    }

    static public int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    static public boolean IS_CLEAR_FULLSCREEN = true;
    static public boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    static public boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;
    static public boolean USE_KAKAO_SDK_VERSION_2 = false;

    private static Context context = null;
    
    public static String getSDKVersion() {
    	return com.zalvovan.Configuration.getSDKVersion();
    }
    
    public static String getMajorVersion() {
    	return com.zalvovan.Configuration.getMajorVersion();
    }    
    
    public static Context getContext()
    {
        return context;
    }

    public static void setContext(Context context)
    {
        Configuration.context = context;
        ActivityManager.getInstance().setApplicationContext(context.getApplicationContext());
    }
    
    /**
     * 게임 코드
     * 
     * @return 게임 코드
     */
    public static String getGameCode()
    {
        return com.zalvovan.Configuration.getGameCode();
    }

    /**
     * 게임 코드 설정
     * 
     * @param gameCode 게임 코드
     */
    public static void setGameCode(String gameCode)
    {
    	com.zalvovan.Configuration.setGameCode(gameCode);
    }

    /**
     * 존
     * 
     * @return zone 구분자
     */
    public static String getZone()
    {
        return com.zalvovan.Configuration.getZone();
    }

    /**
     * Zone 설정
     * 
     * @param zone
     */
    public static void setZone(String zone)
    {
    	com.zalvovan.Configuration.setZone(zone);
    }

    /**
     * 마켓 코드 조회
     * 
     * @return 마켓 코드
     */
    public static String getMarket()
    {
        return com.zalvovan.Configuration.getMarket();
    }

    /**
     * 마켓 코드 설정
     * 
     * @param market 마켓 코드
     */
    public static void setMarket(String market)
    {
    	com.zalvovan.Configuration.setMarket(market);
    }
 

    /**
     * 로그 사용 여부
     * 
     * @return true(로그 사용), false(로그 사용 안함).
     */
    public static boolean getUseLog()
    {
        return com.zalvovan.Configuration.getUseLog();
    }

    /**
     * 로그 사용 여부
     * 
     * @param useLog true(로그 사용), false(로그 사용 안함)
     */
    public static void setUseLog(boolean useLog)
    {
    	com.zalvovan.Configuration.setUseLog(useLog);
    }

    /**
     * Push 사용 설정
     * 
     * @return true(사용), false(사용 안함)
     */
    public static boolean getUsePush()
    {
        return com.zalvovan.Configuration.getUsePush();
    }

    /**
     * Push 사용 설정
     * 
     * @param usePush true(사용), false(사용 안함)
     */
    public static void setUsePush(boolean usePush)
    {
    	com.zalvovan.Configuration.setUsePush(usePush);
    }

    /**
     * 자동 Region 설정 모드를 지원하지 않음
     * 
     * @return Region 설정 모드 (none, automatically, manually)
     */
    public static String getRegionMode()
    {
        return null;
    }

    /**
     * 자동 Region 설정 모드를 지원하지 않음
     * 
     * @param regionMode Region 설정 모드 (none, automatically, manually)
     */
    public static void setRegionMode(String regionMode)
    {
    }

    /**
     * Http Time Out 설정
     * 
     * @return time out seconds
     */
    public static int getHttpTimeOutSec()
    {
        return com.zalvovan.Configuration.getHttpTimeOutSec();
    }

    /**
     * Http Time Out 설정
     * 
     * @param value 타임아웃 시간 지정(초단위)
     */
    public static void setHttpTimeOutSec(int value)
    {
    	com.zalvovan.Configuration.setHttpTimeOutSec(value);
    }

    /**
     * 게임로그 Buffer 사이즈
     * 
     * @return 게임로그 Buffer 사이즈(0은 buffer 사용안함 의미)
     */
    public static int getMaxGameLogDataCount()
    {
        return 0;
    }

    /**
     * 게임로그 Buffer 사이즈를 지원하지 않음
     * 
     * @param value 게임로그 Buffer 사이즈(0은 buffer 사용안함 의미)
     */
    public static void setMaxGameLogDataCount(int value)
    {
    }

    /**
     * Log 정보를 서버로 전송하는 간격 설정
     * 
     * @return 서버로 전송하는 간격(분)
     */
    public static int getSendGameLogDataIntervalMin()
    {
        return 0;
    }

    /**
     * Log 정보를 서버로 전송하는 간격 설정을 지원하지 않음
     * 
     * @param value 서버로 전송하는 간격(분)
     */
    public static void setSendGameLogDataIntervalMin(int value)
    {
    }

    /**
     * 글로벌/대만게임 여부
     * 
     * @return true(글로벌/대만), false(국내)
     */
    public static boolean isGlobalGame()
    {
        return true;
    }

    /**
     * 글로벌/대만게임 여부를 지원하지 않음
     * 
     * @param value 글로벌/대만게임 여부
     */
    public static void setGlobalGame(boolean value)
    {
    }

    /**
     * Heart Beat 전송 설정
     * 
     * @return true(전송), false(전송 하지 않음)
     */
    public static boolean getUseHeartBeat()
    {
        return false;
    }

    /**
     * Heart Beat 전송 설정을 지원하지 않음
     * 
     * @param value true(전송), false(전송 하지 않음)
     */
    public static void setUseHeartBeat(boolean value)
    {
    }

    /**
     * 언어 설정
     * 
     * @return 언어설정  
     */
    public static Language getLanguage()
    {
        com.zalvovan.Configuration.Language lang = com.zalvovan.Configuration.getLanguage();
        if (lang == null) {
        	return null;
        }

        return Language.getLanguage(lang.getValue());
    }

    /**
     * 언어 설정
     * 
     * 지원언어: Language 참조
     * 
     * @param value Language Enum
     */
    public static void setLanguage(Language value)
    {
    	com.zalvovan.Configuration.Language lang = com.zalvovan.Configuration.Language.NONE;
    	if (value != null) {
    		lang = com.zalvovan.Configuration.Language.getLanguage(value.getValue());
    	}
    	
        com.zalvovan.Configuration.setLanguage(lang);
    }

    /**
     * 사용자정의 언어설정 값
     * 
     * @return 사용자정의 언어설정값
     */
    public static String getCustomLanguage() 
    {
       return com.zalvovan.Configuration.getCustomLanguage();
    }

    /**
     * 사용자정의 언어설정
     * 
     * 원하는 언어설정에 임의의 문자열을 지정 가능
     * 
     * @param value 사용자정의 언어설정값
     */
    public static void setCustomLanguage(String value) 
    {
    	com.zalvovan.Configuration.setCustomLanguage(value);
    }

    /**
     * 넷마블 고유 ID 설정 우선 여부
     * 
     * @return true(넷마블 고유 ID 설정 우선), false(우선하지 않음)
     */
    public static boolean getUseFixedPlayerID()
    {
        return com.zalvovan.Configuration.getUseFixedPlayerID();
    }

    /**
     * 넷마블 고유 ID 설정을 우선하도록 설정
     * 
     * @param value true(넷마블 고유 ID 설정 우선), false(우선하지 않음)
     */
    public static void setUseFixedPlayerID(boolean value)
    {
    	com.zalvovan.Configuration.setUseFixedPlayerID(value);
    }

    /**
     * GMC2 URL 설정
     * 
     * @param value GMC2 URL 설정
     */
    public static void setGMC2Url(String value)
    {
    	com.zalvovan.Configuration.setGMC2Url(value);
    }

    /**
     * GMC2 URL 조회
     * 
     * @return GMC2 URL
     */
    public static String getGMC2Url()
    {
        return com.zalvovan.Configuration.getGMC2Url();
    }

    /**
     * Localized Level 설정
     * 
     * @param level Localized Level
     */
    public static void setLocalizedLevel(String level)
    {
    	com.zalvovan.Configuration.setLocalizedLevel(level);
    }

    /**
     * Localized Level 설정 조회
     * 
     * @return level
     */
    public static String getLocalizedLevel()
    {
        return com.zalvovan.Configuration.getLocalizedLevel();
    }
    
}
