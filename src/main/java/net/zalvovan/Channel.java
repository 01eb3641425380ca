/*
 * Enumerates login channels, each carrying four fixed strings set once by the constructor: a
 * display value, a class name string, a channel code and an id key name. The getters only return
 * these fields; nothing here looks a channel up by its code or key. Codes are not in declaration
 * order, so ordinal() cannot stand in for getChannelCode(): Facebook is declared first with code
 * "1", while EveryZalvovan, declared second, has "0".
 */
package net.zalvovan;

/**
 * 채널 정보
 */
public enum Channel
{
    Facebook("Facebook", "com.facebook.Settings", "1", "facebookKey"),                      // Facebook                              
    EveryZalvovan("EveryZalvovan", "net.zalvovan.Session", "0", "emailIdKey"),           // Every Zalvovan
    /**
     * The class name string here is the literal NONE rather than a class name.
     */
    AppleGameCenter("AppleGameCenter", "NONE", "6", "gameCenterKey"),                       // Apple Game Center
    GooglePlus("GooglePlus", "com.google.android.gms.plus.Plus", "5", "googleKey"),         // Google+
    Kakao("Kakao","com.kakao.api.Kakao", "2", "kakaoTalkKey"),                              // Kakao
    Naver("Naver", "com.nhn.android.naverlogin.OAuthLogin", "7", "naverKey"),               // Naver
    /**
     * QQ and WeChat share the same class name string and differ only in code and id key.
     */
    QQ("QQ", "com.tencent.msdk.api.WGPlatform", "9", "qqKey"),                              // QQ
    WeChat("WeChat", "com.tencent.msdk.api.WGPlatform", "10", "wechatKey"),                 // WeChat
    CO("CO", "com.tencent.cosdk.api.COSDKApi", "11", "cosdkKey"),                           // CO
    Twitter("Twitter", "com.twitter.sdk.android.Twitter", "12", "twitterKey");              // Twitter
                    
    private String value;
    private String packageName;
    private String channelCode;
    private String idKey;

    Channel(String value, String packageName, String channelCode, String idKey)
    {
        this.value = value;
        this.packageName = packageName;
        this.channelCode = channelCode;
        this.idKey = idKey;
    }

    public String getValue()
    {
        return this.value;
    }
    
    public String getPackageName()
    {
    	return this.packageName;
    }

    public String getChannelCode() 
    {
		return channelCode;
	}

    public String getIdKey()
	{
		return this.idKey;
	}
}
