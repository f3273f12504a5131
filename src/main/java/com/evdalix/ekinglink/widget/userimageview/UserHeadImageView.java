/*
 * Avatar view that adds a ChatContact slot to CompositionAvatarView; every constructor passes
 * straight to the parent.
 */
package com.evdalix.ekinglink.widget.userimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evtavia.javabean.ChatContact;

public class UserHeadImageView extends CompositionAvatarView {

    private ChatContact contact;

    public UserHeadImageView(Context context) {
        super(context);
    }

    public UserHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the reference as given, null included, without triggering a redraw.
     */
    public void setContact(ChatContact contact) {
        this.contact = contact;
    }
}
