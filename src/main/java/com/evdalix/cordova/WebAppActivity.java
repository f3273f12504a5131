/*
 * Opens a web app in a Cordova page from the launching intent and adds an optional toolbar for
 * navigation and debugging. onCreate reads the intent extras (error URL, user account, start URL
 * or extracted folder, params), picks a history database and loads the start page, which also
 * attaches KeyboardAdjuster with this activity supplying the last touch height. The debug load
 * dialog pushes typed URLs as new pages and stores them in a history table, newest first when
 * listed; the settings screen's result rebuilds the shared ServiceInvoker.
 */
package com.evdalix.cordova;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evdalix.cordova.util.HistoryDataBaseHelper;
import com.evdalix.ekinglink.activity.ACT_GetLocationInfo;
import com.evdalix.cordova.util.PreferenceUtils;
import com.evdalix.cordova.util.ServiceInvoker;
import com.evdalix.cordova.util.ServiceInvokerHolder;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.R;

/**
 * Cordova Plugin 应用界面的界面，可供其它容器调用来打开网页。
 */
public class WebAppActivity extends CordovaPageActivity implements View.OnClickListener, KeyboardAdjuster.TouchOffsetProvider {
	protected String url = "";
	protected String params = "";
	protected String accountKey = "";

	//调试所需引用开始
	private ImageView btnBack;
	private ImageView btnForward;
	private ImageView btnStop;
	private ImageView btnRefresh;
	private ImageView btnClear;
	private ImageView btnSetting;
	//调试所需引用结束

	//调试地址设置所需引用开始
	private LinearLayout buttonLayout;    //按钮所在布局
	private ImageView btnLoad;        //手动载入地址按钮
	private ListView historyListView; // 访问过的历史记录
	private HistoryDataBaseHelper historyDbHelper;
	private Dialog historyDialog;
	//调试地址设置所需引用结束

	private List<String> historyList = new ArrayList<String>();          // 历史记录表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored in the Cordova preferences only when present, so a missing extra leaves any
		// earlier errorUrl setting in place.
		String errorUrl = getIntent().getStringExtra("errorUrl");

		if (!TextUtils.isEmpty(errorUrl)) {
			preferences.set("errorUrl", errorUrl);
		}

		initMenuButtons();
		// Default history database; replaced by a per-user one below when a USER extra is given,
		// and kept if that constructor throws.
		historyDbHelper = new HistoryDataBaseHelper(WebAppActivity.this);

		Intent intent = getIntent();

		if (intent.hasExtra("USER")) {
			String user = intent.getStringExtra("USER");
			String eky = intent.getStringExtra("EKACCOUNT");

			// String concatenation turns a missing EKACCOUNT into "null"; account "A" and user
			// "u1" give "A#*#u1".
			accountKey = eky + "#*#" + user;

			try {
				historyDbHelper = new HistoryDataBaseHelper(WebAppActivity.this, user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String extractDir = intent.getStringExtra("exr_file_name");
		if (TextUtils.isEmpty(extractDir)) {
			url = getIntent().getStringExtra("URL");
		} else {
			url = "file://" + extractDir;
		}
		params = getIntent().getStringExtra("Params");
		loadStartPage();
	}

	public String getAccountKey() {
		return accountKey;
	}

	@Override
	protected CordovaWebView makeWebView() {
		CordovaWebView cordovaWebView = super.makeWebView();
		// The download hook is added only when the intent asks for it and the Cordova view is the
		// com.tencent.smtt.sdk WebView; otherwise the view is returned unchanged.
		boolean downloadEnabled = getIntent().getBooleanExtra("downloadEnabled", false);
		if (!downloadEnabled) {
			return cordovaWebView;
		}
		View wbView = cordovaWebView.getView();
		if (wbView == null) {
			return cordovaWebView;
		}

		if (wbView instanceof WebView) {
			WebView sysWebView = (WebView) wbView;
			sysWebView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
											String contentDisposition, String mimetype,
											long contentLength) {
					// Downloads are handed to another app via ACTION_VIEW. If no app can open the
					// URL, the download is dropped.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return cordovaWebView;
	}

	/**
	 * 加载第一个页面。
	 */
	public void loadStartPage() {
		// With no start URL nothing loads and the keyboard adjuster is never attached; the
		// adjuster is only used from API 18 up.
		if (!TextUtils.isEmpty(url)) {
			loadPage(url, params, null, null);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				KeyboardAdjuster.attach(this, this);
			}
		}
	}

	private void initMenuButtons() {
		buttonLayout = (LinearLayout) findViewById(R.id.layout_button);
		// Layouts without the toolbar skip all setup, leaving every button field null, so onClick
		// matches none of them.
		if (buttonLayout == null) {
			return;
		}
		boolean showMenu=getIntent().getBooleanExtra("showMenu",false);
		if(!showMenu)
		{
			buttonLayout.setVisibility(View.GONE);
			return;
		}

		btnBack = (ImageView) findViewById(R.id.img_prev);
		btnForward = (ImageView) findViewById(R.id.img_next);
		btnStop = (ImageView) findViewById(R.id.img_stop);
		// This button is made visible here and opens ACT_GetLocationInfo from onClick.
		btnStop.setVisibility(View.VISIBLE);
		btnRefresh = (ImageView) findViewById(R.id.img_refresh);
		btnClear = (ImageView) findViewById(R.id.img_clear);
		btnLoad = (ImageView) findViewById(R.id.img_load);
		btnSetting = (ImageView) findViewById(R.id.img_setting);
		boolean showDebugMenu = getIntent().getBooleanExtra("isDebug",false);
		// Outside debug mode the load and settings buttons are only hidden; their listeners are
		// still set below.
		if(!showDebugMenu)
		{
			btnLoad.setVisibility(View.GONE);
			btnSetting.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
	}

	/**
	 * 页面加载出错时回调。
	 */
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		super.onReceivedError(errorCode, description, failingUrl);
	}

	@Override
	public int getLayoutId() {
		return R.layout.light_ui_main;
	}


	public void reloadPage() {
		if (this.appView != null) {
			View view = appView.getView();
			// Only the com.tencent.smtt.sdk WebView is reloaded; any other view type is left
			// alone.
			if (view != null && view instanceof WebView) {
				WebView webview = (WebView) view;
				webview.reload();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (this.appView != null) {
			View view = appView.getView();

			if (view != null && view instanceof WebView) {
				WebView webview = (WebView) view;
				// canGoBack is asked of the Cordova view while goBack runs on the wrapped WebView;
				// without history, or with another view type, the superclass handles back.
				if (appView.canGoBack()) {
					webview.goBack();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		// 1200 is the request code onClick uses for the settings screen. RESULT_OK closes this
		// activity, and result 100 rebuilds the service invoker.
		if (nRequestCode == 1200 && nResultCode == RESULT_OK) {
			finish();
			return;
		}
		if (nRequestCode == 1200 && nResultCode == 100) {

			String debugHostName = "";
			String keyHostName = "";
			if (!TextUtils.isEmpty(PreferenceUtils.getString(this, "DEBUG_ADDRESS"))) {
				debugHostName = PreferenceUtils.getString(this, "DEBUG_ADDRESS");
			}
			if (!TextUtils.isEmpty(PreferenceUtils.getString(this, "KEY_ADDRESS"))) {
				keyHostName = PreferenceUtils.getString(this, "KEY_ADDRESS");
			}

			ServiceInvoker serviceInvoker;
			// Custom addresses are used only when both are saved; with either missing the
			// builder's defaults apply, and the result replaces the invoker in the shared holder.
			if (!TextUtils.isEmpty(debugHostName) && !TextUtils.isEmpty(keyHostName)) {
				serviceInvoker = ServiceInvoker.builder(this).setApiUrl(debugHostName).setKeyUrl(keyHostName).build();
			} else {
				serviceInvoker = ServiceInvoker.builder(this).build();
			}
			ServiceInvokerHolder.getInstance().setService(serviceInvoker);
			return;
		}
		// Any other request code, or 1200 with another result, goes to the superclass.
		super.onActivityResult(nRequestCode, nResultCode, intent);

	}


	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.onBackPressed();
		} else if (v == btnForward) {
			if (this.appView != null) {
				View view = appView.getView();
				if (view != null && view instanceof WebView) {
					WebView webview = (WebView) view;
					if (webview.canGoForward()) {
						webview.goForward();
					}
				}
			}
		} else if (v == btnStop) {
			startActivity(new Intent(this, ACT_GetLocationInfo.class));
		} else if (v == btnRefresh) {
			isRefresh = true;
			reloadPage();
		} else if (v == btnClear) {
			this.appView.clearCache(true);
			Toast.makeText(this, "已清除应用缓存", Toast.LENGTH_SHORT).show();
		} else if (v == btnSetting) {
			Intent intent = new Intent();
			intent.setAction("com.evdalix.cordova.setting");
			// The result comes back to onActivityResult under request code 1200.
			startActivityForResult(intent, 1200);
		} else if (v == btnLoad) {
			View layout = LayoutInflater.from(this).inflate(R.layout.light_ui_edittext, null);

			final EditText editText = (EditText) layout.findViewById(R.id.edit_url);
			// The field starts with the last URL opened from this dialog or from the history list.
			String newUrl = PreferenceUtils.getString(this, "NewURL");
			editText.setText(newUrl);

			new AlertDialog.Builder(this).setTitle("调试地址")
					.setNegativeButton("清除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editText.setText("");
							try {
								// Marking the dialog as not showing makes the automatic dismiss
								// after a button press do nothing, so the dialog stays open with
								// an empty field.
								Field field = dialog.getClass().getSuperclass().getDeclaredField(
										"mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，表示对话框已关闭
								field.set(dialog, false);
							} catch (Exception e) {
							}
						}
					}).setPositiveButton("跳转", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = editText.getText().toString().trim();
					// A blank entry only shows a toast; the dialog still closes unless Clear was
					// pressed earlier.
					if (!TextUtils.isEmpty(url)) {
						// The URL opens as a new page with null params, slide type and title flag,
						// which PageParams reports as not hiding the title; it is then saved as
						// the last URL and moved to the end of the history table.
						pushPage(new PageParams(url, null, null, null, null, null));
						PreferenceUtils.putString(WebAppActivity.this, "NewURL", url);
						saveHistory(url);
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField(
									"mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以正常关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(WebAppActivity.this, "请输入URL，朋友", Toast.LENGTH_SHORT).show();
					}
				}
			}).setNeutralButton("历史", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The history list opens on top of this dialog, which then closes.
					showHistoryDialog();
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField(
								"mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，使对话框可以正常关闭
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setView(layout).create().show();
		}
	}

	private void showHistoryDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.light_ui_view_history, null);
		this.historyListView = (ListView) view.findViewById(R.id.list_view_history);

		this.historyListView.setOnItemClickListener(new HistoryItemClickListener());

		// The field is replaced on every open, so item clicks index the same list the adapter was
		// filled from, newest first.
		historyList = queryHistory();
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		adapter.addAll(historyList);
		historyListView.setAdapter(adapter);

		historyDialog = new AlertDialog.Builder(this).setTitle("历史记录").setView(view).create();

		historyDialog.show();
	}

	/*
	 * 通过数据库查询历史记录
	 */
	private List<String> queryHistory() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase readDb = this.historyDbHelper.getReadableDatabase();

		// Column 0 is the id and column 1 the url, as saveHistory writes them. The list is
		// reversed so the last row returned appears first.
		Cursor result = readDb.rawQuery("select * from history", null);
		while (result.moveToNext()) {
			list.add(result.getString(1));
		}
		result.close();
		return reverseList(list);
	}

	private class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Unlike Jump, a history entry loads into the current web view instead of a new page,
			// and the history table is left unchanged.
			String url = historyList.get(position);
			appView.loadUrl(url);
			PreferenceUtils.putString(WebAppActivity.this, "NewURL", url);
			historyDialog.dismiss();
		}
	}

	public void saveHistory(String url) {
		SQLiteDatabase writeDb = this.historyDbHelper.getReadableDatabase();

		// Deletes every existing row with this url and then inserts it again, so each url is
		// stored at most once and the reinserted one comes last. url must not be null.
		Cursor result = writeDb.rawQuery("select * from history", null);
		while (result.moveToNext()) {
			if (url.equals(result.getString(1))) {
				writeDb.delete("history", "id =?", new String[] { String.valueOf(result.getInt(0)) });
			}
		}
		result.close();
		writeDb.execSQL("insert into history(url) values(?)", new String[] { url });

	}

	public List<String> reverseList(List<String> list) {
		List<String> newlist = new ArrayList<String>();
		// Walks indexes from the end: [a, b, c] becomes [c, b, a], an empty list stays empty, and
		// the input is not changed.
		for (int i = list.size(); i > 0; i--) {
			newlist.add(list.get(i - 1));
		}
		return newlist;
	}

	/**
	 * Raw screen Y of the most recent finger-down, read by KeyboardAdjuster through getTouchY.
	 */
	private float touchY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded before the event is dispatched, so a tap that focuses an input and opens
			// the keyboard has already stored its position when the layout listener runs.
			touchY = ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public int getTouchY() {
		// Truncates toward zero, so 1500.7 becomes 1500; it is 0 until the first touch.
		return (int) touchY;
	}
}
