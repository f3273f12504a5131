/*
 * First MFA screen. It lists the methods allowed by the login result, lets the user pick one, and
 * starts an external verification through VerifyApi.verify. The outcome comes back as a broadcast,
 * caught by a receiver registered on the host context from onActivityCreated until onDestroy. A
 * "success" code closes the page, completes the static login callback and clears it; any other
 * code shows the message that came with it. The adapter reads the outer strategyMethods field on
 * each call and tracks the choice in selectedIndex. A row is checked when its position equals that
 * index, so rebinding and tapping stay consistent.
 */
package com.drabera.sdk.verify.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabera.sdk.R;
import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.ui.BaseFragment;
import com.drabera.sdk.user.bean.UserResultBean;
import com.drabera.sdk.verify.VerifyApi;
import com.drabera.sdk.verify.bean.AppVerifyStrategyMethod;
import com.drabera.sdk.verify.bean.MfaMethod;
import com.drabera.sdk.verify.bean.StrongVerifyItemDto;
import com.drabera.sdk.verify.params.SsoVerifyParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SSO验证界面，选择验证方式并接收验证结果
 */
public final class SsoVerifyFragment extends BaseFragment {

    private RecyclerView methodRecycler;
    private Button verifyButton;

    private UserResultBean userResult;
    private List<AppVerifyStrategyMethod> strategyMethods;

    private MethodAdapter methodAdapter;
    private AppVerifyStrategyMethod selectedMethod;//选中的验证方式
    //接收SSO验证结果的BroadcastReceiver对象
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter already limits delivery to this action; the check repeats it before
            // the extras are read.
            if (intent.getAction().equals("com.jingantech.sdk.sso.verify.result")) {
                //从intent中取出验证结果信息
                Bundle bundle = intent.getExtras();
                String code = bundle.getString("code");
                String message = bundle.getString("message");
                //如果从bundle中拿到的字符串与success一致，则验证成功，否则失败
                switch (code) {
                    case "success":
                        // Closes the page, reports success with the stored login result, then
                        // clears the slot so a later back press can't also cancel.
                        finishPage();
                        Constants.loginCallback.onSuccess(userResult);
                        Constants.loginCallback = null;
                        break;
                    default:
                        showMessage(message);
                        break;
                }
            }
        }
    };

    /**
     * 设定fragment界面
     *
     * @return fragment_sso fragment界面
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.loginsdk_fragment_sso;
    }

    /**
     * 初始化RecyclerView、读取数据、绑定验证点击和注册接收器
     *
     * @param savedInstanceState 原接口信息的bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRecycler must run first because it finds verifyButton, which bindVerifyClick uses.
        // readArguments fills the list that the adapter reads on each call.
        initRecycler();
        readArguments();
        bindVerifyClick();
        registerReceiver();
    }

    /**
     * 重写fragment的结束方法
     */
    @Override
    public void onDestroy() {
        //取消注册广播接收器
        if (resultReceiver != null) {
            // Unregisters on the same mContext that registerReceiver used, pairing with the
            // registration made in onActivityCreated.
            mContext.unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jingantech.sdk.sso.verify.result");
        mContext.registerReceiver(resultReceiver, filter);
    }


    /**
     * 读取验证信息
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //从bundle中读取登录结果与可用的验证方式
            userResult = (UserResultBean) bundle.getSerializable("UserResultBean");
            // A null list from the login result is replaced by an empty one, so getItemCount
            // returns 0.
            strategyMethods = userResult.getStrategyMethodList();
            if (strategyMethods == null) {
                strategyMethods = new ArrayList<>();
            }
        }
    }

    /**
     * 绑定验证点击的函数，设置点击的函数部分
     */
    private void bindVerifyClick() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVerify();
            }
        });
    }

    /**
     * 开始验证
     */
    private void startVerify() {
        //检查通过后，取出选中的验证方式，组装SSO验证参数并调用验证
        if (checkEnabled("MFA")) {
            // selectedIndex starts at 0, so if the user never taps a row the first listed method
            // is used.
            selectedMethod = methodAdapter.getSelectedMethod();

            // The method's string form is sent as mfaMethod; the user name comes from the login
            // result's user info.
            String methodName = selectedMethod.getMethod().toString();
            SsoVerifyParam param = new SsoVerifyParam();
            param.setMfaMethod(methodName);
            param.setUsername(userResult.getUserInfo().getUserName());

            // Starts the external verification; the outcome arrives later through resultReceiver.
            VerifyApi.getInstance().verify(param);
        }
    }

    /**
     * 加载方式列表到recyclerview
     */
    private void initRecycler() {
        methodRecycler = (RecyclerView) mRootView.findViewById(R.id.loginsdk_recycle_verify_sso);
        verifyButton = (Button) mRootView.findViewById(R.id.loginsdk_btn_sso_verify);

        //设置线性布局管理器与适配器
        methodRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        methodAdapter = new MethodAdapter();
        methodRecycler.setAdapter(methodAdapter);

        //添加列表项之间的分隔线
        DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider drawable with the SDK's own shape.
        divider.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.loginsdk_common_shape_divider));
        methodRecycler.addItemDecoration(divider);
    }

    /**
     * 创建fragment实例
     *
     * @param result 登录结果
     * @return SsoVerifyFragment对象
     */
    public static SsoVerifyFragment newInstance(UserResultBean result) {
        SsoVerifyFragment fragment = new SsoVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("UserResultBean", result);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 验证方式列表的适配器
     */
    class MethodAdapter extends RecyclerView.Adapter<MethodAdapter.MethodViewHolder> {

        /**
         * Holds the icon and label for four MfaMethod values. A method without an entry is skipped
         * in bindHolder, so its row shows whatever the inflated layout or a reused holder last
         * held.
         */
        private Map<MfaMethod, StrongVerifyItemDto> itemMap = new HashMap<>();
        /**
         * Each distinct holder that binds a known method is kept here so that refreshSelection can
         * update every live row.
         */
        private List<MethodViewHolder> holders = new ArrayList<>();

        /**
         * Index into strategyMethods; 0 preselects the first method.
         */
        private int selectedIndex = 0;

        /**
         * 创建多种方法对应的界面与图标
         */
        public MethodAdapter() {
            // The map is an instance field initialized before this body runs, so it is always
            // empty here and is filled once per adapter.
            if (itemMap.isEmpty()) {
                //放入各验证方式对应的图标和文字
                itemMap.put(MfaMethod.FINGERPRINT, new StrongVerifyItemDto(MfaMethod.FINGERPRINT, R.drawable.loginsdk_verify_icon_item_finger, R.string.loginsdk_label_biological_finger));
                itemMap.put(MfaMethod.VOICE, new StrongVerifyItemDto(MfaMethod.VOICE, R.drawable.loginsdk_verify_icon_item_voice, R.string.loginsdk_label_biological_voice));
                itemMap.put(MfaMethod.FACE, new StrongVerifyItemDto(MfaMethod.FACE, R.drawable.loginsdk_verify_icon_item_face, R.string.loginsdk_label_biological_face));
                itemMap.put(MfaMethod.NATIVEPASS, new StrongVerifyItemDto(MfaMethod.NATIVEPASS, R.drawable.loginsdk_verify_icon_item_password, R.string.loginsdk_label_password_verify));
            }
        }

        @Override
        public int getItemCount() {
            // Reads the outer field at call time, so the count reflects the list that
            // readArguments set.
            return strategyMethods.size();
        }

        //执行创建方法
        @Override
        public MethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MethodViewHolder createHolder(ViewGroup parent, int viewType) {
            //加载item布局，宽度填满父容器，高度自适应，然后放入ViewHolder
            View view = View.inflate(mContext, R.layout.loginsdk_recycle_item_sso, null);
            // View.inflate with a null parent leaves the item without layout params, so full width
            // and content height are set explicitly.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            return new MethodViewHolder(view);
        }

        //绑定视图
        @Override
        public void onBindViewHolder(MethodViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(final MethodViewHolder holder, final int position) {
            //根据验证方式绑定图标与文字，记录holder，点击时更新选中项
            AppVerifyStrategyMethod method = strategyMethods.get(position);
            // Null entries in the list are skipped and their rows stay unbound.
            if (method != null) {
                MfaMethod mfaMethod = method.getMethod();
                StrongVerifyItemDto itemDto = itemMap.get(mfaMethod);
                if (itemDto != null) {
                    holder.bindItem(itemDto, position);
                    // This runs after bindItem's position-0 default and overrides it. Example:
                    // with selectedIndex 2, rebinding row 0 first checks it, then this call
                    // unchecks it.
                    holder.setChecked(position == selectedIndex);
                    // The contains check keeps a holder that is rebound to another position from
                    // being listed twice.
                    if (!holders.contains(holder)) {
                        holders.add(holder);
                    }
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position captured at bind time becomes the selection, and every
                            // tracked row is then redrawn.
                            selectedIndex = position;
                            refreshSelection();
                        }
                    });
                }
            }
        }

        //刷新选中状态
        public void refreshSelection() {
            if (!holders.isEmpty()) {
                for (int i = 0; i < holders.size(); i++) {
                    // getAdapterPosition gives each holder's current position, so a recycled
                    // holder is compared by the row it now shows rather than the one it showed
                    // when first bound.
                    holders.get(i).setChecked(holders.get(i).getAdapterPosition() == selectedIndex);
                }
            }
        }

        //返回选中的验证方式
        public AppVerifyStrategyMethod getSelectedMethod() {
            // Returns the entry at selectedIndex in the list that readArguments set.
            return strategyMethods.get(selectedIndex);
        }

        /**
         * 验证方式列表项的ViewHolder
         */
        class MethodViewHolder extends RecyclerView.ViewHolder {

            LinearLayout container;
            ImageView icon;
            TextView title;
            ImageView indicator;

            //初始化viewholder
            public MethodViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.loginsdk_ll_reason_container);
                icon = (ImageView) itemView.findViewById(R.id.loginsdk_iv_icon);
                title = (TextView) itemView.findViewById(R.id.loginsdk_tv_title_item);
                indicator = (ImageView) itemView.findViewById(R.id.loginsdk_iv_indicator_item);
            }

            //绑定图标与标题，第一项默认选中
            public void bindItem(StrongVerifyItemDto item, int position) {
                icon.setImageResource(item.getIcon());
                title.setText(item.getLabelId());

                // Checking row 0 is only a default; bindHolder immediately overrides it from
                // selectedIndex.
                if (position == 0) {
                    setChecked(true);
                } else {
                    setChecked(false);
                }
            }

            //根据是否选中设置指示图标
            public void setChecked(boolean checked) {
                if (checked) {
                    indicator.setImageResource(R.drawable.loginsdk_common_icon_choice_selected);
                } else {
                    indicator.setImageResource(R.drawable.loginsdk_common_icon_choice_normal);
                }
            }
        }
    }
}
