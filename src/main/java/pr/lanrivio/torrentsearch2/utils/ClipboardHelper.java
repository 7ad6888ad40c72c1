/*
 * Reads the first item of the primary clip as text, returning null when there is no clipboard
 * service, no clip or a clip without items.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.ClipboardManager;
import android.content.Context;

/** Reads plain text from the clipboard (copying is the main version's ClipboardUtils). */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    /** The clipboard's text, null when it holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, so clips that are not text still
        // give a string.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
