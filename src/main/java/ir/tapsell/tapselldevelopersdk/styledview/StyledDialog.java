/*
 * Every instance drops the window title in its constructor, before any content can be set.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title bar; the content view brings its own title.
 */
public class StyledDialog extends Dialog {

    public StyledDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
