/*
 * EditText that takes over the paste menu action. It reads the first clipboard item as plain text
 * and writes it over the selection, or at the cursor when nothing is selected. Every other menu
 * action goes to EditText unchanged.
 */
package cn.com.fensanix.vxia.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose paste inserts the clipboard as plain text at the cursor.
 */
public class PasteEditText extends EditText {

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
                ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
                // coerceToText turns a URI or intent item into text and drops any styling.
                CharSequence text = item.coerceToText(getContext());
                int start = Math.max(getSelectionStart(), 0);
                int end = Math.max(getSelectionEnd(), 0);
                // Both ends are clamped at 0 and put in order, since a selection can run
                // backwards.
                getEditableText().replace(Math.min(start, end), Math.max(start, end), text.toString());
            }
            // The paste is reported as handled even when the clipboard was empty.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
