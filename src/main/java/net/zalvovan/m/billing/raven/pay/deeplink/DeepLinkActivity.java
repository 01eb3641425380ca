package net.zalvovan.m.billing.raven.pay.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.factory.SegmentFactory;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Receives nmiap<gameCode>://purchase|skulist|skuids deep links, runs the segment, and answers the
 * caller's callbackUri as nm<gameCode>://<callbackUri>?resultCode=<response> with the extras.
 */
public class DeepLinkActivity extends Activity {

    private static final String TAG = "DeepLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        ISegment segment = uri == null ? null : SegmentFactory.newInstance(uri.getHost());
        IAP.logIAP(TAG, "deep link : " + uri);
        if (segment == null) {
            finish();
            return;
        }

        final Map<String, String> params = segment.getQueryParameters(uri);
        segment.execute(this, segment.convertQueryToObject(params), params, new OnSegmentCallback() {
            @Override
            public void onSegment(IAPResult iapResult, Map<String, String> extras) {
                answer(params, iapResult, extras);
                finish();
            }
        });
    }

    private void answer(Map<String, String> params, IAPResult iapResult, Map<String, String> extras) {
        String callbackUri = params.get("callbackUri");
        if (Utility.isEmpty(callbackUri)) {
            return;
        }
        Uri.Builder builder = Uri.parse("nm" + params.get("gameCode") + "://" + callbackUri).buildUpon();
        builder.appendQueryParameter("resultCode", String.valueOf(iapResult.getResponse()));
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                builder.appendQueryParameter(extra.getKey(), extra.getValue());
            }
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
