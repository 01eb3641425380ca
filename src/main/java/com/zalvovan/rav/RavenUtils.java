/*
 * Hosts the Unity player and forwards each lifecycle, focus, key and activity-result callback to
 * the NativeUtils singleton. Each callback calls the before hook, then the superclass, then the
 * after hook. This order lets NativeUtils act both before and after the superclass's handling, for
 * example initializing the security module before super.onCreate and reconnecting the Games client
 * after super.onResume.
 */
package com.zalvovan.rav;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvovan.unity.NMGUnityPlayerActivity;

public class RavenUtils extends NMGUnityPlayerActivity {
	private NativeUtils getNativeUtils() {
		return NativeUtils.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The flag must be set before onBeforeCreate and onAfterCreate, because onAfterCreate runs
		// the security module only when ZalvovanS is off.
		getNativeUtils().setUseZalvovanS(true);

		getNativeUtils().onBeforeCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		getNativeUtils().onAfterCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		getNativeUtils().onBeforeStart(this);
		super.onStart();
		getNativeUtils().onAfterStart(this);
	}

	@Override
	protected void onPause()
	{
		getNativeUtils().onBeforePause(this);
		super.onPause();
		getNativeUtils().onAfterPause(this);
	}

	@Override
	protected void onResume()
	{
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
		// The superclass result is returned unchanged, so the hooks observe keys but never consume
		// them.
		boolean ret = super.onKeyDown(keyCode, event);
		getNativeUtils().onAfterKeyDown(this, keyCode, event);
		return ret;
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// The Games sign-in result is handled here, before the superclass sees the activity
		// result.
		getNativeUtils().onBeforeActivityResult(this, request, response, data);
		super.onActivityResult(request, response, data);
		getNativeUtils().onAfterActivityResult(this, request, response, data);
	}

	@Override
	protected void onDestroy()
	{
		getNativeUtils().onBeforeDestroy(this);
		super.onDestroy();
		getNativeUtils().onAfterDestroy(this);
	}
}
