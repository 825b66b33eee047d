package lanvivan;

/**
 * The dialog's callback: the click listeners reach the prompt through this$2.this$1.this$0.
 */
public final class UpdatePrompt$2$1$1 implements UpdateTipView.UpdateCallback {
    public final UpdatePrompt$2$1 this$2;

    public UpdatePrompt$2$1$1(UpdatePrompt$2$1 this$2) {
        this.this$2 = this$2;
    }
}
