/*
 * Inspection to-do entry that is stored in the InspectBean table and drawn as a list row. Its tag
 * items are held in memory in inspectTagItemList but stored as JSON text in itemListJson.
 * disposeItemJson must run before saving to copy the list into that column, and
 * getInspectTagItemList parses the column lazily after loading. showItem writes the task content,
 * adding an inline new-task image through NewTagImageGetter when IsNewTask is "1", and then
 * rebuilds one inflated tag view per item. toScheduleBean copies the entry into a ScheduleBean
 * under the INSPECTACCOUNT sender.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "InspectBean")
public class InspectBean extends TodoItemRenderer {
    /**
     * Primary key with autoGen false; the caller must set the id string before saving.
     */
    @Column(autoGen = false, isId = true, name = "id")
    private String id;
    @Column(name = "TaskID")
    private String TaskID;
    @Column(name = "TaskType")
    private String TaskType;
    @Column(name = "TaskDateTime")
    private long TaskDateTime;
    @Column(name = "appID")
    private String appID;
    @Column(name = "pageURL")
    private String pageURL;
    @Column(name = "pagePara")
    private String pagePara;
    @Column(name = "TaskContent")
    private String TaskContent;
    @Column(name = "sortIndex")
    private int sortIndex;
    @Column(name = "IsNewTask")
    private String IsNewTask;
    /**
     * JSON array of InspectTagItem objects; it defaults to an empty string, so a bean with no tags
     * parses to an empty list.
     */
    @Column(name = "itemListJson")
    private String itemListJson = "";

    private List<InspectTagItem> inspectTagItemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getTaskType() {
        return TaskType;
    }

    public void setTaskType(String taskType) {
        TaskType = taskType;
    }

    public long getTaskDateTime() {
        return TaskDateTime;
    }

    public void setTaskDateTime(long taskDateTime) {
        TaskDateTime = taskDateTime;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPageURL() {
        return pageURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public String getPagePara() {
        return pagePara;
    }

    public void setPagePara(String pagePara) {
        this.pagePara = pagePara;
    }

    public String getTaskContent() {
        return TaskContent;
    }

    public void setTaskContent(String taskContent) {
        TaskContent = taskContent;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getIsNewTask() {
        return IsNewTask;
    }

    /**
     * True only for the exact string "1"; null or any other value counts as not new.
     */
    public boolean isNewTask() {
        return TextUtils.equals(IsNewTask, "1");
    }

    public void setIsNewTask(String isNewTask) {
        IsNewTask = isNewTask;
    }

    public String getItemListJson() {
        return itemListJson;
    }

    public void setItemListJson(String itemListJson) {
        this.itemListJson = itemListJson;
    }

    /**
     * Parses itemListJson on first use and returns the same list afterwards, so later changes to
     * itemListJson are not seen until disposeItemList is called again.
     */
    public List<InspectTagItem> getInspectTagItemList() {
        if (inspectTagItemList == null) {
            disposeItemList();
        }
        return inspectTagItemList;
    }

    public void setInspectTagItemList(List<InspectTagItem> inspectTagItemList) {
        this.inspectTagItemList = inspectTagItemList;
    }

    /**
     * A TypeToken keeps the ArrayList<InspectTagItem> element type that erasure would otherwise
     * lose, so Gson builds InspectTagItem objects. Malformed JSON makes Gson throw, and empty or
     * null text yields a new empty list.
     */
    public void disposeItemList() {

        if (!TextUtils.isEmpty(itemListJson)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<InspectTagItem>>() {
            }.getType();

            inspectTagItemList = gson.fromJson(itemListJson, type);
        } else {
            inspectTagItemList = new ArrayList<>();
        }
    }

    /**
     * Writes the list back as JSON for storage; a null or empty list becomes "", which
     * disposeItemList turns back into an empty list.
     */
    public void disposeItemJson() {
        if (inspectTagItemList != null && !inspectTagItemList.isEmpty()) {
            Gson gson = new Gson();
            itemListJson = gson.toJson(inspectTagItemList);
        } else {
            itemListJson = "";
        }

    }

    /**
     * Both views come from the item_inspecttodo layout. The tag container is emptied before the
     * items are appended because the row view may be reused.
     */
    @Override
    public void showItem(Context context, int position, View convertView, String userAccount) {
        TextView tv_name = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        LinearLayout ll_tag_list = (LinearLayout) ViewHolderUtils.findViewCached(convertView, R.id.layout_taglist);

        if (isNewTask()) {
            Spanned spanText = Html.fromHtml(adjustContentText(context, tv_name, getTaskContent()),
                    new NewTagImageGetter(), null);
            tv_name.setText(spanText);
        } else {
            tv_name.setText(getTaskContent());
        }
        getInspectTagItemList();

        ll_tag_list.removeAllViews();
        if (inspectTagItemList != null) {
            for (InspectTagItem tagItem : inspectTagItemList) {
                appendInspectTagView(context, ll_tag_list, tagItem);
            }
        }

    }

    /**
     * Resolves only the source name "newtag" that adjustContentText emits, and returns null for
     * any other source. Its bounds are set to the intrinsic size because a drawable without bounds
     * is drawn at zero size.
     */
    public class NewTagImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            if (TextUtils.equals("newtag", source)) {
                Drawable drawable = ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.inpect_new);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
            return null;
        }
    }

    private String adjustContentText(Context context, final TextView tv_name, String taskContent) {
        int paddingLeft = tv_name.getPaddingLeft();
        int paddingRight = tv_name.getPaddingRight();

        TextPaint textPaint = tv_name.getPaint();

        float mTagWidth = ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.inpect_new).getIntrinsicWidth();

        // The text gets the screen width minus 40dp and the view's horizontal padding, multiplied
        // by maxLines, minus the tag image width. For example, a 1080px screen at density 3 with
        // no padding, two lines and a 60px tag gives (1080-120)*2-60 = 1860px.
        float maxWidth = (DensityUtil2.getScreenWidth(context) - DensityUtil2.dip2px(context, 40.0F) - paddingLeft - paddingRight) * tv_name.getMaxLines() - mTagWidth;

        tv_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv_name.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // taskContent must be non-null here. The text is first cut to fit beside the tag. It is
        // then HTML-escaped so that markup characters display literally, and newlines become <br>
        // because Html.fromHtml ignores raw line breaks. The image tag is appended last.
        CharSequence ellipsize = TextUtils.ellipsize(taskContent, textPaint, maxWidth, TextUtils.TruncateAt.END);
        if (ellipsize.length() < taskContent.length()) {
            return TextUtils.htmlEncode(ellipsize.toString()).replace("\n", "<br>") + "<img src=\"newtag\"/>";
        } else {
            return TextUtils.htmlEncode(taskContent).replace("\n", "<br>") + "<img src=\"newtag\"/>";
        }
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params apply, then adds the view at
     * the end. The icon is shown only when the item has an icon URL, and it is loaded through
     * ImageFill.
     */
    private void appendInspectTagView(Context context, LinearLayout ll_tag_list, InspectTagItem tagItem) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_inspecttodo_tag, ll_tag_list, false);
        ImageView iv_yibiao = (ImageView) ViewHolderUtils.findViewCached(inflate, R.id.image_inspect_tag);
        TextView tv_tagname = (TextView) ViewHolderUtils.findViewCached(inflate, R.id.text_tag);
        TextView tv_tag_content = (TextView) ViewHolderUtils.findViewCached(inflate, R.id.text_tag_msg);
        ImageView iv_time = (ImageView) ViewHolderUtils.findViewCached(inflate, R.id.image_inspect_time);
        TextView tv_time = (TextView) ViewHolderUtils.findViewCached(inflate, R.id.text_time);

        if (!TextUtils.isEmpty(tagItem.getIconUrl())) {
            iv_yibiao.setVisibility(View.VISIBLE);
            new ImageFill(context).setUrl(tagItem.getIconUrl()).into(iv_yibiao);
        } else {
            iv_yibiao.setVisibility(View.GONE);
        }
        tv_tagname.setText(tagItem.getTagName());

        if (!TextUtils.isEmpty(tagItem.getMessage())) {
            tv_tag_content.setText(tagItem.getMessage());
        } else {
            tv_tag_content.setText("");
        }
        // Status "2" paints the time red and shows the red clock icon; any other status, including
        // null, uses grey text and hides the clock icon.
        if (TextUtils.equals("2", tagItem.getStatus())) {
            tv_time.setTextColor(ContextCompat.getColor(context, R.color.inspect_color_red));
            iv_time.setVisibility(View.VISIBLE);
            iv_time.setImageResource(R.drawable.inspect_icon_time_red);
        } else {
            tv_time.setTextColor(ContextCompat.getColor(context, R.color.cp_grey_160));
            iv_time.setImageResource(R.drawable.inspect_icon_time_blue);
            iv_time.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(tagItem.getTimeText())) {
            tv_time.setText(tagItem.getTimeText());
        } else {
            tv_time.setText("");
        }

        ll_tag_list.addView(inflate);
    }


    @Override
    public String getAppID() {
        return appID;
    }

    @Override
    public String getStartPath() {
        return pageURL;
    }

    @Override
    public String getStartParams() {
        return pagePara;
    }

    /**
     * Selects the inspection row layout, which must provide every id looked up in showItem and
     * appendInspectTagView.
     */
    @Override
    public int getItemLayoutResourceId() {
        return R.layout.item_inspecttodo;
    }

    public static final String INSPECTSCHEDULE_CHANGE_TAG = "onInspectSchedule";
    public static final String INSPECTACCOUNT = "INSPECTACCOUNT";

    /**
     * Maps id to last item id, appID to module id, task time to send time and content to to-do
     * text, and sets the fixed INSPECTACCOUNT sender.
     */
    public ScheduleBean toScheduleBean() {
        ScheduleBean scheduleBean = new ScheduleBean();
        scheduleBean.setSenderAccount(INSPECTACCOUNT);
        scheduleBean.setLastItemID(getId());
        scheduleBean.setModuleID(getAppID());
        scheduleBean.setSendTime(getTaskDateTime());
        scheduleBean.setTodoContent(getTaskContent());
        return scheduleBean;
    }

}
