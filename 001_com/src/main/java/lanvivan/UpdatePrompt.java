/*
 * Shared state of one update prompt. The constructor checks the stored don't-remind flag and,
 * unless it is set, starts UpdateCheckTask on a new thread. That thread fills boxPackageName and
 * clipText, and ShowDialogTask later sets dialog, so these fields are written on one thread and
 * read on another.
 */
package lanvivan;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks the update gateway for a newer version of the game and shows UpdateTipView in a dialog.
 * The work runs in UpdateCheckTask (background) and ShowDialogTask (main thread).
 */
public class UpdatePrompt {
    public Context context;
    public Dialog dialog;
    public String clipText;
    public String boxPackageName;

    public UpdatePrompt(Context context) {
        this.context = context;
        // "1" is stored by CheckToggleClickListener when "下次启动不再提示" is checked.
        if ("1".equals(context.getSharedPreferences("NoUpdataDB", Context.MODE_PRIVATE).getString("flag", "0"))) {
            return;
        }
        // Started from the constructor, so each new UpdatePrompt makes its own gateway requests.
        new Thread(new UpdateCheckTask(this)).start();
    }

    public void onDialogDismissed() {
        dialog = null;
    }
}
