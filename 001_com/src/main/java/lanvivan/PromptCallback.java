/*
 * Callback handed to UpdateTipView. It keeps only the ShowDialogTask that built the dialog, which
 * is the view's one link back to the shared UpdatePrompt state.
 */
package lanvivan;

/**
 * The dialog's callback: the click listeners reach the prompt through
 * showDialogTask.checkTask.prompt.
 */
public final class PromptCallback implements UpdateTipView.UpdateCallback {
    public final ShowDialogTask showDialogTask;

    public PromptCallback(ShowDialogTask showDialogTask) {
        this.showDialogTask = showDialogTask;
    }
}
