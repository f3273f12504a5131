/*
 * Shows a list of public-number entries in a fragment, with an optional letter sidebar for jumping
 * to a section and pull-up paging. The hosting activity supplies data through setData and
 * appendData and, when it implements ListCallback, receives item taps and load-more requests. The
 * adapter is created only in onActivityCreated, so both data methods depend on the view and
 * activity already being set up. The nested adapter groups rows under a header: either a VIP
 * header or the first letter of the name.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.util.PinyinIndexUtil;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 公众号列表
 */
public class FRA_PublicNumberList extends Fragment implements AdapterView.OnItemClickListener {
    private static final String ARG_Show_SideBar = "ARG_Show_SideBar";
    private static final String ARG_Sort_Role = "ARG_Sort_Role";


    private ListView listView;
    private NumberListAdapter adapter;
    private SideBar sideBar;
    private MaterialRefreshLayout refreshLayout;

    private ListCallback listener;

    private boolean showSideBar = false;
    private boolean sortByRole = true;
    private boolean loadDisabled = false;

    private int pageCount = 1;

    /**
     * Passes false for sortByRole, so grouping uses only name letters.
     */
    public static FRA_PublicNumberList newInstance(boolean showSideBar) {
        return newInstance(showSideBar, false);
    }
    public static FRA_PublicNumberList newInstance(boolean showSideBar, boolean sortByRole) {
        FRA_PublicNumberList fragment = new FRA_PublicNumberList();
        Bundle args = new Bundle();
        args.putBoolean(ARG_Show_SideBar, showSideBar);
        args.putBoolean(ARG_Sort_Role, sortByRole);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Can be called before the view exists; the flag is kept and applied in onViewCreated, where
     * it overrides the mode chosen from the listener.
     */
    void setLoadDisabled(boolean disabled){
        loadDisabled = disabled;
        if (refreshLayout != null){
            if (loadDisabled) {
                refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
            }else{
                refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a ListCallback host, listener stays null, so taps are ignored and load-more
        // stays disabled.
        if (getActivity() instanceof ListCallback) {
            listener = (ListCallback) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Overwrites the field defaults; the field defaults only apply when the fragment is
            // built without arguments.
            showSideBar = bundle.getBoolean(ARG_Show_SideBar);
            sortByRole = bundle.getBoolean(ARG_Sort_Role);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pn_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.empty));

        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        TextView dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setVisibility(showSideBar ? View.VISIBLE : View.GONE);

        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setLoadNoFull(true);
        //默认不加载
        if (listener != null) {
            refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
        } else {
            refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
        }

        // Must come after the listener-based mode above so that a disabled flag set earlier wins.
        if(loadDisabled){
            refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
        }

        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh has no action and is closed at once.
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if(listener != null) {
                    // Passes the current row count (including any footer row) as the first
                    // argument and 10 as the second; the spinner is closed later by setData or
                    // appendData.
                    listener.loadMore(adapter.getCount(), 10);
                }else{
                    materialRefreshLayout.finishRefreshLoadMore();
                }
            }
        });

        listView.getEmptyView().setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new NumberListAdapter(getContext(), R.layout.item_sort_listview, showSideBar, sortByRole);
        listView.setAdapter(adapter);
        // setAdapter lets ListView show the empty view for the still-empty adapter, so it is
        // hidden again until data changes the adapter.
        listView.getEmptyView().setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        if (showSideBar) {
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String letter) {
                    //该字母首次出现的位置
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // getItemAtPosition goes through the adapter, so a footer row would yield null, but
            // isEnabled keeps footer rows from being clicked.
            PublicNumberBean bean = (PublicNumberBean) parent.getItemAtPosition(position);
            listener.onItemSelected(bean);
        }

    }

    /**
     * 设置数据源,调用该方法会重新加载整个列表,分页时请调用appendData
     * @param list
     */
    public void setData(List<PublicNumberBean> list){
        // Closes any load-more spinner so a full reload also ends a pending page request.
        if(refreshLayout != null) {
            refreshLayout.finishRefreshLoadMore();
        }
        if(list == null){
            list = Collections.emptyList();
        }
        adapter.replaceAll(list);
        // Rounds up to whole pages of 10: 25 items give (25+9)/10 = 3, an empty list gives 0.
        pageCount = (list.size() + 9) / 10;
    }

    /**
     * Needs the view and adapter to exist, since refreshLayout and adapter are used without null
     * checks; a null list only stops the spinner.
     */
    public void appendData(List<PublicNumberBean> list){
        refreshLayout.finishRefreshLoadMore();
        if(list == null){
            return;
        }
        // IDs are collected once before the loop, so an incoming bean is skipped only if its ID is
        // already shown; two beans with the same new ID in one call are both added.
        List<String> ids = new ArrayList<>();
        for (PublicNumberBean bean : adapter.getItems()) {
            ids.add(bean.getPublicNumID());
        }
        for (PublicNumberBean bean : list) {
            if(!ids.contains(bean.getPublicNumID())){
                // Each add calls notifyDataSetChanged, so the list redraws once per new item.
                adapter.add(bean);
            }
        }
        listView.setVisibility(View.VISIBLE);
        // Counts pages from the whole incoming list, including beans skipped as duplicates: 12
        // incoming beans add (12+9)/10 = 2.
        pageCount += (list.size() + 9) / 10;
    }

    /**
     * Implemented by the host activity; onAttach picks it up only from there.
     */
    public interface ListCallback{
        void onItemSelected(PublicNumberBean item);

        void loadMore(int pageIndex, int pageSize);
    }

    /**
     * 公众号列表适配器
     */
    private static class NumberListAdapter extends SimpleListAdapter<PublicNumberBean> {

        /**
         * Field initializers below run before this body, so the constructor arguments replace the
         * initial values.
         */
        public NumberListAdapter(Context context, int resource,boolean showCatalog,boolean sortByRole) {
            super(context, resource);
            this.showCatalog = showCatalog;
            this.sortByRole = sortByRole;
        }
        private boolean showCatalog = true;
        private boolean sortByRole = false;

        private boolean isShowCatalog(){
            return showCatalog;
        }
        @Override
        protected void bindItem(ViewHolder holder, PublicNumberBean bean) {
            if(isShowCatalog()){
                // Header is shown when this row's key differs from the previous row's; e.g. keys
                // 1,1,'A','B' give a VIP header on row 0, a divider on row 1, and headers 'A' and
                // 'B' on rows 2 and 3.
                int catalog = catalogKeyOf(bean);
                // The first row has no predecessor, so -1 forces a header there.
                int prevKey = holder.getPosition() > 0 ? catalogKeyOf(getItem(holder.getPosition() - 1)) : -1;
                if(catalog != prevKey){
                    holder.setVisible(R.id.text_catalog,true);
                    holder.setVisible(R.id.layout_line, false);
                    if (catalog == 1) {
                        holder.setText(R.id.text_catalog, context.getString(R.string.pn_vip));
                    } else {
                        // Casts the int key back to a char to display the letter.
                        holder.setText(R.id.text_catalog, Character.toString((char) catalog));
                    }
                }else{
                    holder.setVisible(R.id.text_catalog, false);
                    holder.setVisible(R.id.layout_line, true);
                }
            }else{
                holder.setVisible(R.id.text_catalog, false);
                // Without sections, every row but the first gets a divider.
                holder.setVisible(R.id.layout_line, holder.getPosition() > 0);
            }
            holder.setText(R.id.text_contact_name, bean.getPublicNumName());
            //不填充副标题信息
            holder.setVisible(R.id.text_contact_dis,false);

            ImageView imageView = holder.findView(R.id.image_contact_head);
            ImageFillUtils.fillUrlWithName(context,imageView, bean.getPicUrl(), bean.getPublicNumName());
        }

        /**
         * 根据首字母获取位置
         * @param section 首字母
         * @return 该首字母开始的位置
         */
        public int getPositionForSection(int section) {
            // Linear scan returning the first matching row, which relies on rows with the same key
            // being adjacent; -1 when none match.
            final int size = items.size();
            for (int i = 0; i < size; i++) {
                if (section == catalogKeyOf(getItem(i))) {
                    return i;
                }
            }
            return -1;
        }

        private int catalogKeyOf(PublicNumberBean bean){
            // With role sorting on, any bean whose VNoState is not "0" (including null) falls into
            // key 1, the VIP section; otherwise the key comes from the name's first letter.
            return sortByRole && !TextUtils.equals(bean.getVNoState(),"0") ? 1 : PinyinIndexUtil.getFirstLetter(bean.getPublicNumName());
        }

        public List<PublicNumberBean> getItems(){
            // Returns the adapter's live list, so changes to it bypass notifyDataSetChanged.
            return items;
        }
    }
}
