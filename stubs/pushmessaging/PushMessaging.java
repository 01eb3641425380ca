/*
 * Stand-in for the remote push messaging service (the platform's cloud messaging) that carries the
 * game server's pushes to devices: it hands each app install its registration token, kept in the
 * app's preferences, which the SDK registers with the game server. Delivery to the device is not
 * played here.
 */
package pushmessaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushMessaging {
    private static final String PREFERENCES = "pushmessaging";
    private static final String KEY_TOKEN = "token";

    /** This install's registration token, made on first use. */
    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
