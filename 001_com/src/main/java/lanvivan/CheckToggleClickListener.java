/*
 * Handles taps on the "don't remind on next launch" row: flips the view's noRemindFlag, swaps the
 * icon to match, and, when a callback is set, saves the new state in the prompt context's
 * preferences.
 */
package lanvivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class CheckToggleClickListener implements View.OnClickListener {

    public final UpdateTipView tipView;
    public final ImageView checkImage;
    public final Drawable checkedIcon;
    public final Drawable uncheckedIcon;

    public CheckToggleClickListener(UpdateTipView tipView, ImageView checkImage, Drawable checkedIcon, Drawable uncheckedIcon) {
        this.tipView = tipView;
        this.checkImage = checkImage;
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
    }

    @Override
    public void onClick(View v) {
        // The flag lives on the view, so every tap flips the same state; from the initial false,
        // the first tap makes it true and shows checkedIcon.
        tipView.noRemindFlag = !tipView.noRemindFlag;
        checkImage.setImageDrawable(tipView.noRemindFlag ? checkedIcon : uncheckedIcon);
        UpdateTipView.UpdateCallback callback = tipView.callback;
        if (callback != null) {
            PromptCallback listener = (PromptCallback) callback;
            // Persist the "don't remind again" choice as "1" / "0"
            String flag = tipView.noRemindFlag ? "1" : "0";
            // The file name "NoUpdataDB" and the key "flag" are the only handle to this stored choice.
            SharedPreferences.Editor editor = listener.showDialogTask.checkTask.prompt.context.getSharedPreferences("NoUpdataDB",
                    Context.MODE_PRIVATE).edit();
            editor.putString("flag", flag);
            // commit writes synchronously on the click thread; with no callback the icon still
            // changes but nothing is stored.
            editor.commit();
        }
    }
}
