/*
 * Copies text to the system clipboard, and the return value tells whether a clipboard service was
 * available.
 */
package com.lanrivio.torrentsearch2.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Puts the text on the clipboard as plain text; false when there is no clipboard. */
    public static boolean copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The text serves as both the clip's label and its content, replacing whatever was on the
        // clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
