/*
 * Second stage of the update prompt, posted to the main looper by UpdateCheckTask: it builds the
 * dialog around an UpdateTipView, records it on the shared UpdatePrompt, then shows it.
 */
package lanvivan;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Runs on the main thread: shows UpdateTipView in a dialog without a title.
 */
public final class ShowDialogTask implements Runnable {
    public final UpdateCheckTask checkTask;

    public ShowDialogTask(UpdateCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void run() {
        UpdatePrompt prompt = checkTask.prompt;
        Dialog dialog = new Dialog(prompt.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means the window adds nothing of its own behind the tip
        // view.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new UpdateTipView(prompt.context, new PromptCallback(this)));
        // Stored before show() so the prompt holds the dialog while it is on screen;
        // onDialogDismissed sets it back to null.
        prompt.dialog = dialog;
        dialog.show();
    }
}
