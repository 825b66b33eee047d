package lanvivan;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Runs on the main thread: shows UpdateTipView in a dialog without a title.
 */
public final class UpdatePrompt$2$1 implements Runnable {
    public final UpdatePrompt$2 this$1;

    public UpdatePrompt$2$1(UpdatePrompt$2 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        UpdatePrompt prompt = this$1.this$0;
        Dialog dialog = new Dialog(prompt.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new UpdateTipView(prompt.context, new UpdatePrompt$2$1$1(this)));
        prompt.dialog = dialog;
        dialog.show();
    }
}
