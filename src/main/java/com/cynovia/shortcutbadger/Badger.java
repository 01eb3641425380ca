package com.cynovia.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Per-device badge strategy; executeBadge may throw ShortcutBadgeException when the count cannot
 * be shown.
 */
public interface Badger {
	/**
	 * 앱 아이콘에 개수를 보여주기 위해 기기별로 실행 되어야 하는 함수
	 */
	void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

	List<String> getSupportLaunchers();
}
