package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A kit that answers deep links nm&lt;gameCode&gt;://&lt;its host&gt;/... (see UIView.onDeepLink).
 */
public interface IDeepLink {
    void onDeepLink(Uri uri);
}
