/*
 * Renders public-number search results as RecyclerView rows through the multitype adapter.
 * onCreateViewHolder inflates the contact-row layout into an ItemViewHolder. onBindViewHolder
 * casts each item to PublicNumberBean and passes it to bindContact. bindContact hides the catalog
 * header and distance text, shows a separator on every row but the first, and fills in the name
 * and avatar.
 */
package com.evdalix.ekinglink.pn.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.util.ItemViewHolder;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

import me.drakeet.multitype.ItemViewBinder;

public class PnSearchItemBinder extends ItemViewBinder<Object, RecyclerView.ViewHolder> {
    /**
     * Used only as the context passed to ImageFillUtils when avatars are loaded.
     */
    private Context context;


    public PnSearchItemBinder(Context context) {
        this.context = context;
    }

    protected ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.item_sort_listview, root, false);
        return new ItemViewHolder(view);
    }


    protected void bindContact(ItemViewHolder vh, PublicNumberBean pn) {
        // Search results are not grouped, so the catalog header in this row layout is always
        // hidden.
        ViewHolderUtils.findViewCached(vh.getContentView(), R.id.text_catalog).setVisibility(View.GONE);


        // The divider is shown only above rows after the first. A NO_POSITION value of -1 also
        // fails this test, so such a row gets no divider.
        if (vh.getAdapterPosition() > 0) {
            ViewHolderUtils.findViewCached(vh.getContentView(), R.id.layout_line).setVisibility(View.VISIBLE);
        } else {
            ViewHolderUtils.findViewCached(vh.getContentView(), R.id.layout_line).setVisibility(View.GONE);
        }

        TextView cname = (TextView) ViewHolderUtils.findViewCached(vh.getContentView(), R.id.text_contact_name);
        cname.setText(pn.getPublicNumName());

        ImageView imageView = (ImageView) ViewHolderUtils.findViewCached(vh.getContentView(), R.id.image_contact_head);
        // The avatar is loaded from the bean's picture URL, and the public number name is passed
        // to ImageFillUtils along with it.
        ImageFillUtils.fillUrlWithName(context, imageView, pn.getPicUrl(), pn.getPublicNumName());
        ViewHolderUtils.findViewCached(vh.getContentView(), R.id.text_contact_dis).setVisibility(View.GONE);
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        return createViewHolder(inflater, root);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder vh, Object item) {
        // The item is cast without a check, so only PublicNumberBean items may be routed to this
        // binder; anything else throws ClassCastException.
        bindContact((ItemViewHolder) vh, (PublicNumberBean) item);
    }
}
