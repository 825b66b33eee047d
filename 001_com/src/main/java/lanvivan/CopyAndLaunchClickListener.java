/*
 * Handles the update button: closes the prompt dialog, puts the prompt's clipText on the
 * clipboard, then opens the app named by boxPackageName through its launcher intent.
 */
package lanvivan;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class CopyAndLaunchClickListener implements View.OnClickListener {
    public final UpdateTipView tipView;

    public CopyAndLaunchClickListener(UpdateTipView tipView){
        this.tipView = tipView;
    }

    @Override
    public void onClick(View v) {
        UpdateTipView.UpdateCallback callback = tipView.callback;
        if (callback != null) {
            PromptCallback listener = (PromptCallback) callback;
            // Dismissal and onDialogDismissed run first, so the dialog closes even if the copy or
            // launch later fails.
            listener.showDialogTask.checkTask.prompt.dialog.dismiss();
            listener.showDialogTask.checkTask.prompt.onDialogDismissed();
            UpdatePrompt prompt = listener.showDialogTask.checkTask.prompt;
            // Copy the text to the clipboard, then open the game box app
            try {
                ((ClipboardManager) prompt.context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(prompt.clipText);
            } catch (Exception e) {
            }
            // The empty catch above lets this launch go ahead even when clipboard access throws.
            Intent launchIntent = prompt.context.getPackageManager().getLaunchIntentForPackage(prompt.boxPackageName);
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; then nothing starts.
            if (launchIntent != null) {
                prompt.context.startActivity(launchIntent);
            }
        }
    }
}
