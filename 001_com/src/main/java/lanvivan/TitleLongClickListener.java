/*
 * Debug aid on the dialog title: a long press toasts the plug-in's version name and Params.gameId
 * joined by an underscore, e.g. "<versionName>_30127".
 */
package lanvivan;

import android.view.View;
import android.widget.Toast;

import com.bz.simplesdk.updatedomestic.BuildConfig;
import com.gartelio.io.interfac.Params;

/**
 * A long press on the dialog's title shows the plug-in's version and the game's id.
 */
public final class TitleLongClickListener implements View.OnLongClickListener {
    public final UpdateTipView tipView;

    public TitleLongClickListener(UpdateTipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(tipView.context, BuildConfig.VERSION_NAME + "_" + Params.gameId, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
