/*
 * Shows a single document in one of two ways, chosen by whether a resource id is known. With an
 * id, taken from the intent or fetched by loadRtMessage, watermarked pages are fetched one at a
 * time as base64 images, saved as PNG files in a cache folder and wrapped into one HTML page in
 * the WebView. Without one, file properties are requested and the file body is downloaded in
 * numbered base64 chunks appended to a single cache file, which is then opened locally. A Handler
 * moves progress, completion and error steps onto the thread that built the activity. Favorite
 * state is read on load, toggled from the title button and returned to the caller as result extras
 * on back.
 */
package com.drabera.file.ui;

import com.evdalix.ekinglink.base.BitmapUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.download.DownloadListener2;
import com.evdalix.ekinglink.lightapp.download.DownloadTask;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.util.ChatCollectUtil;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.webbrowser.WebBrowserController;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.drabera.file.activity.ACT_AttachFileList;
import com.drabera.file.api.HnaFileApi;
import com.drabera.file.javabean.FileAttachmtBean;
import com.drabera.file.javabean.FileBaseBean;
import com.drabera.file.javabean.FileSummary;
import com.drabera.file.launch.FileLauncher;
import com.drabera.file.launch.FileLoader;
import com.drabera.file.loader.FilePropertyParser;
import com.drabera.file.loader.FileStreamBlockParser;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayFile_DownloadActivity extends ACT_Base implements
		View.OnClickListener {

	private WebView webView;
	private ImageView imageView;
	private WebBrowserController webHelper;

	/**
	 * Property record from the first server reply: id is parsed as the chunk count, code as the
	 * total byte length, url as the extension and type is passed on as the source type of every
	 * chunk request.
	 */
	private FileBaseBean fileInfo;
	/**
	 * Latest chunk record: type carries the base64 body and code the byte count added to
	 * downloadedBytes.
	 */
	private FileSummary chunkInfo;
	/**
	 * 1-based index of the chunk to request next; requestFileInfo sets it to 1 and nextChunk
	 * advances it.
	 */
	private int currentPage;
	private int totalPages;
	private long totalBytes;
	/**
	 * Sum of the chunk sizes reported by the server, compared with totalBytes to detect
	 * completion.
	 */
	private int downloadedBytes;
	/**
	 * Chunk target path, cacheDir + fileId + "." + extension; every chunk of one document is
	 * appended here.
	 */
	private String localPath;
	private String cacheDir = "";
	private boolean isHtml = false;
	private boolean downloadDone = false;
	private String fileId = "";
	private String fileClass = "";
	private String fileType = "";
	private String favorId = "";
	/**
	 * Starts at 1 so the division in updateProgress is defined before the first page reply
	 * replaces it with the server's page total.
	 */
	private int pageCount = 1;
	private String fileResId;
	/**
	 * Pages saved so far on the watermark path; it also serves as the index of the next page to
	 * request.
	 */
	private int loadedPages;
	/**
	 * Selects the watermark page path over the chunk path in loadFileContent and in the cancel
	 * button handler.
	 */
	private boolean hasResId=false;
	/**
	 * Keeps the watermark path from showing more than one error dialog per attempt.
	 */
	private boolean loadFailed = false;
	/**
	 * Saved PNG path per page, "" until that page is saved; every entry must be non-empty before
	 * renderPages runs.
	 */
	private String[] pageFiles = null;

	private MaterialDialog progressDialog;
	/**
	 * 文件扩展名
	 */
	private String fileExtension = "";
	/**
	 * 文件名称
	 */
	private String fileName = "";

	/**
	 * 文件打开结果
	 */
	private String openResult = "1";
	/**
	 * 是否收藏 0:没收藏,1:已收藏
	 */
	private String collectStatus = "1";

	/**
	 * 收藏请求进行中，期间屏蔽返回键
	 */
	private boolean favorBusy = false;
	private List<FileAttachmtBean> attachments;
	/**
	 * Set by the dialog's cancel button; requestFileChunk returns early while it is true, and
	 * showProgress clears it.
	 */
	private boolean cancelled = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// update progress bar
				int progress = 0;
				if (totalBytes != 0) {
					// The 100L makes the product a long, so large byte counts do not overflow int;
					// e.g. 3000 of 12000 bytes gives 300000 / 12000 = 25.
					progress = (int) (downloadedBytes * 100L / totalBytes);
				}
				progressDialog.setProgress(progress);
				break;
			}
			case 2:
				// Lets a later tap on the image reopen the saved file instead of downloading
				// again.
				downloadDone = true;
				// 下载完成，打开文件并同步记录
				progressDialog.cancel();
				openLocalFile(localPath);
				FileLoader.markFileRead(TodayFile_DownloadActivity.this,
						fileInfo.remark, fileClass);
				loadAttachments();
				break;
			case 3:
				webView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				progressDialog.cancel();
				String errorMsg=(String) msg.obj;
				showErrorDialog(errorMsg);
				break;
			case 4:
				progressDialog.setMaxProgress(100);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shared by every DownloadTask started from links in the WebView; a finished file goes through
	 * the same openLocalFile as the chunk path.
	 */
	private DownloadListener2 downloadCallback = new DownloadListener2() {

		@Override
		public void onWaiting(DownloadTask2 task) {
			progressDialog.setProgress(task.getProgress());
			showProgress(getString(R.string.file_progress));
		}

		@Override
		public void onStarted(DownloadTask2 task) {
			progressDialog.setProgress(task.getProgress());
			showProgress(getString(R.string.file_progress));
		}

		@Override
		public void onLoading(DownloadTask2 task, long total, long current) {
			progressDialog.setProgress(task.getProgress());
		}

		@Override
		public void onSuccess(DownloadTask2 task, File result) {
			progressDialog.cancel();
			openLocalFile(result.getAbsolutePath());
		}

		@Override
		public void onError(DownloadTask2 task, Throwable e, boolean fromNet) {
			// 打开文件失败
			progressDialog.cancel();
			new CommonDialog(TodayFile_DownloadActivity.this, getString(R.string.file_error_title),
					getString(R.string.lightapp_download_fail));
		}

		@Override
		public void onCancelled(DownloadTask2 task, Callback.CancelledException cex) {
			progressDialog.cancel();
		}
	};
	/**
	 * Keyed by URL, so a repeated link restarts its existing task rather than creating a second
	 * one.
	 */
	private HashMap<String, DownloadTask> downloaders = new HashMap<String, DownloadTask>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 防止截屏功能
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onContentViewReady(View rootView) {
		setTitle(getString(R.string.file_detail));
		titleLeftLayout.setOnClickListener(this);
		titleRightImage.setVisibility(View.GONE);
		titleRightText.setVisibility(View.GONE);

		// The favorite button hidden above is shown again here; the attachment button stays hidden
		// until loadAttachments finds at least one attachment.
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setImageResource(R.drawable.file_favor);
		titleRightImage.setScaleType(ScaleType.CENTER_CROP);
		titleRightImage2.setVisibility(View.GONE);
		titleRightImage2.setImageResource(R.drawable.fujian);
		titleRightImage2.setScaleType(ScaleType.CENTER_CROP);
		
		webView = (WebView) findViewById(R.id.web_file_content);
		imageView = (ImageView) findViewById(R.id.img_file_content);

		// Pages, chunk files and link downloads all go under this folder, and isInCacheDir checks
		// every write path against it.
		cacheDir = FileUtil2.getExternalCacheDir(this);
		cacheDir = cacheDir + "/FileCache/";
		FileUtil2.ensureDirectory(cacheDir);

		webHelper = new WebBrowserController(this, webView);
		webHelper.setupWebView();
		webView.setInitialScale(25);// 为25%
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setHapticFeedbackEnabled(false);
		// 下载监听器
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads bypass the WebView: the host is rewritten first, then the file is
				// fetched through downloadResource into the cache folder.
				url=ServerConfig.replaceFileHost(url);
				downloadResource(url);

			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// behavior never runs.
				return true;
			}

		});
	}

	@Override
	protected void loadData() {
		// The image view acts as a placeholder until content is ready; tapping it retries or
		// reopens through onClick.
		webView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(this);
		Intent intent = getIntent();
		fileId = intent.getStringExtra("EXTRA_FILE_ID");
		fileClass = intent.getStringExtra("EXTRA_FILE_CLASS");
		fileName = intent.getStringExtra("EXTRA_FILE_NAME");
		if (TextUtils.isEmpty(fileName)) {
			fileName = "";
		}
		fileType = FileLauncher.toModuleCode(fileClass);
		// Records the current favorite state; a non-empty favorId makes the title button remove
		// the favorite instead of adding it.
		ChatCollectUtil.addCollectionSimple(this,
				UserSession.getCurrentUserAccount(), fileId,
				new ChatCollectUtil.CollectResultCallback() {

					@Override
					public void onResult(String errorCode, String finavId) {
						//注意：已收藏时返回值为1
						if ("1".equals(errorCode)) {
							titleRightImage
									.setImageResource(R.drawable.file_favored_selector);
							favorId = finavId;
							collectStatus=errorCode;
						} else {
							titleRightImage
									.setImageResource(R.drawable.file_favor);
							favorId = "";
							collectStatus="0";
						}
					}
				});
		if (intent.hasExtra("etr_file_resid")) {
			fileResId = intent.getStringExtra("etr_file_resid");
		}
		// With no id in the intent, the server is asked for one; if that fails, hasResId stays
		// false and loadFileContent falls back to the chunk download path.
		if (!TextUtils.isEmpty(fileResId)) {
			hasResId = true;
			loadFileContent();
		}else{
			showProgressDialog();
			FileLoader.loadRtMessage(this, fileId, new FileLoader.StringCallback() {

				@Override
				public void onFailure() {
					loadFileContent();
				}

				@Override
				public void onSuccess(String result) {
					fileResId=result;
					hasResId = true;
					loadFileContent();		
				}
			});
		}
	}

	/**
	 * Dispatches on hasResId: the watermark path resets its counters and starts at page 0, while
	 * the chunk path first requires a non-empty external storage directory.
	 */
	private void loadFileContent(){
		if (hasResId) {
			loadFailed=false;
			loadedPages=0;
			loadPage(0);
		}else{
			// 检查存储卡
			if (!TextUtils.isEmpty(FileUtil2.getExternalStorageDir())) {
				requestFileInfo();
			}else{
				ToastHelper.getInstance().show(getString(R.string.file_no_found_sdcard));
			}
		}
		
	}
	/**
	 * Runs after either path finishes; a non-empty list is kept for the attachment button, which
	 * opens ACT_AttachFileList.
	 */
	private void loadAttachments() {
		// 加载附件列表
		FileLoader.loadAttachmentList(this, fileId,
				new FileLoader.AttachmentListCallback() {

					@Override
					public void onFailure() {
						ToastHelper.getInstance().show(
								getString(R.string.get_file_attach_fail));
						titleRightImage2.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(List<FileAttachmtBean> result) {
						if (result != null && result.size() > 0) {
							attachments = result;
							titleRightImage2.setVisibility(View.VISIBLE);
						} else {
							titleRightImage2.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Each successful reply saves one page and requests the next, so pages load strictly one after
	 * another; with a total of 3 the indexes requested are 0, 1 and 2, and the check runs once
	 * loadedPages reaches 3.
	 */
	private void loadPage(int pageNum) {
		// Shows the dialog at 0% before the first request; later updates come from onSuccess.
		if (loadedPages == 0) {
			updateProgress();
		}
		FileLoader.loadWaterMark(this, fileResId, pageNum,
				new FileLoader.WaterMarkCallback() {

					@Override
					public void onFailure() {
						webView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						progressDialog.cancel();
						// Resetting the count makes the next successful reply reallocate pageFiles
						// from the server's total.
						loadedPages=0;
						if (!loadFailed){
							loadFailed=true;
							showErrorDialog(getString(R.string.lightapp_download_fail));
						}
					}

					@Override
					public void onSuccess(String result, int totalPage) {
						// Replies that arrive after the activity started finishing are dropped, so
						// no page is saved and no dialog is shown.
						if (!isFinishing()) {	
							if (loadedPages == 0) {	
								pageCount = totalPage;
								pageFiles = new String[pageCount];
								Arrays.fill(pageFiles, "");
							}							
							if (pageFiles == null) {	
								pageFiles = new String[pageCount];
								Arrays.fill(pageFiles, "");
							}							
							savePageImage(loadedPages, result);
							loadedPages++;
							updateProgress();
							// Every page must have a saved path; a page whose base64 did not
							// decode or whose file was not written leaves "" and fails the whole
							// document.
							if (loadedPages >= pageCount) {
								boolean loadAll = true;
								for (int i = 0; i < pageCount; i++) {
									if (TextUtils.isEmpty(pageFiles[i])) {
										loadAll = false;
										break;
									}
								}
								if (loadAll) {
									renderPages();
								} else {
									webView.setVisibility(View.GONE);
									imageView.setVisibility(View.VISIBLE);
									progressDialog.cancel();
									loadFailed=true;
									showErrorDialog(getString(R.string.lightapp_download_fail));
								}
							}else{
								loadPage(loadedPages%totalPage);
							}
						}						
					}

				});
	}

	/**
	 * Resets to 0 and shows the dialog; a dialog created here has an empty name, so its cancel
	 * button does not call cancelDownloads.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			createProgressDialog("");
		}
		int progress = 0;
		progressDialog.setProgress(progress);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	private void updateProgress() {
		if (progressDialog == null) {
			createProgressDialog("");
		}

		// Percent of pages saved; e.g. 2 of 5 pages gives 2 * 100 / 5 = 40.
		int progress=loadedPages*100/pageCount;		
		progressDialog.setProgress(progress);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void savePageImage(int pageNum,String result){
		// Skips past a data-URI prefix by the 7 characters of "base64,"; when the marker is not
		// found after position 0, the whole string is decoded.
		int start = result.indexOf("base64,");
		start=start>0?start+7:0;
		
		Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(result.substring(start));
		if (bitmap != null) {
			try {
				
				// e.g. fileId "A1" and page 2 give cacheDir + "A1-2.png"; an id that resolves
				// outside the cache folder is rejected, and the caught exception leaves this
				// page's entry empty.
				String pagePath=cacheDir+fileId+"-"+pageNum+".png";
				if (!isInCacheDir(pagePath)) {
					throw new IOException(pagePath);
				}
				FileUtil2.deleteFile(pagePath);
				FileUtil2.saveBitmap(this, bitmap, pagePath);
				pageFiles[pageNum]=pagePath;						
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void renderPages(){
		// The HTML lists the saved page files and is loaded with a null base URL; the activity
		// then marks the file read and loads attachments.
		String html=FileLauncher.buildHtmlPage(pageFiles);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		progressDialog.cancel();
		
		FileLoader.markFileRead(this, fileId, fileClass);
		
		loadAttachments();
	}
	@Override
	protected void bindListeners() {
		titleRightImage.setOnClickListener(this);
		titleRightImage2.setOnClickListener(this);
	}

	/**
	 * 预览文件
	 */
	private void requestFileInfo() {
		showProgress(getString(R.string.file_progress));
		// The auth value joins the device id, a fixed string and the account name, and is sent
		// with the property request.
		String auth = AppInfoProvider.getInstance().getDeviceId(this)
				+ "com.example.docreader" + UserSession.getCurrentUserAccount();
		SoapRequest request = HnaFileApi.getXFileProperty(this,
				UserSession.getUserId(), auth, fileId, fileClass,"");
		new SoapRequestTask(this, new SoapRequestTask.RequestListener() {

			@Override
			public void onSuccess(ApiRequest request) {
				if (request instanceof FilePropertyParser) {
					ArrayList<FileBaseBean> result = ((FilePropertyParser) request)
							.getList();
					if (result != null && result.size() > 0) {
						fileInfo = result.get(0);
						// Both this value and the byte length below come from parseInt or
						// parseLong, so a non-numeric field throws NumberFormatException inside
						// this callback.
						totalPages = Integer.parseInt(fileInfo.id);
						String fileExtension_1 = fileInfo.url;
						fileExtension = fileExtension_1;
						if (fileExtension_1.equalsIgnoreCase("") || fileExtension_1.equalsIgnoreCase("html")||fileExtension_1.equalsIgnoreCase("")) {
							isHtml = true;
							if (fileExtension_1.equalsIgnoreCase("")|| fileExtension_1.equalsIgnoreCase("")){
								fileExtension = "html";
								}
						} else {
							isHtml = false;
						}
						

						if (isHtml) {
							webView.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
						} else {
							// 如果是非页面的话就先显示加载图片 ，下载完毕后展示文件
							imageView.setVisibility(View.VISIBLE);
						}

						totalBytes = Long.parseLong(fileInfo.code);
						// Progress is always reported as a percent, so the bar's maximum is set to
						// 100 before any chunk arrives.
						handler.sendEmptyMessage(4);
						downloadedBytes = 0;
						currentPage = 1;
						// Starts the chunk chain at index "1" with the isLast flag "false"; each
						// later chunk is requested from the success callback.
						requestFileChunk(fileClass,fileInfo.type, String.valueOf(currentPage),
								"false");
					}
				}

			}

			@Override
			public void onFailure() {
				// A failed property request only closes the dialog; the user can tap the image to
				// try again.
				if (progressDialog != null){
					progressDialog.cancel();
				}
			}

			@Override
			public void onError() {
			}
		}).start(new FilePropertyParser(request, this));
	}

	/**
	 * 分块下载文件
	 */
	public void requestFileChunk(String fileClass,String sourceType, String pageIndex,
			String isLast) {
		// Stops the chain after the user pressed cancel; onClick can resume from the same
		// currentPage after showProgress clears the flag.
		if (cancelled){
			return;
		}
		SoapRequest request = HnaFileApi.getXFileStreamByBlock(this,
				UserSession.getUserId(), fileId, fileClass ,sourceType, pageIndex,
				isLast);
		new SoapRequestTask(this, new SoapRequestTask.RequestListener() {

			@Override
			public void onSuccess(ApiRequest request) {
				if (request instanceof FileStreamBlockParser) {
					ArrayList<FileSummary> result = ((FileStreamBlockParser) request)
							.getList();

					if (result != null && result.size() > 0) {

						chunkInfo = result.get(0);

						// e.g. fileId "A1" and extension "pdf" give ".../FileCache/A1.pdf", and
						// each chunk is appended to it.
						localPath = cacheDir + fileId + "."
								+ fileExtension;
						writeChunk(chunkInfo.type, localPath);
						// Requests the next index until currentPage equals totalPages; with 3
						// chunks, indexes 1, 2 and 3 are fetched and the chain stops after 3.
						if (currentPage != totalPages) {
							nextChunk();
							requestFileChunk(fileClass,fileInfo.type,
									String.valueOf(currentPage), "false");
						}
					}
				}

			}

			@Override
			public void onFailure() {
				webView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				progressDialog.cancel();
				showErrorDialog(getString(R.string.lightapp_download_fail));
			}

			@Override
			public void onError() {
				webView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				progressDialog.cancel();
				showErrorDialog(getString(R.string.lightapp_download_fail));
			}
		}).start(new FileStreamBlockParser(request, this, totalPages));

	}

	public void nextChunk() {
		currentPage++;

	}

	/**
	 * Decodes one base64 chunk and appends it to targetFile; progress counts the size the server
	 * reports in chunkInfo.code, not the decoded length.
	 */
	public void writeChunk(String filePartContents, String targetFile) {

		FileOutputStream out = null;

		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// An empty chunk writes nothing and adds nothing to downloadedBytes.
		if (TextUtils.isEmpty(filePartContents)) {
			return;
		}
		byte[] filePart = Base64.decode(filePartContents, Base64.DEFAULT);

		try {
			if (!isInCacheDir(targetFile)) {
				throw new IOException(targetFile);
			}
			// Append mode lets each chunk extend the bytes written by earlier chunks.
			out = new FileOutputStream(targetFile, true);

			out.write(filePart);
			downloadedBytes += Integer.parseInt(chunkInfo.code);
			handler.sendEmptyMessage(1);

			// Once the counted bytes reach the total, message 2 opens the file, and one more
			// request flagged "true" is sent for the current index.
			if (downloadedBytes >= totalBytes) {
				handler.sendEmptyMessage(2);
				requestFileChunk(fileClass,fileInfo.type, String.valueOf(currentPage),
						"true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, including a rejected path, posts message 3 with the generic
			// download-failed text.
			Message message = handler.obtainMessage(3);
			message.obj = getString(R.string.lightapp_download_fail);
			message.sendToTarget();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
								}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; requiring the separator after the base
	 * stops a sibling such as "FileCache2" from matching, and the folder itself does not match.
	 * Any IOException counts as outside.
	 */
	private boolean isInCacheDir(String path) {
		try {
			String base = new File(cacheDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Paths with the checked suffixes load into the WebView as file URIs, and all others go to
	 * FileOpenUtil; both branches set openResult to "0", which is returned to the caller.
	 */
	private void openLocalFile(String localfilePath) {
		if (!TextUtils.isEmpty(localfilePath)) {
			if (localfilePath.toLowerCase().endsWith("")
					|| localfilePath.toLowerCase().endsWith("html")
					|| localfilePath.toLowerCase().endsWith("")) {
				Uri url = Uri.fromFile(new File(localfilePath));
				webView.loadUrl(url.toString());
				openResult = "0";
			} else {
				// 其他格式
				FileOpenUtil.openFile(this, localfilePath);
				openResult = "0";
			}
		}
	}

	/**
	 * Created once and reused, so the first caller's name fixes both the title and whether
	 * cancelling also stops link downloads. Cancelling sets cancelled and, while watermark pages
	 * are still incomplete, closes the activity.
	 */
	private void createProgressDialog(String name) {
		final String mName = name;
		progressDialog = new MaterialDialog.Builder(this)
				.progress(false, 100).negativeText(R.string.common_cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
						cancelled = true;
						if (!TextUtils.isEmpty(mName)) {
							cancelDownloads();
						}
						if (hasResId && loadedPages<pageCount && pageCount>0 ){
							finish();
						}
					}
				}).title(TextUtils.isEmpty(name) ? getString(R.string.file_progress) : name)
				.build();

	}

	/**
	 * 显示等待框
	 * 
	 * @param fileName
	 *            等待框显示的文字
	 */
	public void showProgress(String fileName) {
		// Clears the cancel flag so that a retry from onClick can continue requesting chunks.
		cancelled = false;
		if (progressDialog == null) {
			createProgressDialog(fileName);
		}

		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showErrorDialog(String msg) {
		// Nothing is shown once the activity is finishing or destroyed, since its window is going
		// away.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		new MaterialDialog.Builder(this)
				.title(getString(R.string.file_error_title))
				.content(msg)
				.negativeText(getString(R.string.common_close))
				.build()
				.show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deletes the pages and chunk files left in the cache folder, then removes every tracked
		// link-download task.
		clearCache(cacheDir);
		releaseDownloaders();
	}

	/**
	 * Deletes only plain files at the top level of the path; subfolders and the folder itself are
	 * left in place.
	 */
	public void clearCache(String localPath) {
		File cache = new File(localPath);
		if (cache.exists()) {
			if (cache.isFile()) {
				cache.delete();
			} else if (cache.isDirectory()) {
				File[] tempFile = cache.listFiles();
				for (File file : tempFile) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftLayout) {
			onBackPressed();
		} else if (v == imageView) {
			// After completion, a tap reopens the file. With properties known, it resumes chunk
			// requests at currentPage; otherwise it restarts loadFileContent.
			if (downloadDone) {
				openLocalFile(localPath);
			} else {
				if (fileInfo != null) {
					showProgress(getString(R.string.file_downloading));
					requestFileChunk(fileClass,fileInfo.type, String.valueOf(currentPage),
							"false");
				}else{
					loadFileContent();
				}
				
			}
		} else if (v == titleRightText || v == titleRightImage) {
			// An empty favorId means the file is not in favorites, so a tap adds it; otherwise the
			// tap removes it.
			if (TextUtils.isEmpty(favorId)) {
				collectFile();
			} else {
				uncollectFile();
			}

		} else if (v == titleRightImage2) {
			if (attachments != null && attachments.size() > 0) {
				ACT_AttachFileList.start(this, null, attachments);
			}

		}
	}

	/**
	 * 收藏文件
	 */
	private void collectFile() {
		// The button stays disabled and back is ignored until the callback runs, so only one
		// favorite request is in flight at a time.
		titleRightImage.setClickable(false);
		titleRightImage.setEnabled(false);
		favorBusy = true;

		LifecycleTracker.reportEvent("", fileId);

		ChatCollectUtil.addDocCollection(this, fileName, fileId, fileType,
				new ChatCollectUtil.CollectResultCallback() {

					@Override
					public void onResult(String errorCode, String finavId) {
						favorBusy = false;
						// Only code "1" changes the icon, favorId and status; any other code just
						// re-enables the button.
						if (errorCode.equals("1")) {// 收藏成功
							collectStatus=errorCode;
							ToastHelper.getInstance().show(getString(R.string.common_collect_sus));
							titleRightImage
									.setImageResource(R.drawable.file_favored_selector);
							favorId = finavId;
						}
						titleRightImage.setClickable(true);
						titleRightImage.setEnabled(true);
					}
				});
	}

	/**
	 * 取消收藏文件
	 */
	private void uncollectFile() {
		titleRightImage.setClickable(false);
		titleRightImage.setEnabled(false);
		favorBusy = true;

		LifecycleTracker.reportEvent("", fileId);

		ChatCollectUtil.addSingleCollection(this, favorId,
				new ChatCollectUtil.CollectResultCallback() {

					@Override
					public void onResult(String errorCode, String finavId) {
						favorBusy = false;
						// On success the file's status returns to "0" and favorId is cleared, so
						// the next tap adds the favorite again.
						if (errorCode.equals("1")) {
							collectStatus="0";
							ToastHelper.getInstance().show(getString(R.string.delete_success));
							titleRightImage
									.setImageResource(R.drawable.file_favor);
							favorId = "";
						}
						titleRightImage.setClickable(true);
						titleRightImage.setEnabled(true);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// While a favorite request is pending, back presses are swallowed.
		if (favorBusy) {

		} else {

			// Returns openResult ("1" until a file opens, then "0") and the favorite status to the
			// caller.
			setResultData(openResult, collectStatus);
			super.onBackPressed();
		}
	}

	private void setResultData(String openResult, String collectStatus) {
		Intent data = new Intent();
		data.putExtra("STR_DOC_OPEN_RESULT", openResult);
		data.putExtra("STR_DOC_OPEN_MESSAGE", "");
		data.putExtra("STR_DOC_COLLECT_STATUS", collectStatus);
		setResult(RESULT_OK, data);
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The local file is named after the URL's last path segment inside cacheDir; start is called
	 * on each request, whether the task is new or reused.
	 */
	public void downloadResource(String url) {
		DownloadTask task=downloaders.get(url);
		if (task==null){
			String name=FileUtil2.getLastPathSegment(url);
			String localFile=cacheDir + name;
			task=new DownloadTask(url, url, localFile);
			task.setListener(downloadCallback);
			downloaders.put(url, task);		
		}				
		task.start();	
	}
	/**
	 * Only cancels tracked tasks and keeps them in the map so they can be started again;
	 * releaseDownloaders below removes them and deletes their files.
	 */
	private void cancelDownloads() {
		if (downloaders != null && downloaders.size() > 0) {
			for (Map.Entry<String, DownloadTask> item : downloaders.entrySet()) {
				try {
					item.getValue().cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void releaseDownloaders() {
		if (downloaders != null && downloaders.size() > 0) {
			for (Map.Entry<String, DownloadTask> item : downloaders.entrySet()) {
				try {
					item.getValue().removeAndDelete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also passed to the WebView helper after the base class handles them.
		if (webHelper != null) {
			webHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected int getContentLayoutId() {
		return R.layout.file_ui_file_detail;
	}

}
