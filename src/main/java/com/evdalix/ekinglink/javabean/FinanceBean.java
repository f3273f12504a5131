/*
 * Finance entry that xUtils stores in the FinanceBean table through its column annotations, and
 * that is drawn as a row in a to-do list. showItem receives a reused row view. It fills in the
 * title and submit date, and puts a status label from getTypeNameRes on a LetterImageView avatar.
 * It shows the submitter line only when a submitter is known. equals and hashCode cover the stored
 * columns except submitUser, so two beans that differ only in submitter compare equal. The three
 * launch hooks return null for this type.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.android.ekingutils.DensityUtils;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.userimageview.LetterImageView;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "FinanceBean")
public class FinanceBean extends TodoItemRenderer {
    @Column(name = "title")
    private String title;
    @Column(name = "url")
    private String url;
    @Column(name = "userId")
    private String userId;

    @Column(name = "status")
    private String status;
    @Column(name = "submitDate")
    private String submitDate;
    /**
     * Primary key with autoGen false, so the caller must set documentId before the bean is saved;
     * the database does not assign it.
     */
    @Column(autoGen = false, isId = true, name = "documentId")
    private int documentId;
    @Column(name = "headerId")
    private int headerId;
    @Column(name = "pathId")
    private int pathId;
    @Column(name = "headerStatus")
    private String headerStatus;

    @Column(name = "submitUser")
    private String submitUser;

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public String getHeaderStatus() {
        return headerStatus;
    }

    public void setHeaderStatus(String headerStatus) {
        this.headerStatus = headerStatus;
    }

    public int getPathId() {
        return pathId;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubmitUser() {
        return submitUser;
    }

    public void setSubmitUser(String submitUser) {
        this.submitUser = submitUser;
    }

    /**
     * Every child view is looked up through findViewCached on convertView, so the row layout must
     * contain all six ids. Because the row may be reused, each branch below sets both states of
     * visibility and padding instead of relying on earlier values.
     */
    @Override
    public void showItem(Context context, int position, View convertView, String userAccount) {
        ImageView iv_logo = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView tv_name = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        TextView tv_des = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_des);
        TextView tv_time = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_time);
        ImageView iv_speed = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_speed);
        View viewLine = ViewHolderUtils.findViewCached(convertView, R.id.view_line);

        tv_name.setText(getTitle());
        tv_time.setText(getSubmitDate());
        iv_speed.setVisibility(View.GONE);

        // With a LetterImageView, the avatar shows the status label text and receives the title
        // through setColorText. The drawable is cleared so that no image from a reused row
        // remains. Any other ImageView gets the fixed msg_duban icon.
        if (iv_logo instanceof LetterImageView) {
            LetterImageView letterImageView = (LetterImageView) iv_logo;
            letterImageView.setText(context.getString(getTypeNameRes()));
            letterImageView.setColorText(getTitle());
            iv_logo.setImageDrawable(null);
        } else {
            iv_logo.setImageResource(R.drawable.msg_duban);
        }

        // Keeps 52dp of right padding under the speed icon when it is visible and clears it
        // otherwise, so a reused row does not keep a stale inset.
        if (iv_speed.getVisibility() == View.VISIBLE) {
            tv_des.setPadding(tv_des.getPaddingLeft(), tv_des.getPaddingTop(), DensityUtils.dipToPx(context, 52f), tv_des.getPaddingBottom());
        } else {
            tv_des.setPadding(tv_des.getPaddingLeft(), tv_des.getPaddingTop(), 0, tv_des.getPaddingBottom());
        }


        // A null or empty submitter hides both the description and its divider line; otherwise the
        // description reads the inspect_proposer label followed directly by the submitter name.
        if (TextUtils.isEmpty(submitUser)) {
            tv_des.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            tv_des.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            tv_des.setText(context.getString(R.string.inspect_proposer) + submitUser);
        }
    }

    /**
     * Maps the status code to a label resource: "2" gives finance_status_tongguo and "3" gives
     * finance_status_jujue, while "1", null, empty and any other value, for example "4", fall back
     * to finance_status_shenpi.
     */
    public int getTypeNameRes() {
        if (TextUtils.isEmpty(status)) {
            return R.string.finance_status_shenpi;
        } else if (status.equals("1")) {
            return R.string.finance_status_shenpi;
        } else if (status.equals("2")) {
            return R.string.finance_status_tongguo;
        } else if (status.equals("3")) {
            return R.string.finance_status_jujue;
        }
        return R.string.finance_status_shenpi;
    }

    /**
     * Compares the ids, path, both status fields, date, title, url and userId with null-safe
     * string checks; submitUser takes no part, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceBean that = (FinanceBean) o;

        if (documentId != that.documentId) return false;
        if (headerId != that.headerId) return false;
        if (headerStatus != null ? !headerStatus.equals(that.headerStatus) : that.headerStatus != null)
            return false;
        if (pathId != that.pathId) return false;
        if (status != null ? !status.equals(that.status) : that.status != null)
            return false;
        if (submitDate != null ? !submitDate.equals(that.submitDate) : that.submitDate != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    /**
     * Folds the same fields as equals using the usual 31 multiplier, with a null string adding 0;
     * for example, documentId 5 and headerId 2 give 31*5+2 = 157 before the string fields are
     * mixed in.
     */
    @Override
    public int hashCode() {
        int result = documentId;
        result = 31 * result + headerId;
        result = 31 * result + (headerStatus != null ? headerStatus.hashCode() : 0);
        result = 31 * result + pathId;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (submitDate != null ? submitDate.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    /**
     * Finance rows supply no start path, start parameters or app id; each of these three hooks
     * returns null.
     */
    @Override
    public String getStartPath() {
        return null;
    }

    @Override
    public String getStartParams() {
        return null;
    }

    @Override
    public String getAppID() {
        return null;
    }

    public static final String FINANCESCHEDULE_CHANGE_TAG = "onFinanceSchedule";
    public static final String FINANCEACCOUNT = "FINANCEACCOUNT";
}
