package com.cynovia.shortcutbadger;

/**
 * Thrown by a Badger when it cannot show the badge count.
 */
public class ShortcutBadgeException extends Exception {
}
