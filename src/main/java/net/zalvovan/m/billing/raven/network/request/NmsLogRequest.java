/*
 * Sends one log body as a POST to the given URL on a thread pool and logs whether it went through.
 * setParameters must run before send, because both the request content and the callback's log
 * lines use the map it builds.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.refer.IAP;

public class NmsLogRequest {

	private static final String TAG = "NMSLOG";
	
	private String url;
	private Map<String, String> content;
    
    public NmsLogRequest(String url) {
        this.url = url;
    }
    
    public void setParameters(String body){
        // Replaces any earlier content, so only the last body set is sent, under the single key
        // "body".
        content = new HashMap<String, String>();
        content.put("body", body);
    }

    public boolean send(ThreadPoolExecutor pool) {
    	
		NetworkCallback callback = new NetworkCallback() {
			
			@Override
			public void onReceive(int statusCode, String result) {
				
				// Status 0 with a non-null result counts as success. Either outcome is only logged
				// and never passed back to the caller.
				if(statusCode == 0 && result != null) {
					IAP.logIAP(TAG, "nmslog send success : " + content.toString());
		        } else {
		        	IAP.logIAP(TAG, "nmslog send fail : " + content.toString());
		        }					
			}
		};

		String method = "POST";
		NetworkEnvironment env = new NetworkEnvironment(url, method);
		NetworkThread thread = new NetworkThread(env, pool, callback);
		thread.start(content);

		// Returns true as soon as the request is handed to NetworkThread. The outcome arrives
		// later through the callback and does not change this value.
		return true;
    }
}
