/*
 * Builds the public number center page: an ad banner and three horizontal carousels for latest,
 * recommended and hottest public numbers. The fragment does not load the lists itself. The host
 * calls updateLatest, updateRecommend and updateHottest, each of which copies the data into its
 * adapter and hides its section when empty; these calls need onViewCreated to have run, because
 * that is where the adapters and layouts are created. The banner is drawn once the activity exists
 * and is redrawn on AdList events, which are received only between onResume and onPause. Each more
 * button opens ACT_PublicNumberList with its carousel's current items.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FRA_PublicNumberCenter extends Fragment implements View.OnClickListener {

    protected RecyclerView latestRecycler;
    protected RecyclerView recommendRecycler;
    protected RecyclerView hottestRecycler;

    protected View latestLayout;
    protected View recommendLayout;
    protected View hottestLayout;

    protected FRA_PublicNumberCenter.RecyclerViewAdapter latestAdapter;
    protected FRA_PublicNumberCenter.RecyclerViewAdapter recommendAdapter;
    protected FRA_PublicNumberCenter.RecyclerViewAdapter hottestAdapter;

    protected View moreLatest;
    protected View moreRecommend;
    protected View moreHottest;
    protected ConvenientBanner banner;

    /**
     * Set only when the host is ACT_PublicNumberCenter; otherwise it stays null, and the more
     * buttons log the click but open nothing.
     */
    private ACT_PublicNumberCenter activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pn_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        latestLayout = view.findViewById(R.id.latest_layout);
        recommendLayout = view.findViewById(R.id.recommend_layout);
        hottestLayout = view.findViewById(R.id.hottest_layout);
        latestRecycler = (RecyclerView) view.findViewById(R.id.latest_recycler_view);
        recommendRecycler = (RecyclerView) view.findViewById(R.id.recommend_recycler_view);
        hottestRecycler = (RecyclerView) view.findViewById(R.id.hottest_recycler_view);
        moreLatest = view.findViewById(R.id.more_latest);
        moreHottest = view.findViewById(R.id.more_hottest);
        moreRecommend = view.findViewById(R.id.more_recommend);
        banner = (ConvenientBanner) view.findViewById(R.id.layout_slider);

        // One spacing value serves all three carousels, so their gaps match.
        int spacing = getResources().getDimensionPixelSize(R.dimen.common_padding_double);
        latestRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        latestRecycler.addItemDecoration(new FRA_PublicNumberCenter.SpacingDecoration(spacing));
        latestRecycler.setAdapter(latestAdapter = new FRA_PublicNumberCenter.RecyclerViewAdapter(getActivity()));

        recommendRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendRecycler.addItemDecoration(new FRA_PublicNumberCenter.SpacingDecoration(spacing));
        recommendRecycler.setAdapter(recommendAdapter = new FRA_PublicNumberCenter.RecyclerViewAdapter(getActivity()));

        hottestRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        hottestRecycler.addItemDecoration(new FRA_PublicNumberCenter.SpacingDecoration(spacing));
        hottestRecycler.setAdapter(hottestAdapter = new FRA_PublicNumberCenter.RecyclerViewAdapter(getActivity()));
        moreHottest.setOnClickListener(this);
        moreLatest.setOnClickListener(this);
        moreRecommend.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows whatever ads LightAppHelper currently holds; showAdListData redraws the banner
        // when an AdList event arrives.
        LightAppHelper.getInstance().showBanner(
                banner, "服务号-广告", "点击服务号广告");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ACT_PublicNumberCenter) {
            activity = (ACT_PublicNumberCenter) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits AdList delivery to the time
        // the fragment is resumed.
        EventBus.getDefault().register(this);
        LightAppHelper.getInstance().refreshAdList(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "AdList", mode = ThreadMode.MAIN)
    public void showAdListData(String eventData) {
        LightAppHelper.getInstance().showBanner(banner, "服务号-广告", "点击服务号广告");
    }

    private static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets spacing on its right, and only the first also gets it on its left,
            // so the ends and the gaps match. With 32 px spacing and three items the row reads 32,
            // A, 32, B, 32, C, 32.
            outRect.right = spacing;

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = spacing;
            }
        }
    }


    private static class RecyclerViewAdapter extends RecyclerView.Adapter<FRA_PublicNumberCenter.RecyclerViewAdapter.PublicNumberViewHolder> {
        /**
         * Filled only by the fragment's update methods, which also pass this same list to
         * ACT_PublicNumberList.
         */
        private List<PublicNumberBean> items = new ArrayList<PublicNumberBean>();
        private LayoutInflater inflater;

        public RecyclerViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public FRA_PublicNumberCenter.RecyclerViewAdapter.PublicNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FRA_PublicNumberCenter.RecyclerViewAdapter.PublicNumberViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public FRA_PublicNumberCenter.RecyclerViewAdapter.PublicNumberViewHolder createHolder(ViewGroup parent, int type) {
            return new FRA_PublicNumberCenter.RecyclerViewAdapter.PublicNumberViewHolder(inflater.inflate(R.layout.item_pn_center, parent, false));
        }

        public void bindHolder(FRA_PublicNumberCenter.RecyclerViewAdapter.PublicNumberViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class PublicNumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView title;
            private PublicNumberBean bean;

            public PublicNumberViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.text);
            }

            /**
             * The click listener is set and the bean stored on every bind, so a recycled holder
             * opens the bean it currently shows.
             */
            public void bind(PublicNumberBean bean) {
                ImageFillUtils.fillUrlWithName(icon.getContext(), icon, bean.getPicUrl(), bean.getPublicNumName());
                title.setText(bean.getPublicNumName());
                itemView.setOnClickListener(this);
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                // bean is null only until the first bind.
                if (bean != null) {
                    ACT_PublicNumberInfo.start(v.getContext(), bean);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == moreHottest) {
            LifecycleTracker.reportEvent("点击最热更多", "");
            if (activity != null) {
                // Passes the carousel's own items list, a title and a ListType that tells the list
                // screen which kind it shows.
                ACT_PublicNumberList.launch(getActivity(), getString(R.string.pn_hottest), hottestAdapter.items, ACT_PublicNumberList.ListType.HOTTEST);
            }
        } else if (v == moreLatest) {
            LifecycleTracker.reportEvent("点击最新更多", "");
            if (activity != null) {
                ACT_PublicNumberList.launch(getActivity(), getString(R.string.pn_latest), latestAdapter.items, ACT_PublicNumberList.ListType.LATEST);
            }
        } else if (v == moreRecommend) {
            LifecycleTracker.reportEvent("点击推荐更多", "");
            if (activity != null) {
                ACT_PublicNumberList.launch(getActivity(), getString(R.string.pn_recommend), recommendAdapter.items, ACT_PublicNumberList.ListType.RECOMMEND);
            }
        }
    }

    public void updateHottest(List<PublicNumberBean> data) {
        // A null list is treated as empty, so the old items are cleared and the section is hidden.
        if (data == null) {
            data = Collections.emptyList();
        }

        // Clearing and then adding copies the items into the adapter's list, so later adds or
        // removals on the caller's list do not reach the carousel until the next update.
        hottestAdapter.items.clear();
        hottestAdapter.items.addAll(data);
        hottestAdapter.notifyDataSetChanged();
        // Visibility follows the new data, so a non-empty update shows a previously hidden section
        // again.
        hottestLayout.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Same steps as updateHottest, for the latest carousel and its section.
     */
    public void updateLatest(List<PublicNumberBean> data) {
        if (data == null) {
            data = Collections.emptyList();
        }

        latestAdapter.items.clear();
        latestAdapter.items.addAll(data);
        latestAdapter.notifyDataSetChanged();
        latestLayout.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Same steps as updateHottest, for the recommended carousel and its section.
     */
    public void updateRecommend(List<PublicNumberBean> data) {
        if (data == null) {
            data = Collections.emptyList();
        }

        recommendAdapter.items.clear();
        recommendAdapter.items.addAll(data);
        recommendAdapter.notifyDataSetChanged();
        recommendLayout.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
