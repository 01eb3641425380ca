/*
 * Stand-in for Google Play services' ResultCallback (outside the project).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
