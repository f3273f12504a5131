/*
 * Builds a fixed-size 150dp dialog that shows one light app's tile: its icon, its name, an unread
 * count or a new-item dot, and a round progress bar for its download. show creates the
 * CommonDialog and fills the inflated item layout inside the window initializer, which also keeps
 * the progress views in fields. refreshProgress may be called from any thread; it posts
 * progressUpdater to the main looper, which redraws the bar from the module's current download
 * task or hides it. A dismiss listener may be set before or after show, since both paths apply it.
 */
package com.evdalix.ekinglink.lightapp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.circularProgressButton.RoundProgressBar;

public class LightAppDialog {

    private Context context;
    private LightAppItem module;
    /**
     * Stays null until show runs; progressUpdater and dismiss check it, so calls made earlier do
     * nothing to the views.
     */
    private com.evdalix.ekinglink.widget.CommonDialog dialog;
    private DialogInterface.OnDismissListener dismissListener;
    private RoundProgressBar progressBar;
    private View progressLayout;
    private Handler handler;
    /**
     * Runs on the main thread through handler and mirrors the progress block of the initializer,
     * so updates look the same as the first fill. Exceptions are printed and swallowed, so a
     * failed refresh leaves the previous display in place.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (dialog!=null){
                    if (module.hasDownloadTask()){
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(module.getDownloadTask().getProgress());
                    }else{
                        progressLayout.setVisibility(View.GONE);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    public LightAppDialog(Context context, LightAppItem module){
        this.context = context;
        this.module = module;
        // Bound to the main looper so posted updates touch views on the UI thread, whatever thread
        // calls refreshProgress.
        handler = new Handler(Looper.getMainLooper());
    }

    public void show(){
        // The name is passed as the title although hideTitle hides it, and the message is empty
        // because the custom layout supplies the content.
        dialog = new CommonDialog(context, module.getItemBean().getName(), "");
        dialog.setButtonsVisible(false);
        dialog.hideTitle();
        // Converted from dp so the tile keeps the same physical size across screen densities.
        dialog.setDialogWidth(DensityUtil2.dip2px(context,150.0F));
        dialog.setDialogHeight(DensityUtil2.dip2px(context,150.0F));
        dialog.setCustomView(R.layout.item_main_moudle, new CommonDialog.WindowInitializer() {
            @Override
            public void initWindow(Window window) {


                // Views are looked up from the decor view, so the initializer must run after the
                // custom layout is attached to this window.
                ImageView imageMainServiceIcon = (ImageView)ViewHolderUtils.findViewCached(window.getDecorView(), R.id.image_main_service_icon);
                ImageView imageMainServiceRedPoint = (ImageView) ViewHolderUtils.findViewCached(window.getDecorView(), R.id.image_main_service_red_point);
                TextView textMainServiceUnreadCount = (TextView) ViewHolderUtils.findViewCached(window.getDecorView(), R.id.text_main_service_unread_count);
                TextView textMainServiceName = (TextView) ViewHolderUtils.findViewCached(window.getDecorView(), R.id.text_main_service_name);
                TextView textServiceDes = (TextView) ViewHolderUtils.findViewCached(window.getDecorView(), R.id.text_main_service_des);
                progressLayout = ViewHolderUtils.findViewCached(window.getDecorView(), R.id.layout_progress);
                progressBar = (RoundProgressBar) ViewHolderUtils.findViewCached(window.getDecorView(), R.id.numbercircleprogress_bar);

                // A non-zero resource id wins; zero means there is no bundled icon, so the icon
                // URL is loaded with the default head image as placeholder.
                if (module.getItemBean().getIconResId() != 0) {
                    imageMainServiceIcon.setImageResource(module.getItemBean().getIconResId());
                } else {
                    new ImageFill(context)
                            .setUrl(module.getItemBean().getIconUrl())
                            .setPlaceholders(R.drawable.main_default_contact_head)
                            .into(imageMainServiceIcon);
                }

                // A count above zero shows the number and hides the dot, e.g. a count of 3 shows
                // "3"; at zero or below the number is hidden and the dot appears only if hasNew is
                // true.
                int count = module.getCount(context);
                if (count > 0) {
                    imageMainServiceRedPoint.setVisibility(View.GONE);
                    textMainServiceUnreadCount.setVisibility(View.VISIBLE);
                    textMainServiceUnreadCount.setText(count + "");
                } else {
                    textMainServiceUnreadCount.setVisibility(View.GONE);
                    if (module.hasNew(context)) {
                        imageMainServiceRedPoint.setVisibility(View.VISIBLE);
                    } else {
                        imageMainServiceRedPoint.setVisibility(View.GONE);
                    }
                }

                textMainServiceName.setText(module.getItemBean().getName());
                // The description is blanked and hidden; this tile never shows one.
                textServiceDes.setText("");
                textServiceDes.setVisibility(View.GONE);

                if (module.hasDownloadTask()){
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(module.getDownloadTask().getProgress());
                }else{
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
        // Applies a listener set before show; later calls to setDismissListener update the dialog
        // directly.
        if (dismissListener!=null){
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public void dismiss(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    public void refreshProgress(){
        try{
            // Posting instead of running inline lets download callbacks on worker threads refresh
            // the bar.
            handler.post(progressUpdater);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener){
        dismissListener = listener;
        if (dialog!=null){
            dialog.setOnDismissListener(listener);
        }
    }
}
