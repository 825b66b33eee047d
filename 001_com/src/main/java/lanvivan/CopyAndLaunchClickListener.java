package lanvivan;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Handles the "前往更新" button. It dismisses the dialog first, then copies clipText and opens the app
 * whose package is boxPackageName.
 */
public final class CopyAndLaunchClickListener implements View.OnClickListener {
    public final UpdateTipView tipView;

    public CopyAndLaunchClickListener(UpdateTipView tipView){
        this.tipView = tipView;
    }

    @Override
    public void onClick(View v) {
        UpdateTipView.UpdateCallback callback = tipView.callback;
        if (callback != null) {
            UpdatePrompt$2$1$1 listener = (UpdatePrompt$2$1$1) callback;
            listener.this$2.this$1.this$0.dialog.dismiss();
            listener.this$2.this$1.this$0.onDialogDismissed();
            UpdatePrompt prompt = listener.this$2.this$1.this$0;
            Context context = prompt.context;
            String clipText = prompt.clipText;
            // Copy the text to the clipboard, then open the game box app
            try {
                ((ClipboardManager) context.getSystemService("clipboard")).setText(clipText);
            } catch (Exception e) {
            }
            // A clipboard failure is swallowed above, so this launch still runs.
            Intent launchIntent = listener.this$2.this$1.this$0.context.getPackageManager()
                    .getLaunchIntentForPackage(listener.this$2.this$1.this$0.boxPackageName);
            if (launchIntent != null) {
                listener.this$2.this$1.this$0.context.startActivity(launchIntent);
            }
        }
    }
}
