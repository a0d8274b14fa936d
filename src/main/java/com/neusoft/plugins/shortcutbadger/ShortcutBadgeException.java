/*
 * Checked exception that carries only a message; the class is deprecated.
 */
package com.neusoft.plugins.shortcutbadger;

@Deprecated
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(final String message) {
        super(message);
    }
}
