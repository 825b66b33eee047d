/*
 * Builds in code the content of an update prompt: a white rounded card holding a title, a message,
 * a row with "not now" and "update" buttons, and a "don't remind on next launch" checkbox row.
 * Each control gets a listener holding this view, and those listeners reach the dialog and context
 * by casting callback to PromptCallback. noRemindFlag is the state the checkbox listener flips and
 * saves. Children are stacked with RelativeLayout BELOW rules that point at ids taken from each
 * sibling's hashCode.
 */
package lanvivan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdateTipView extends RelativeLayout {
    public static int size;
    public Context context;
    /**
     * Read by the three click listeners at click time; when null, the buttons do nothing and the
     * checkbox only flips its icon.
     */
    public UpdateCallback callback;
    /**
     * Starts false to match the unchecked icon set on the checkbox below.
     */
    public boolean noRemindFlag = false;

    /**
     * Has no methods. The click listeners cast it to PromptCallback, so only that type works
     * with them.
     */
    public interface UpdateCallback {

    }

    public UpdateTipView(Context context, UpdateCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // This 15dp value serves as every margin and also as the checkbox icon's width and height.
        int defaultPadding = DrawableUtils.dpToPx(15.0f);

        this.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout rlBg = new RelativeLayout(this.context);
        // Ids come from hashCode so layout rules such as BELOW can name a sibling without an id
        // resource.
        rlBg.setId(rlBg.hashCode());
        rlBg.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(Color.WHITE, DrawableUtils.dpToPx(12.0f)));

        // The card is fixed at 286 by 177 dp and has no position rule; the outer layout is
        // transparent, so only the card is visible.
        RelativeLayout.LayoutParams rlBgParams = new RelativeLayout.LayoutParams(DrawableUtils.dpToPx(286.0f), DrawableUtils.dpToPx(177.0f));

        this.addView(rlBg, rlBgParams);

        // 游戏更新提示
        int titleTvId;
        {
            TextView tvtitle = new TextView(this.context);
            // The id is kept outside the block so the message can be placed BELOW the title.
            titleTvId = tvtitle.hashCode();
            tvtitle.setId(tvtitle.hashCode());
            tvtitle.setTag("tvtitle");
            tvtitle.setTextSize(16f);
            tvtitle.setText("游戏更新提示");
            tvtitle.getPaint().setFakeBoldText(true);
            tvtitle.setTextColor(0xFF333333);
            RelativeLayout.LayoutParams tvtitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvtitleParams.setMargins(defaultPadding, defaultPadding, defaultPadding, 0);
            tvtitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlBg.addView(tvtitle, tvtitleParams);

            // Long-pressing the title hands this view to TitleLongClickListener.
            tvtitle.setOnLongClickListener(new TitleLongClickListener(this));
        }

        int messageTvId;
        {
            TextView tvmessage = new TextView(this.context);
            messageTvId = tvmessage.hashCode();
            tvmessage.setId(tvmessage.hashCode());
            tvmessage.setTag("tvmessage");
            tvmessage.setText("游戏目前已有新版本，为提高游戏体验，请前往《7723游戏盒》更新游戏后再玩！");
            tvmessage.setTextColor(0xFF666666);
            tvmessage.setTextSize(12f);
            RelativeLayout.LayoutParams tvmessageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Rows chain downward this way: title, message, button row, then checkbox row.
            tvmessageParams.addRule(RelativeLayout.BELOW, titleTvId);
            tvmessageParams.setMargins(defaultPadding, defaultPadding, defaultPadding, 0);
            rlBg.addView(tvmessage, tvmessageParams);
        }

        int updateId;
        TextView tvupdate;
        {
            LinearLayout llLayout = new LinearLayout(this.context);
            updateId = llLayout.hashCode();
            llLayout.setId(updateId);
            llLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The button row spans the card width minus the 15dp side margins, at a fixed 35dp
            // height; FILL_PARENT is the older name of MATCH_PARENT.
            RelativeLayout.LayoutParams llLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DrawableUtils.dpToPx(35.0f));
            llLayoutParams.addRule(RelativeLayout.BELOW, messageTvId);
            llLayoutParams.setMargins(defaultPadding, defaultPadding, defaultPadding, 0);
            rlBg.addView(llLayout, llLayoutParams);

            TextView tvnoupdate = new TextView(this.context);
            tvnoupdate.setId(tvnoupdate.hashCode());
            tvnoupdate.setTag("tvnoupdate");
            tvnoupdate.setText("暂不更新");
            tvnoupdate.setTextColor(0xFF606369);
            tvnoupdate.setTextSize(14f);
            tvnoupdate.setGravity(Gravity.CENTER);
            // A 17.5dp radius is half the 35dp row height, which gives the buttons fully rounded
            // ends.
            tvnoupdate.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(0xFFF0F0F0, DrawableUtils.dpToPx(17.5f)));

            // Width 0 with weight 1 on both buttons splits the space left after this button's 15dp
            // right margin equally, so the margin becomes the gap between them.
            LinearLayout.LayoutParams tvnoupdateParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
            tvnoupdateParams.weight = 1;
            tvnoupdateParams.rightMargin = defaultPadding;
            llLayout.addView(tvnoupdate, tvnoupdateParams);

            //暂时不下载点击了之后，直接消掉
            tvnoupdate.setOnClickListener(new DismissClickListener(this));


            tvupdate = new TextView(this.context);
            tvupdate.setId(tvupdate.hashCode());
            tvupdate.setTag("tvupdate");
            tvupdate.setText("前往更新");
            tvupdate.setTextColor(Color.WHITE);
            tvupdate.setTextSize(14f);
            tvupdate.setGravity(Gravity.CENTER);
            tvupdate.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(0xFF24B929, DrawableUtils.dpToPx(17.5f)));

            LinearLayout.LayoutParams tvupdateParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
            tvupdateParams.weight = 1;
            llLayout.addView(tvupdate, tvupdateParams);

            tvupdate.setOnClickListener(new CopyAndLaunchClickListener(this));
        }

        {
            RelativeLayout tipview = new RelativeLayout(this.context);
            tipview.setId(tipview.hashCode());
            tipview.setTag("tipview");
            RelativeLayout.LayoutParams tipviewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tipviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Centred below the button row; its bottom margin is the space above the card's lower
            // edge.
            tipviewParams.addRule(RelativeLayout.BELOW, updateId);
            tipviewParams.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            rlBg.addView(tipview, tipviewParams);


            // Both icons load from the app's assets by file name and are handed to the toggle
            // listener so it can switch between them.
            Drawable ic_uncheckDraw = DrawableUtils.loadAssetDrawable(this.context, "icon_plugin_update_nocheck.png");
            Drawable checkDraw = DrawableUtils.loadAssetDrawable(this.context, "icon_plugin_update_check.png");
            ImageView checkImg = new ImageView(this.context);
            checkImg.setId(checkImg.hashCode());
            checkImg.setTag("checkimg");
            checkImg.setImageDrawable(ic_uncheckDraw);
            RelativeLayout.LayoutParams checkImgParams = new RelativeLayout.LayoutParams(defaultPadding, defaultPadding);
            checkImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tipview.addView(checkImg, checkImgParams);

            TextView tvtip = new TextView(this.context);
            tvtip.setId(tvtip.hashCode());
            tvtip.setTag("tvtip");
            tvtip.setText("下次启动不再提示");
            tvtip.setTextColor(0xFF999999);
            tvtip.setTextSize(11.0f);
            RelativeLayout.LayoutParams tvtipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The label sits right of the icon by referring to the icon's id.
            tvtipParams.addRule(RelativeLayout.RIGHT_OF, checkImg.getId());
            tvtipParams.addRule(RelativeLayout.CENTER_VERTICAL);

            tipview.addView(tvtip, tvtipParams);

            //添加数据记录
            tipview.setOnClickListener(new CheckToggleClickListener(this, checkImg, checkDraw, ic_uncheckDraw));

        }

    }

}
