/*
 * Handles the "not now" button by dismissing the prompt dialog and then calling the prompt's
 * onDialogDismissed, both reached through the PromptCallback chain.
 */
package lanvivan;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final UpdateTipView tipView;

    public DismissClickListener(UpdateTipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public void onClick(View v) {
        UpdateTipView.UpdateCallback callback = tipView.callback;
        // With no callback the click does nothing and the dialog stays open.
        if (callback != null) {
            // The cast only succeeds for PromptCallback. Any other UpdateCallback throws
            // ClassCastException here.
            PromptCallback listener = (PromptCallback) callback;
            listener.showDialogTask.checkTask.prompt.dialog.dismiss();
            listener.showDialogTask.checkTask.prompt.onDialogDismissed();
        }
    }
}
