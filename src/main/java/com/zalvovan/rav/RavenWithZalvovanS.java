package com.zalvovan.rav;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvovan.unity.NMGUnityPlayerActivity;

public class RavenWithZalvovanS extends NMGUnityPlayerActivity {

    private NativeUtils getNativeUtils() {
        return NativeUtils.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getNativeUtils().setUseZalvovanS(true);
        getNativeUtils().onBeforeCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        getNativeUtils().onAfterCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        getNativeUtils().onBeforeStart(this);
        super.onStart();
        getNativeUtils().onAfterStart(this);
    }

    @Override
    protected void onPause() {
        getNativeUtils().onBeforePause(this);
        super.onPause();
        getNativeUtils().onAfterPause(this);
    }

    @Override
    protected void onResume() {
        getNativeUtils().onBeforeResume(this);
        super.onResume();
        getNativeUtils().onAfterResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        getNativeUtils().onBeforeWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        getNativeUtils().onAfterWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getNativeUtils().onBeforeKeyDown(this, keyCode, event);
        boolean result = super.onKeyDown(keyCode, event);
        getNativeUtils().onAfterKeyDown(this, keyCode, event);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getNativeUtils().onBeforeActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        getNativeUtils().onAfterActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        getNativeUtils().onBeforeDestroy(this);
        super.onDestroy();
        getNativeUtils().onAfterDestroy(this);
    }
}
