package net.zalvovan;

/**
 * The Class Util
 */
public class Util {

    /**
     * Gets the time zone.
     *
     * @return the String time zone
     */
    public static String getTimeZone() {
        // Delegates to the SDK utility and returns its value unchanged.
        return com.zalvovan.Util.getTimeZone();
    }

    /**
     * @brief Gives device key
     * @return key of Zalvovan device
     */
    public static String getNMDeviceKey() {
        // Delegates to the SDK; the key is whatever com.zalvovan.Util returns.
        return com.zalvovan.Util.getNMDeviceKey();
    }
}
