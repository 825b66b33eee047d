package lanvivan;

import android.view.View;

/**
 * Handles the "暂不更新" button by closing the dialog and running the dismiss step.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final UpdateTipView tipView;

    public DismissClickListener(UpdateTipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public void onClick(View v) {
        UpdateTipView.UpdateCallback callback = tipView.callback;
        if (callback != null) {
            // The cast only succeeds for UpdatePrompt$2$1$1. Any other UpdateCallback throws
            // ClassCastException here.
            UpdatePrompt$2$1$1 listener = (UpdatePrompt$2$1$1) callback;
            listener.this$2.this$1.this$0.dialog.dismiss();
            listener.this$2.this$1.this$0.onDialogDismissed();
        }
    }
}
