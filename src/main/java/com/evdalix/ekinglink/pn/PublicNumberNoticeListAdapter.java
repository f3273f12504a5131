/*
 * Binds notice rows: each row gets an avatar, a picture with an error fallback image, name, tip,
 * content, relative time and a divider line. A single click listener set through setListener
 * receives the notice for a tapped row.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberNoticeBean;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

/**
 * 公众号消息列表适配器
 */
public class PublicNumberNoticeListAdapter extends SimpleListAdapter<PublicNumberNoticeBean> {
    /**
     * Read when a row is tapped, not when it is bound, so setting or replacing it later applies to
     * rows already on screen.
     */
    private OnNoticeClickListener listener;

    public PublicNumberNoticeListAdapter(Context context) {
        super(context, R.layout.pn_item_notice);
    }

    @Override
    protected void bindItem(ViewHolder holder, final PublicNumberNoticeBean notice) {
        ImageView iv_avatar = holder.findView(R.id.iv_item_notice_avatar);
        ImageFillUtils.fillUrlWithName(context, iv_avatar, notice.getAvatar(),notice.getUName() );

        // A failed or missing picture URL falls back to the default image.
        new ImageFill(context)
                .setUrl(notice.getPicUrl())
                .setError(R.drawable.default_weibo_image)
                .into((ImageView) holder.findView(R.id.iv_item_notice_pic));
        holder.setText(R.id.tv_item_notice_name, notice.getUName())
                .setText(R.id.tv_item_notice_tip, notice.getTipMsg())
                .setText(R.id.tv_item_notice_content, notice.getContent())
                .setText(R.id.tv_item_session_time, DateUtils.formatRelativeTime(notice.getCTimeMillis()))
                .setVisible(R.id.view_pn_notice_line, holder.getPosition() < getCount() - 1)
                .setOnClickListener(R.id.vg_item_pn_notice, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onNoticeClick(notice);
                        }
                    }
                });
    }

    public void setListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    public interface OnNoticeClickListener {
        public void onNoticeClick(PublicNumberNoticeBean notice);
    }
}
