/*
 * Backs a list of light apps. getView binds each row's icon, name, description, rating and action
 * button, and forwards row taps to the AppActionListener set with setListener. Every bound row
 * view is also recorded in viewsById under its item id, so refreshItem can later rebind only that
 * row's action button, for example while a download progresses, without redrawing the whole list.
 * The list passed to the constructor is held, not copied, so changes to it show on the next
 * getView. Exceptions thrown while binding are printed and swallowed, and the row keeps whatever
 * was bound before the failure.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.NativeLightApp;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.widget.circularProgressButton.RoundProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {



    /**
     * Callbacks for row taps. Both receive the LightAppItem that was stored as the tapped view's
     * tag when the row was bound.
     */
    public interface AppActionListener {
        public void onItemClick(LightAppItem lightappItem);

        public void onActionButtonClick(LightAppItem lightappItem);
    }

    private Context context;
    private LayoutInflater inflater;

    private List<LightAppItem> apps;
    private AppActionListener listener;
    /**
     * When true, each row shows its one-based position. It is read on every bind, so a change
     * affects only rows bound afterwards.
     */
    private boolean showNumber = false;
    /**
     * Maps an item id to the row view that currently shows it. putView keeps it one-to-one, so a
     * recycled view is never listed under two ids.
     */
    private HashMap<String, View> viewsById = new HashMap<String, View>();

    public AppListAdapter(Context ctx, List<LightAppItem> apps) {
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.apps = apps;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        if (apps == null)
            return 0;
        return apps.size();
    }

    public void setShowNumber(boolean addnumber) {
        this.showNumber = addnumber;
    }

    public LightAppItem getAppItem(int position) {
        if (apps == null)
            return null;
        // Returns null when no list was given. A position outside the list throws, and getView
        // catches that.
        return apps.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LightAppItem appItem = getAppItem(position);
            // A null item fails this test, so getView then returns convertView as passed in, which
            // may be null.
            if (appItem instanceof LightAppItem) {
                return bindView(convertView, appItem, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    private View bindView(View convertView, LightAppItem appItem, int position) {
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ui_item_appitem, null);
            }

            // The row is registered before any binding, so refreshItem can still reach it even if
            // a later step throws.
            putView(appItem.getItemBean().getId(), convertView);

            ImageView imgHeadIcon = ViewHolderUtils.findViewCached(convertView, R.id.imageview_headicon);
            TextView textViewName = ViewHolderUtils.findViewCached(convertView, R.id.textview_appname);
            TextView textViewDes = ViewHolderUtils.findViewCached(convertView, R.id.textview_appdes);
            RatingBar ratingbarRating = ViewHolderUtils.findViewCached(convertView, R.id.rating_apprating);

            View layoutContent = ViewHolderUtils.findViewCached(convertView, R.id.layout_item_content);
            TextView textViewAppNum = ViewHolderUtils.findViewCached(convertView, R.id.textview_appnum);
            if (showNumber) {
                textViewAppNum.setVisibility(View.VISIBLE);
                // Position 0 is shown as "1" and position 9 as "10".
                textViewAppNum.setText("" + (position + 1));
            } else
                textViewAppNum.setVisibility(View.GONE);

            new ImageFill(context)
                    .setUrl(appItem.getItemBean().getIconUrl())
                    .setPlaceholders(R.drawable.icon_default_item)
                    .into(imgHeadIcon);

            if (!TextUtils.isEmpty(appItem.getItemBean().getName())) {
                textViewName.setVisibility(View.VISIBLE);
                textViewName.setText(appItem.getItemBean().getName());
                // App type "1" gets the official badge drawn to the right of the name, with a gap
                // of 4 dp converted to pixels.
                if ("1".equals(appItem.getItemBean().getAppType())) {
                    textViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapUtils.getDrawableSafe(context, R.drawable.icon_official), null);
                    textViewName.setCompoundDrawablePadding(DensityUtil2.dip2px(context, 4.0F));
                } else {
                    // The badge is cleared explicitly because a recycled row may still carry it
                    // from an official app bound earlier.
                    textViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                textViewName.setText("");
                textViewName.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(appItem.getItemBean().getDes())) {
                textViewDes.setVisibility(View.VISIBLE);
                textViewDes.setText(appItem.getItemBean().getDes());
            } else {
                textViewDes.setText("");
                textViewDes.setVisibility(View.GONE);
            }

            // Only NativeLightApp items show the rating bar. For other items it is hidden, because
            // a recycled row may still show the previous item's rating.
            if (appItem instanceof NativeLightApp) {
                String rating = ((NativeLightApp) appItem).getSettings().getRating();
                if (!TextUtils.isEmpty(rating)) {
                    ratingbarRating.setVisibility(View.VISIBLE);
                    // The rating string is parsed as a float, so "3.5" gives three and a half
                    // stars. A non-numeric string throws, and the catch below then skips the
                    // action buttons and click listener for this row.
                    ratingbarRating.setRating(Float.parseFloat(rating));
                } else {
                    ratingbarRating.setVisibility(View.GONE);
                }
            } else {
                ratingbarRating.setVisibility(View.GONE);
            }

            bindActionButtons(convertView, appItem);

            // The content area carries the item as its tag, so the shared itemClickListener knows
            // which app was tapped.
            layoutContent.setTag(appItem);
            layoutContent.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Shows either a text button or a round progress bar for the item. It is called from both
     * bindView and refreshItem, so it reads only the item and the given row view.
     */
    private void bindActionButtons(View convertView, LightAppItem appItem) {
        Button btnDownLoadStatus = ViewHolderUtils.findViewCached(convertView, R.id.btn_download_status);
        RoundProgressBar btnProgress = ViewHolderUtils.findViewCached(convertView, R.id.btn_download_progress);

        // States are checked in this order. A finished app shows the open label even if a newer
        // version exists, and a running download shows progress before any update offer.
        if (appItem.isReady()) {
            // 已下载完成
            btnDownLoadStatus.setVisibility(View.VISIBLE);
            btnProgress.setVisibility(View.GONE);
            btnDownLoadStatus.setText("打开");
        } else if (appItem.hasDownloadTask()) {
            // 下载中
            btnDownLoadStatus.setVisibility(View.GONE);
            btnProgress.setVisibility(View.VISIBLE);
            btnProgress.setProgress(appItem.getDownloadTask().getProgress());
        } else if (appItem.getItemBean().isHasNewVersion()) {
            // 有新版本
            btnDownLoadStatus.setVisibility(View.VISIBLE);
            btnProgress.setVisibility(View.GONE);
            // A new version whose bean has no version string is offered as a plain download.
            // Otherwise the button reads as an update.
            if (TextUtils.isEmpty(appItem.getItemBean().getVersion())) {
                btnDownLoadStatus.setText(context.getString(R.string.lightapp_btn_download));
            } else {
                btnDownLoadStatus.setText("更新");
            }
        } else {
            // 未下载 无新版本
            btnDownLoadStatus.setVisibility(View.VISIBLE);
            btnProgress.setVisibility(View.GONE);
            btnDownLoadStatus.setText(context.getString(R.string.lightapp_btn_download));
        }

        // Both controls get the item tag and the same listener, so tapping either the button or
        // the progress bar reaches onActionButtonClick.
        btnDownLoadStatus.setTag(appItem);
        btnDownLoadStatus.setOnClickListener(downloadClickListener);
        btnProgress.setTag(appItem);
        btnProgress.setOnClickListener(downloadClickListener);
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Taps are ignored when no listener is set or the view has no LightAppItem tag.
            // instanceof already rejects null.
            if (tag != null && tag instanceof LightAppItem && listener != null) {
                listener.onActionButtonClick((LightAppItem) tag);
            }
        }
    };


    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof LightAppItem && listener != null) {
                listener.onItemClick((LightAppItem) tag);
            }
        }
    };

    /**
     * Example: view V showed item a, so the map holds a→V. When V is recycled for item b, the loop
     * removes a and the map ends as b→V. refreshItem for a then finds no view and cannot overwrite
     * the row that now shows b.
     */
    private void putView(String id, View view) {
        try {
            viewsById.remove(id);
            // The loop stops right after the removal, because continuing to iterate over a changed
            // HashMap would throw ConcurrentModificationException. One removal is enough, since
            // the map never holds the same view twice.
            for (Map.Entry<String, View> s : viewsById.entrySet()) {
                if (s.getValue().equals(view)) {
                    viewsById.remove(s.getKey());
                    break;
                }
            }
            viewsById.put(id, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first item whose bean id equals id and rebinds only its action button, and only if
     * that item's row is still registered. A null list or a bean with a null id throws, and the
     * exception is caught here.
     */
    public void refreshItem(String id) {
        try {
            for (int i = 0; i < apps.size(); i++) {
                LightAppItem item = apps.get(i);
                if (item.getItemBean().getId().equals(id)) {
                    if (viewsById.containsKey(id)) {
                        View v = viewsById.get(id);
                        bindActionButtons(v, item);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setListener(AppActionListener listener) {
        this.listener = listener;
    }
}
