/*
 * Wraps the library's applyCountOrThrow in a with(context).count(n) call. Its failure is rethrown
 * as this package's ShortcutBadgeException, keeping only the message and not the original
 * exception as cause.
 */
package com.neusoft.plugins.shortcutbadger;

import android.content.Context;

/**
 * Sets the launcher's badge count through the ShortcutBadger library.
 */
public final class ShortcutBadger {

	private final Context context;

	private ShortcutBadger(Context context) {
		this.context = context;
	}

	public static ShortcutBadger with(Context context) {
		return new ShortcutBadger(context);
	}

	public void count(int badgeCount) throws ShortcutBadgeException {
		try {
			me.leolin.shortcutbadger.ShortcutBadger.applyCountOrThrow(context, badgeCount);
		} catch (me.leolin.shortcutbadger.ShortcutBadgeException e) {
			throw new ShortcutBadgeException(e.getMessage());
		}
	}
}
