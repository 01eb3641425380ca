/*
 * Stand-in for the security module (outside the project, a native library that is not rebuilt
 * here): only the members that the project calls. It keeps the module's state (initialised with
 * the activity, monitoring while resumed, the key it runs) but computes no certificate: its cert
 * value is always empty, so no check that the real module would pass passes here.
 */
package nmss.app;

import android.app.Activity;

public class NmssSa {
    private static final NmssSa instance = new NmssSa();

    /** The activity the module was initialised with, and whether it is monitoring. */
    public Activity activity;
    public boolean monitoring;
    /** The key of the last run. */
    public String runKey;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, Object callback) {
        this.activity = activity;
        monitoring = activity != null;
    }

    public void onPause() {
        monitoring = false;
    }

    public void onResume() {
        monitoring = activity != null;
    }

    public void run(String key) {
        runKey = key;
    }

    /** No certificate can be computed without the real module: always empty. */
    public String getCertValue(String input) {
        return "";
    }

    /** The real module reports to its own server, which is not here. */
    public void detectApkIntgError(boolean showDialog, boolean exitApp) {
    }

    public void GetPoint(float x, float y) {
    }
}
