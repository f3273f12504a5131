/*
 * Shows chat menu items as pages of rows×columns grid cells in a ViewPager, with one indicator
 * image per page, and reports taps as an index into the whole item list. rebuildPages splits the
 * list into pages and builds the indicators, then setupPager wires the pager. With more than one
 * page the pager reports a huge count and maps each position back to a page by modulo, so swiping
 * wraps around. A one-item default menu is loaded at construction; setContentMenu replaces it and
 * rebuilds everything.
 */
package com.evdalix.ekinglink.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.ChatMenuItem;

import java.util.ArrayList;

/**
 * 自定义聊天菜单栏
 */
public class ChatMenuBar extends LinearLayout {

    /**
     * Receives the absolute item index; while null, taps are ignored.
     */
    private PagerBarItemClickListener itemClickListener;
    //每一页的网格
    private GridView[] pageGrids = null;
    private ViewPager viewPager;
    /**
     * One per page; drawable level 2 marks the current page and level 1 the others.
     */
    private ImageView[] pageIndicators;

    //默认一页1行3列
    private int rows = 1;
    private int columns = 3;
    /**
     * rows * columns, recomputed on every rebuild.
     */
    int pageSize;
    /**
     * True with more than one page; it switches the pager adapter to wrap-around mode and enables
     * indicator updates.
     */
    private boolean multiPage;
    private Context context;

    private ArrayList<ChatMenuItem> menuItems;


    public ChatMenuBar(Context context) {
        this(context, null);
    }

    public ChatMenuBar(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 条目点击监听
     * @param itemClickListener 监听器
     */
    public void setPagerBarItemClickListener(PagerBarItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 初始化
     */
    private void init(){
        // The default list must exist before rebuildPages reads its size.
        loadDefaultMenu();
        rebuildPages();
    }

    private void loadDefaultMenu() {
        ChatMenuItem pictureItem = new ChatMenuItem(R.drawable.ic_chat_photo,
                context.getString(R.string.chat_menu_pic),
                ChatMenuItem.CHAT_MENU_IMAGE);
        menuItems = new ArrayList<>();
        menuItems.add(pictureItem);
    }

    /**
     * Replaces the item list and rebuilds the pages with the current grid shape.
     */
    public void setContentMenu(ArrayList<ChatMenuItem> menus) {
        menuItems = menus;
        rebuildPages();
    }

    public void setContentMenu(ArrayList<ChatMenuItem> menus, int gridrows, int gridcolumns) {
        menuItems = menus;
        rows = gridrows;
        columns = gridcolumns;
        rebuildPages();
    }

    private void rebuildPages() {
        // The first call inflates the pager layout into this view; later calls, once viewPager is
        // set, look views up in this instead of inflating again.
        View view = viewPager == null ? LayoutInflater.from(context).inflate(R.layout.view_pager_bar, this, true) : this;

        LinearLayout layoutSelect = (LinearLayout) view.findViewById(R.id.layout_viewpager_num);
        // Clears the old indicators so a rebuild does not append to them.
        layoutSelect.removeAllViews();

        int sum = menuItems.size();
        pageSize = rows * columns;
        //一共多少页
        int numPage = sum / pageSize;
        // Rounds the page count up: 7 items in a 1x3 grid give 7/3 = 2 full pages plus one partial
        // page, so 3 pages.
        if (sum % pageSize > 0) {
            numPage++;
        }
        pageGrids = new GridView[numPage];
        pageIndicators = new ImageView[numPage];

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < numPage; i++) {
            pageGrids[i] = (GridView) inflater.inflate(R.layout.grid_pager, null);
            pageGrids[i].setNumColumns(columns);

            int pagerStart = i * pageSize;
            int pagerEnd = pagerStart + pageSize;

            ArrayList<ChatMenuItem> pageMenus = new ArrayList<>();
            // The last page may hold fewer than pageSize items.
            for (int j = pagerStart; j < menuItems.size() && j < pagerEnd; j++) {
                pageMenus.add(menuItems.get(j));
            }

            MenuAdapter adapter = new MenuAdapter(context, pageMenus);
            pageGrids[i].setAdapter(adapter);
            pageGrids[i].setOnItemClickListener(new PageItemClickListener(i));

            pageIndicators[i] = (ImageView) inflater.inflate(R.layout.view_pagerbar_select, null);
            pageIndicators[i].setVisibility(VISIBLE);
            layoutSelect.addView(pageIndicators[i]);
        }
        //如果只有一页，隐藏页数导航
        if (numPage <= 1) {
            layoutSelect.setVisibility(GONE);
        } else {
            layoutSelect.setVisibility(VISIBLE);
        }
        setupPager(view);
    }

    /**
     * Builds page i's grid the same way rebuildPages does, with its own adapter and listener. The
     * pager calls it for each instantiated position, so every shown page is a new view, and
     * pageGrids serves mainly for its length.
     */
    private GridView createPageGrid(int i) {
        GridView pageView = (GridView) LayoutInflater.from(context).inflate(R.layout.grid_pager, null);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pageView.setNumColumns(columns);

        int start = pageSize * i;
        int end = start + pageSize;

        ArrayList<ChatMenuItem> pageMenus = new ArrayList<>();
        for (int j = start; j < menuItems.size() && j < end; j++) {
            pageMenus.add(menuItems.get(j));
        }

        MenuAdapter adapter = new MenuAdapter(context, pageMenus);
        pageView.setAdapter(adapter);
        pageView.setOnItemClickListener(new PageItemClickListener(i));

        return pageView;
    }

    private void setupPager(View parent) {
        multiPage = pageGrids.length > 1;
        viewPager = (ViewPager) parent.findViewById(R.id.pagerbar);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Integer.MAX_VALUE positions let the user keep swiping in either direction from
                // the start point.
                return multiPage ? 1 * Integer.MAX_VALUE : 1; //total page number
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                int pageInx = position;
                if (multiPage) {
                    // Maps the virtual position to a real page, e.g. position 301 with 3 pages
                    // shows page 2.
                    pageInx = position % pageGrids.length;
                }

                GridView pageView = createPageGrid(pageInx);
                try {
                    // The container is this ViewPager; any failure while adding is only printed.
                    viewPager.addView(pageView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // Starts 100 rounds in; pageGrids.length * 100 is a multiple of the page count, so page 0
        // is shown and there is room to swipe left.
        int itemCount = 100;

        if (multiPage) {
            viewPager.setCurrentItem(pageGrids.length * itemCount);
            pageIndicators[(pageGrids.length * itemCount) % pageGrids.length].getDrawable().setLevel(2);
        } else {
            viewPager.setCurrentItem(0);
            // A single page still has its only indicator marked current, though the indicator row
            // is hidden.
            pageIndicators[0].getDrawable().setLevel(2);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the page selected above, so the first change resets the right
            // indicator.
            int curpage = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // With one page, no indicator needs to move.
                if (!multiPage) {
                    return;
                }
                index = index % pageGrids.length;
                pageIndicators[curpage].getDrawable().setLevel(1);
                pageIndicators[index].getDrawable().setLevel(2);

                curpage = index;
            }
        });
    }


    private class MenuAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<ChatMenuItem> items;

        public MenuAdapter(Context context, ArrayList<ChatMenuItem> menuItems) {
            this.context = context;
            items = menuItems;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid.
            return items == null ? 0 : items.size();
        }

        public ChatMenuItem getMenuItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            return items == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items == null) return null;
            ViewHolder holder = null;
            // Views are inflated once and their children cached in a ViewHolder tag, so recycled
            // views skip findViewById.
            if (convertView == null) {
                //获取菜单条目视图
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_function, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image_chat_menu);
                holder.label = (TextView) convertView.findViewById(R.id.text_chat_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatMenuItem menuItem = items.get(position);
            // The value from getIconResId is used as a drawable resource id.
            holder.icon.setBackgroundResource(menuItem.getIconResId());
            holder.label.setText(menuItem.getTitle());
            return convertView;
        }

        //定义统一视图管理类
        class ViewHolder {
            //菜单图标
            private ImageView icon;
            //菜单文字
            private TextView label;
        }
    }

    //点击选项，只是得到点击的位置，这个由activity处理，传送消息外界去做
    private class PageItemClickListener implements AdapterView.OnItemClickListener {

        int page;

        public PageItemClickListener(int page) {
            this.page = page;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Turns page and cell into a list index using the current grid shape, e.g. a 1x3 grid,
            // page 1, cell 2 gives 5.
            int item = (rows * columns) * page + position;
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(item);
            }
        }
    }

    /**
     * 定义条目监听事件
     */
    public interface PagerBarItemClickListener {
        public void onItemSelected(int item);
    }
}
