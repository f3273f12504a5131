/*
 * Shows a swipeable emoji picker, splitting the emoji list into pages of 4 rows by 7 columns, each
 * page a GridView, with one indicator image per page. The constructor loads the list from
 * EmojiManager and calls buildPages, which sizes the page and indicator arrays and then calls
 * setupViewPager. The pager adapter builds each visible page through createPageGrid, which reads
 * the emojis and itemsPerPage that buildPages set. A tap is turned into an index in the whole list
 * and passed to the registered OnPagerBarItemClickListener, and page changes move the highlight
 * between indicators by drawable level.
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

import com.evdalix.ekinglink.R;
import com.im.ui.emoji.EmojiManager;
import com.im.ui.list.ListItem;

import java.util.ArrayList;

public class EmojiViewPagerBar extends LinearLayout {

	private ArrayList<ListItem> emojis;

	/**
	 * Rows per page; with COLUMNS this gives 4 * 7 = 28 emojis per page.
	 */
	private static int COLUMNS_PER_PAGE_ROWS = 4;
	private static int COLUMNS = 7;
	/**
	 * Set in buildPages and read by createPageGrid and the page math, so buildPages must run
	 * before any page is created.
	 */
	int itemsPerPage;

	private GridView[] pageGrids = null;
	private ViewPager viewPager;
	private ImageView[] indicators;
	/**
	 * True when there are two or more pages; this switches the pager into wrap-around mode and
	 * turns on indicator updates.
	 */
	private boolean multiplePages;

	private OnPagerBarItemClickListener listener;

	private Context context;

	public void setPagerBarItemClickListener(OnPagerBarItemClickListener listener) {
		this.listener = listener;
	}

	public EmojiViewPagerBar(Context context) {
		this(context, null);
	}

	public EmojiViewPagerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}

	private void init() {
		loadEmojiData();
		buildPages();
	}

	private void loadEmojiData() {
		// The shared EmojiManager is initialised only while it holds no emojis, so later instances
		// reuse the loaded data.
		if(EmojiManager.getCount()==0){
			EmojiManager.init();
		}

		emojis = new ArrayList<ListItem>();
		emojis.addAll(EmojiManager.getInstance().getEmojiList());
	}

	/**
	 * The given list is kept as the new source, and the pages and indicators are rebuilt from it.
	 */
	public void setContentEmoji(ArrayList<ListItem> emojis) {
		this.emojis = emojis;
		buildPages();
	}

	private void buildPages() {

		// Clearing first keeps a rebuild from stacking a second inflated layout on top of the
		// first.
		removeAllViews();
		View v = LayoutInflater.from(context).inflate(
				R.layout.view_pager_bar, this, true);

		LinearLayout dotCircleLayout = (LinearLayout)v
				.findViewById(R.id.layout_viewpager_num);
		dotCircleLayout.removeAllViews();

		// create pages (as grid views)
		int length = emojis.size();

		itemsPerPage = COLUMNS_PER_PAGE_ROWS * COLUMNS;
		// Ceiling division: 60 emojis give 60 / 28 = 2 with remainder 4, so 3 pages, the last
		// holding 4 items; an empty list gives 0 pages.
		int numPages = length / itemsPerPage;
		if(length % itemsPerPage > 0)
			numPages ++;

		pageGrids = new GridView[numPages];
		indicators = new ImageView[numPages];
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < numPages; i++) {
			// The pager shows grids made by createPageGrid, while this array's length gives the
			// page count used by setupViewPager.
			pageGrids[i] = (GridView)inflater.inflate(R.layout.grid_pager, null);
			pageGrids[i].setNumColumns(COLUMNS);

			int start = itemsPerPage * i;
			int end = start + itemsPerPage;
			
			ArrayList<ListItem> data = new ArrayList<ListItem>();
			for(int j = start; j < emojis.size() && j < end; j ++) {
				data.add(emojis.get(j));
			}

			EmojiAdapter emojiAdapter = new EmojiAdapter(context, data);
			pageGrids[i].setAdapter(emojiAdapter);
			pageGrids[i].setOnItemClickListener(new PageClickListener(i));

			indicators[i] = (ImageView)inflater.inflate(R.layout.view_pagerbar_select, null);
			indicators[i].setVisibility(View.VISIBLE);

			dotCircleLayout.addView(indicators[i]);
		}

		setupViewPager(v);
	}

	/**
	 * Builds the grid for one page index with the same slice as buildPages: page 1 takes items 28
	 * to 55, clipped to the list size.
	 */
	private GridView createPageGrid(int position) {
		GridView grid = (GridView)LayoutInflater.from(context).inflate(R.layout.grid_pager, null);
		grid.setNumColumns(COLUMNS);

		int start = itemsPerPage * position;
		int end = start + itemsPerPage;

		ArrayList<ListItem> data = new ArrayList<ListItem>();
		for(int j = start; j < emojis.size() && j < end; j ++) {
			data.add(emojis.get(j));
		}

		EmojiAdapter emojiAdapter = new EmojiAdapter(context, data);
		grid.setAdapter(emojiAdapter);
		grid.setOnItemClickListener(new PageClickListener(position));
		return grid;
	}

	private class EmojiAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ListItem> emojiList;

		public EmojiAdapter(Context context, ArrayList<ListItem> emojiList) {
			super();
			this.context = context;
			this.emojiList = emojiList;
		}

		@Override
		public int getCount() {
			return emojiList == null ? 0 : emojiList.size();
		}

		@Override
		public Object getItem(int position) {
			return getEmojiAt(position);
		}

		public ListItem getEmojiAt(int position) {
			return emojiList == null ? null : emojiList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The position within the page doubles as the item id.
			return emojiList== null ? 0 : id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(emojiList == null)
			{
				return null;
			}
			else
			{
				ViewHolder holder = null;
				if(convertView == null) {
					convertView = LayoutInflater.from(context)
							.inflate(R.layout.item_viewpagerbar, null);

					holder = new ViewHolder();
					holder.imageView = (ImageView)convertView.findViewById(R.id.image_viewpager_bar);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}

				// The item's getType() value is passed as a drawable resource id for the cell
				// image.
				ListItem em = emojiList.get(position);
				holder.imageView.setImageResource(em.getType());
				return convertView;
			}
		}

		class ViewHolder {
			ImageView imageView;
		}

	}

	private class PageClickListener implements android.widget.AdapterView.OnItemClickListener {

		int page;

		public PageClickListener(int page) {
			super();
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Converts the tapped cell to an index in the whole list: page 2, cell 3 gives 28 * 2
			// + 3 = 59.
			int actualPos = COLUMNS_PER_PAGE_ROWS * COLUMNS * page + position;
			if(listener != null){
				listener.onEmojiSelected(actualPos);
			}
		}
	}

	private void setupViewPager(View v) {
		multiplePages = pageGrids.length > 1;

		viewPager = (ViewPager)v.findViewById(R.id.pagerbar);
		// with more than one page the pager wraps around endlessly
		viewPager.setAdapter(new PagerAdapter(){
			@Override
			public int getCount() {
				// A very large count lets the user keep swiping either way, and positions are
				// folded back onto real pages in instantiateItem.
				return multiplePages ? Integer.MAX_VALUE : 1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Example: with 3 pages, position 301 maps to page 301 % 3 = 1. With a single page
				// or none, position 0 is passed as is and gives page 0, which is empty when there
				// are no emojis.
				GridView grid = createPageGrid(multiplePages ? position % pageGrids.length : position);
				try {
					viewPager.addView(grid, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return grid;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}

			@Override
			public boolean isViewFromObject(View v, Object object) {
				return v == object;
			}
		});

		if(multiplePages) {
			// Starting far from position 0 leaves room to swipe backwards. With 3 pages the start
			// is 300, and 300 % 3 = 0, so the first indicator is highlighted, matching the 0 that
			// toPage starts at.
			viewPager.setCurrentItem(pageGrids.length * 100);
			indicators[(pageGrids.length * 100) % pageGrids.length].getDrawable().setLevel(2);
		} else {
			viewPager.setCurrentItem(0);
			if(indicators.length > 0)
				indicators[0].getDrawable().setLevel(2);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The index of the indicator currently at level 2, so that it can be reset to level 1
			// when another page is selected.
			int toPage = 0;
			@Override
			public void onPageSelected(int newPageNo) {

				if(!multiplePages) {
					return;
				}

				// Folds the adapter position onto a real page index before it is used to index
				// indicators.
				newPageNo = newPageNo % pageGrids.length;

				indicators[toPage].getDrawable().setLevel(1);
				indicators[newPageNo].getDrawable().setLevel(2);

				toPage = newPageNo;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}

	public interface OnPagerBarItemClickListener {
		public void onEmojiSelected(int position);
	}
}
