/*
 * Runs a contact picker screen that keeps a running list of picked people, departments and groups
 * and hands it back to the caller when confirmed. The intent supplies the title, ids to exclude
 * with their notices, ids that are always included and cannot be removed, items already picked and
 * an optional maximum weighted count. Child fragments call back through the PickerSelection
 * methods to toggle items and to ask whether an id is checked, locked or excluded. Each change
 * refreshes the summary text at the bottom, with an added item first flying along a curved path
 * toward it. Confirming stores the list with PickerIntents.setPickedItems and finishes with
 * RESULT_OK.
 */
package com.evdalix.ekinglink.picker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.DepartmentNode;
import com.evdalix.ekinglink.javabean.NameCount;
import com.evdalix.ekinglink.request.OrganRequest;
import com.im.dao.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ACT_ContactsPicker extends ACT_Base implements View.OnClickListener, PickerIntents.PickerSelection {
    private Fragment directFragment;
    private FRA_ContactsPicker_Wrapper wrapperFragment;
    /**
     * Picked items in the order they were added; replace mode removes index 0 as the oldest pick.
     * Forced ids are kept out of this list and counted separately.
     */
    private List<PickerIntents.PickerItem> selectedItems;
    private Button confirmButton;
    private TextView selectionInfo;
    private String title = null;
    private String maxNumNotice = null;
    private String forceNotice = null;
    /**
     * Exclude, notice and force lists are never null after onCreate, since a missing extra becomes
     * an empty list.
     */
    private List<String> excludeIds = null;
    private List<String> excludeNotices = null;
    private List<String> forceIncludeIds = null;
    private List<PickerIntents.PickerItem> forceIncludeItems = null;
    /**
     * A negative value means no limit. The confirm check and the toggle limit check both run only
     * when it is above zero.
     */
    private int limitMax = -1;
    private View bottomBar;
    /**
     * True while the result list fragment is shown, so that back restores the bottom bar first.
     */
    private boolean showingResult = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_contacts_picker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are created only on a first start; on recreation the fragment manager restores
        // them. The fields are not saved, so selectedItems is null again and the list is rebuilt
        // from the intent.
        if (savedInstanceState == null) {
            Class directClass = (Class) getIntent().getSerializableExtra("EXTRA_DIRECT_Mode_Class");
            if (directClass != null) {
                try {
                    // Direct mode builds the given fragment class through its no-argument
                    // constructor. If that throws, directFragment stays null and the wrapper
                    // fragment is used instead.
                    directFragment = (Fragment) directClass.newInstance();
                } catch (Throwable e) {
                    Log.w("Picker", "unable create instance for : " + directClass);
                }
            }
            if (directFragment != null) {
                Bundle args = getIntent().getBundleExtra("EXTRA_DIRECT_Mode_Args");
                directFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, directFragment, "direct").commit();
            } else {
                wrapperFragment = new FRA_ContactsPicker_Wrapper();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, wrapperFragment, "wrapper").commit();
            }
            selectedItems = new LinkedList<PickerIntents.PickerItem>();
        }
        if (selectedItems == null) {
            selectedItems = new LinkedList<PickerIntents.PickerItem>();
        }
        title = getIntent().getStringExtra("EXTRA_Title");
        excludeIds = getIntent().getStringArrayListExtra("EXTRA_Exclude_ID_List");
        if (excludeIds == null) {
            excludeIds = Collections.emptyList();
        }
        excludeNotices = getIntent().getStringArrayListExtra("EXTRA_Exclude_Notice_List");
        if (excludeNotices == null) {
            excludeNotices = Collections.emptyList();
        }
        forceIncludeIds = getIntent().getStringArrayListExtra("EXTRA_Force_Include_ID_List");
        if (forceIncludeIds == null) {
            forceIncludeIds = Collections.emptyList();
        }
        limitMax = getIntent().getIntExtra("EXTRA_Limit_Max", -1);
        maxNumNotice = getIntent().getStringExtra("EXTRA_MAX_NUM_NOTICE");
        forceNotice = getIntent().getStringExtra("EXTRA_Force_Notice");
        setTitle(title);
        // Runs after the lists above are set, because it reads forceIncludeIds and limitMax. Its
        // call to updateSelectionInfo also needs the views bound in onContentViewReady.
        loadInitialData();
    }

    private void loadInitialData() {
        List<PickerIntents.PickerItem> relatedItems = (ArrayList) getIntent().
                getSerializableExtra("EXTRA_Include_Data_List");
        if (relatedItems != null) { //添加已选择的数据
            // Forced ids are counted on their own in every total, so removing them here keeps them
            // from being counted twice.
            if (!forceIncludeIds.isEmpty()) {
                //去掉已经锁定的项
                ListIterator<PickerIntents.PickerItem> iterator = relatedItems.listIterator();
                while (iterator.hasNext()) {
                    PickerIntents.PickerItem item = iterator.next();
                    if (forceIncludeIds.contains(item.getId())) {
                        iterator.remove();
                    }
                }
            }
            if (limitMax < 0) {
                selectedItems.addAll(relatedItems);
            } else {
                int forceIncludeMemberCount = forceIncludeIds.size();
                // The forced ids take up slots first. With limitMax 5, 2 forced ids and 4 items, 4
                // is not below 3, so only the first 3 items are kept.
                if (relatedItems.size() < limitMax - forceIncludeMemberCount) {
                    selectedItems.addAll(relatedItems);
                } else {
                    List<PickerIntents.PickerItem> addedItems = relatedItems.subList(0, limitMax - forceIncludeMemberCount);
                    selectedItems.addAll(addedItems);
                }
            }
        }
        updateSelectionInfo();
        //显示部门成员数量
        if (PickerIntents.isShowDeptMemberCount(getIntent())) {
            // Collects departments whose member count is still negative, meaning unknown, so their
            // totals can be fetched in one request keyed by path.
            List<String> deptIds = new ArrayList<>();
            final List<DepartmentNode> nodes = new ArrayList<>();
            for (PickerIntents.PickerItem item : selectedItems) {
                if (PickerIntents.isProfileItem(item)) {
                    PickerIntents.ProfileUserItem profileUser = ((PickerIntents.ProfileUserItem) item);
                    if (profileUser.getDepartmentNode().getMemberCount() < 0) {
                        nodes.add(profileUser.getDepartmentNode());
                        deptIds.add(profileUser.getDepartmentNode().getPath());
                    }
                }
            }
            if (!deptIds.isEmpty()) {
                SoapRequestTask task = new SoapRequestTask(this, new SoapRequestTask.RequestListener() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        if (apiRequest instanceof OrganRequest) {
                            List<NameCount> userCounts = ((OrganRequest) apiRequest).getList();
                            // Each returned name is matched against the department paths. Nodes
                            // with no match keep their negative count, and on failure or error
                            // nothing changes.
                            for (NameCount nameCount : userCounts) {
                                for (DepartmentNode node : nodes) {
                                    if (node.getPath().equals(nameCount.getName())) {
                                        node.setMemberCount(nameCount.getCount());
                                        break;
                                    }
                                }
                            }
                            updateSelectionInfo();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                task.start(new OrganRequest(this, deptIds));
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // An empty or null title falls back to the title read from the intent.
        if (!TextUtils.isEmpty(title)) {
            super.setTitle(title);
        } else {
            super.setTitle(this.title);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onContentViewReady(View contentView) {
        // Passing an empty string makes the title fall back to the stored intent title.
        setTitle("");
        confirmButton = (Button) findViewById(R.id.button_confirm);
        selectionInfo = (TextView) findViewById(R.id.text_selection_info);
        bottomBar = findViewById(R.id.picker_bottom_bar);
        markFather = (RelativeLayout) findViewById(R.id.markfather);
        markView = findViewById(R.id.markview);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectionInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == confirmButton) {
            LifecycleTracker.reportEvent("确认选择","");
            // When limitMax is zero or negative, confirming is never refused.
            if (limitMax > 0) {
                int forceIncludeMemberCount = forceIncludeIds.size();
                int realMemberCount = 0;
                for (PickerIntents.PickerItem item : selectedItems) {
                    // getCount is summed as a member weight, and the forced ids add 1 each.
                    // With limitMax 10, 3 forced ids and two items weighing 4, the total is 11, so
                    // confirming is refused.
                    realMemberCount += item.getCount();
                }
                if (realMemberCount + forceIncludeMemberCount > limitMax) {
                    if (!TextUtils.isEmpty(maxNumNotice)) {
                        showToast(maxNumNotice);
                    } else {
                        showToast(getString(R.string.picker_limit_max, limitMax));
                    }
                    return;
                }
            }
            PickerIntents.setPickedItems(selectedItems);
            setResult(RESULT_OK);
            finish();
        } else if (v == selectionInfo) {
            // With nothing selected and no forced ids, tapping the summary does nothing.
            if (selectedItems == null || selectedItems.size() + getForceIncludedItems().size() <= 0) {
                return; //没有选择项，点击不触发
            }
            hideBottomBar();
            // The result fragment goes on the back stack, so back pops it and onBackPressed
            // restores the bottom bar.
            getSupportFragmentManager().beginTransaction().addToBackStack(null).
                    replace(R.id.fragment_container, new FRA_ContactsPicker_Result(), "list").commit();
            showingResult = true;
        }
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public List<PickerIntents.PickerItem> getIncludedItems() {
        return selectedItems;
    }

    @Override
    public List<PickerIntents.PickerItem> getForceIncludedItems() {
        // Built on first use with one ImPersonItem per forced id, then cached, so later calls
        // return the same list.
        if (forceIncludeItems == null) {
            forceIncludeItems = new ArrayList<>();
            for (String id : forceIncludeIds) {
                forceIncludeItems.add(new PickerIntents.ImPersonItem(id));
            }
        }
        return forceIncludeItems;
    }

    @Override
    public boolean isChecked(String userid) {
        // Locked ids always count as checked even though they are not in selectedItems. The loop
        // below compares ids ignoring case.
        if (isLocked(userid)) {
            return true;
        }
        for (PickerIntents.PickerItem item : selectedItems) {
            if (item.getId().equalsIgnoreCase(userid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLocked(String userid) {
        return forceIncludeIds.contains(userid);
    }

    @Override
    public boolean isExcluded(String userid) {
        return excludeIds.contains(userid);
    }

    public boolean isLimitReached() {
        // The forced ids plus each item's getCount weight are compared with >=. With limitMax 5, 2
        // forced ids and items weighing 1 and 2, the total is 5 and the limit is reached.
        if (limitMax < 0) {
            return false;
        }
        int requiredCount = forceIncludeIds == null ? 0 : forceIncludeIds.size();
        for (PickerIntents.PickerItem item : selectedItems) {
            requiredCount += item.getCount();
        }
        return requiredCount >= limitMax;
    }

    @Override
    public boolean isSingleReplaceSelect() {
        // Single replace mode means a limit of one where a new pick takes the place of the old one
        // instead of being refused.
        return limitMax == 1 && PickerIntents.isReplaceAfterLimit(getIntent());
    }

    @Override
    public boolean toggleSelection(PickerIntents.PickerItem item, View... view) {
        try {
            // Wrapper fragment is null in direct mode. Any error from showing the keyboard is
            // ignored so the toggle still goes ahead.
            if (wrapperFragment != null) {
                wrapperFragment.showKeyboard();
            }
        } catch (Throwable th) {
        }
        String userid = item.getId();
        if (forceIncludeIds.contains(userid)) {
            if (!TextUtils.isEmpty(forceNotice)) {
                showToast(forceNotice);
            }
            return false;
        }

        // excludeNotices is read at the same index as excludeIds. A missing notice shows no
        // toast.
        for (int i = 0; i < excludeIds.size(); i++) {
            String excludeId = excludeIds.get(i);
            if (excludeId.equals(userid)) {
                String message = i < excludeNotices.size() ? excludeNotices.get(i) : null;
                showToast(message);
                return false;
            }
        }
        //选择执行
        boolean selected = false;
        // An item already present is removed, which is the unselect path. Ids are matched exactly
        // here, unlike the case-insensitive match in isChecked.
        for (Iterator<PickerIntents.PickerItem> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
            PickerIntents.PickerItem tempContent = iterator.next();
            if (tempContent.getId().equals(item.getId())) {
                iterator.remove();
                selected = true;
                break;
            }
        }
        if (!selected) {
            if (limitMax > 0) {
                // At the limit, replace mode drops the oldest pick to make room for the new one.
                // Otherwise the max notice is shown and nothing changes.
                if (isLimitReached()) {
                    if (!PickerIntents.isReplaceAfterLimit(getIntent())) {
                        if (!TextUtils.isEmpty(maxNumNotice)) {
                            showToast(maxNumNotice);
                        } else {
                            showToast(getString(R.string.picker_limit_max, limitMax));
                        }
                        return false;
                    } else if (selectedItems.size() > 0) { //替换上一个选择项
                        selectedItems.remove(0);
                    }
                }
            }
            //选择保存OrgModel信息
            if (item instanceof PickerIntents.OrgUserItem) {
                // Org users are saved through ContactManager when they are picked.
                ContactManager.saveOrgUser(((PickerIntents.OrgUserItem) item).getOrgUser());
            }
            selectedItems.add(item);
        }
        //选择动画执行
        if (!selected && view.length != 0) {
            animateAddToSelection(markFather, view[0], markView);
        } else {
            updateSelectionInfo();
        }
        return true;
    }

    /**
     * Builds the summary from counts of people, departments and groups, plus a bracketed total and
     * remaining count. Forced ids count as people and add one each to the total.
     */
    private void updateSelectionInfo() {
        // Unless the intent allows confirming an empty selection, confirm is enabled only while
        // selectedItems is not empty; forced ids do not count here.
        if (!PickerIntents.isConfirmEmpty(getIntent())) {
            confirmButton.setEnabled(selectedItems.size() > 0);
        }
        int deptCount = 0;
        int groupCount = 0;
        int personCount = 0;
        int totalCount = 0;
        for (PickerIntents.PickerItem item : selectedItems) {
            if (PickerIntents.isProfileItem(item)) {
                deptCount++;
            } else if (PickerIntents.isGroupItem(item)) {
                groupCount++;
            } else { //单个人员
                personCount++;
            }
            // Weights come from getCount, so one department item can add many members to the
            // total.
            totalCount += item.getCount();
        }
        personCount += forceIncludeIds.size();
        totalCount += forceIncludeIds.size();

        StringBuilder builder = new StringBuilder();
        // Each item raises one of the three counters, so a non-empty selection always gives at
        // least one part. Every part starts with a comma, so deleting index 0 drops just the
        // leading comma: 2 people and 1 department give ",P,D" and then "P,D" after the prefix.
        if (selectedItems.size() + forceIncludeIds.size() > 0) {
            if (personCount > 0) {
                builder.append(",");
                builder.append(getString(R.string.contacts_picker_person_1d, personCount));
            }
            if (deptCount > 0) {
                builder.append(",");
                builder.append(getString(R.string.contacts_picker_dept_1d, deptCount));
            }
            if (groupCount > 0) {
                builder.append(",");
                builder.append(getString(R.string.contacts_picker_group_1d, groupCount));
            }
            builder.deleteCharAt(0);
            builder.insert(0, getString(R.string.contacts_picker_info_prefix));

        } else {
            builder.append(getString(R.string.no_selection));
        }
        //是否显示部门成员信息
        boolean showDeptMemberCount = PickerIntents.isShowDeptMemberCount(getIntent());
        if (limitMax > 0 || showDeptMemberCount) {
            builder.append("(");

            if (showDeptMemberCount) {
                builder.append(getString(R.string.contacts_picker_dept_total_1d, totalCount));
            }

            if (limitMax > 0) {
                // With limitMax 10 and a total of 7, 3 are left; a total of 12 shows 0 instead of
                // a negative number.
                int leftCount = Math.max(0, limitMax - totalCount);
                if (showDeptMemberCount) {
                    builder.append(",");
                }
                builder.append(getString(R.string.contacts_picker_total_left_1d, leftCount));
            }
            builder.append(")");
        }
        selectionInfo.setText(builder.toString());
    }

    public void addBackPressInterceptor(BackPressInterceptor interceptor) {
        // Null and repeated interceptors are ignored, so each one is stored at most once.
        if (interceptor == null) {
            return;
        }
        if (!backPressInterceptors.contains(interceptor)) {
            backPressInterceptors.add(interceptor);
        }
    }

    public void removeBackPressInterceptor(BackPressInterceptor interceptor) {
        backPressInterceptors.remove(interceptor);
    }

    private List<BackPressInterceptor> backPressInterceptors = new LinkedList<BackPressInterceptor>();

    public interface BackPressInterceptor {
        boolean onBackIntercepted();
    }

    @Override
    public void onBackPressed() {
        if (showingResult) {
            showBottomBar();
            showingResult = false;
        } else {
            // Interceptors are asked newest first, and the first to return true consumes back. If
            // none does, the base handling runs.
            for (int i = backPressInterceptors.size(); i > 0; i--) {
                BackPressInterceptor interceptor = backPressInterceptors.get(i - 1);
                if (interceptor.onBackIntercepted()) {
                    //已处理返回事件
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    private String lastToast = null;
    private long lastToastTime = -1;

    private void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The same text within 500 ms is not shown again. The time is updated even when the toast
        // is held back, so fast repeated taps keep it quiet.
        if (!text.equals(lastToast) || (now - lastToastTime) > 500) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
        lastToast = text;
        lastToastTime = now;
    }

    /*起终点的图片以及移动过程中的图片*/
    private RelativeLayout markFather;
    private View markView;

    /**
     * Without a mark, a parent or a source view, it just refreshes the summary. Otherwise a
     * snapshot of the view moves from the view to the mark inside markFather.
     */
    public void animateAddToSelection(RelativeLayout markFather, View v, View mark) {
        int[] startLocation = new int[2];
        int[] finLocation = new int[2];
        int[] finlocation = new int[2];
        if (mark == null || markFather == null || v == null) {
            updateSelectionInfo();
            return;
        }
        //获取起点
        v.getLocationInWindow(startLocation);//控件在窗口的坐标
        // Window positions are turned into positions inside markFather by subtracting its own
        // position: startLocation is the view, finLocation is the parent and finlocation is the
        // mark target.
        markFather.getLocationInWindow(finLocation);
        mark.getLocationInWindow(finlocation);
        //定义移动的组件
        final MoveImageView mMark = new MoveImageView(this);
        //绘制要移动的图片到内置的mMark组件上
        mMark.setImageBitmap(captureView(v));
        mMark.setX(startLocation[0] - finLocation[0]);
        mMark.setY(startLocation[1] - finLocation[1]);
        markFather.addView(mMark);
        //定义属性动画，确定移动的轨迹
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(mMark, "mPointF", new BezierEvaluator(
                        //这里确定曲线的顶控点
                        new PointF((float) (finlocation[0] - finLocation[0]) + 20, startLocation[1] - finLocation[1] - 150)),
                //起点
                new PointF(startLocation[0] - finLocation[0], startLocation[1] - finLocation[1]),
                //终点
                new PointF(finlocation[0] - finLocation[0], finlocation[1] - finLocation[1]));
        objectAnimator.setDuration(500);//移动时间
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The snapshot view is removed when the animation ends. A cancel does not remove
                // it here.
                View target = (View) ((ObjectAnimator) animation).getTarget();
                markFather.removeView(target);
                //点击框动画
                Animation animation2 = AnimationUtils.loadAnimation(ACT_ContactsPicker.this, R.anim.scale_reverse);
                selectionInfo.startAnimation(animation2);
                updateSelectionInfo();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    //定义要移动的组件
    @Keep
    class MoveImageView extends AppCompatImageView {
        public MoveImageView(Context context) {
            super(context);
        }

        @Keep
        public void setMPointF(PointF pointF) {
            this.setX(pointF.x);
            this.setY(pointF.y);
        }
    }

    //定义到顶点的参数估值器
    public class BezierEvaluator implements TypeEvaluator {

        /**
         * One PointF is reused and returned for every frame, so callers must read it before the
         * next evaluate call.
         */
        PointF result = new PointF();

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        private PointF controlPoint;

        public BezierEvaluator(PointF control) {
            controlPoint = control;
        }

        public PointF interpolate(float fraction, PointF start, PointF end) {
            return computeBezier(start, end, controlPoint, fraction);
        }

        private PointF computeBezier(PointF start, PointF end, PointF cp, float time) {
            // This is the quadratic Bezier formula. At time 0.5 the weights are 0.25, 0.5 and
            // 0.25, so start x 0, control x 100 and end x 200 give 100.
            result.x = (1 - time) * (1 - time) * start.x + 2 * time * (1 - time) * cp.x + time * time * end.x;
            result.y = (1 - time) * (1 - time) * start.y + 2 * time * (1 - time) * cp.y + time * time * end.y;
            return result;
        }
    }

    /**
     * @param v 需要截取的View
     */
    public static Bitmap captureView(View v) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out. The background is drawn first and the view on top of it.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        Drawable d = v.getBackground();
        if (d != null) d.draw(c);
        else c.drawColor(0);
        v.draw(c);
        return b;
    }
}
