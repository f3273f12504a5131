/*
 * Saves favorites ("collections") on a server through SOAP requests, and packs a set of chat
 * messages into one favorite. For chat, ChatCollectTask keeps only messages that support
 * collection. On a pool thread it resolves each message's content: text as it is, or an http URL,
 * or a collection id returned after uploading the base64 of a local image or file. It also looks
 * up each sender's name. Every async result writes into arrays indexed like the kept messages and
 * then calls checkAllDone. Once no slot is empty, the result is either a failure or one JSON
 * document posted through addCollectionByFields. The doc-favorite, check and delete helpers share
 * postCollection and report through CollectResultCallback.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.cordova.plugin.ExtendApp;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.CollectionApi;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.request.GetCollectionRequest;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.UserInfoLoader;
import com.im.message.MessageDispatcher;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.addinfo.VoiceFileMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCollectUtil {

	/**
	 * Used for both file uploads and user-name lookups; position echoes the index the caller
	 * passed, so the answer lands in the matching array slot.
	 */
	public interface FileUploadCallback {
		void onUploadSuccess(int position, String errorCode, String collectionId);

		void onUploadFailure(int position, String errorCode, String msg);
	}

	// 上传收藏文件，结果按 position 回调
	public static void uploadFavoriteFile(Context context, String type, String fileStream, String fileType, final int position, final FileUploadCallback callback) {
		// The response is read as a GetCollectionRequest; an error code of "1" counts as success
		// and hands back the new collection id.
		SoapRequest soapRequest = CollectionApi.uploadFavoriteFile(context, type, fileStream, fileType);
		new SoapRequestTask(context, new SoapRequestTask.RequestListener() {

			@Override
			public void onSuccess(ApiRequest apiRequest) {
				GetCollectionRequest request = (GetCollectionRequest) apiRequest;
				// When the cast result is null, neither callback method is called.
				if (request != null) {
					try {
						if (request.getErrorCode().equals("1")) {
							callback.onUploadSuccess(position, request.getErrorCode(), request.getCollectionId());
						} else {
							callback.onUploadFailure(position, request.getErrorCode(), "favoriteFilesUpLoad faild");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure() {
				try {
					// Transport failures pass the code "1" too, so callers must branch on which
					// method fired, not on errorCode.
					callback.onUploadFailure(position, "1", "未知错误");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				try {
					callback.onUploadFailure(position, "1", "网络错误");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start(new GetCollectionRequest(soapRequest, context));
	}

	/**
	 * Callers pass the JSON body as fileName. An empty body short-circuits with code "0" and the
	 * all-failed text, and no request is sent.
	 */
	public static void addCollectionByFields(Context context, String account, String queryField, String queryKey, String appType, String appKey, String fileAddRess, String fileName, final CollectResultCallback callback) {
		if (TextUtils.isEmpty(fileName)) {
			callback.onResult("0", context.getString(R.string.common_collect__all_failed));
			return;
		}
		SoapRequest soapRequest = CollectionApi.addCollectionInfo(context, account, queryField, queryKey, appType, appKey, fileAddRess, fileName);
		postCollection(context, soapRequest, callback);
	}

	/**
	 * Shared by the add, check and delete calls. On success the server's errorCode and collection
	 * id pass straight through. Interface failure and network error both report code "0" with a
	 * text message.
	 */
	private static void postCollection(Context context, SoapRequest soapRequest, final CollectResultCallback callback) {
		new SoapRequestTask(context, new SoapRequestTask.RequestListener() {

			@Override
			public void onSuccess(ApiRequest apiRequest) {
				GetCollectionRequest request = (GetCollectionRequest) apiRequest;
				if (request != null) {
					callback.onResult(request.getErrorCode(), request.getCollectionId());
				}
			}

			@Override
			public void onFailure() {
				if (null != callback) {
					callback.onResult("0", "接口异常");
				}
			}

			@Override
			public void onError() {
				if (null != callback) {
					callback.onResult("0", "网络出错");
				}
			}
		}).start(new GetCollectionRequest(soapRequest, context));
	}

	/**
	 * message holds the record id when errorCode is "1", and the error text when it is "0".
	 */
	public interface CollectResultCallback {
		void onResult(String errorCode, String message);
	}

	/**
	 * Connects a ChatCollectTask to a loading dialog shown on start and a toast of the final
	 * message on success or failure.
	 */
	public static void collectChatMessages(Context context, List<ImMessage> collectMessages, String groupId, String chatGroupName, String chatType) {
		ChatCollectTask collectTask = new ChatCollectTask(context, collectMessages, groupId, chatGroupName, chatType, new CollectCallback() {
			@Override
			public void onStart() {
				LoadingDialog.show(context, context.getString(R.string.common_collect_adding));
			}

			@Override
			public void onSuccess(String message) {
				LoadingDialog.dismiss();
				ToastHelper.getInstance().show(message);
			}

			@Override
			public void onFailure(String failMsg) {
				LoadingDialog.dismiss();
				ToastHelper.getInstance().show(failMsg);
			}
		});
		collectTask.beginCollect();
	}

	/**
	 * A single-use job: the fields below are filled by beginCollect and by async callbacks, so
	 * each instance collects one batch.
	 */
	public static class ChatCollectTask {
		private Context context;
		private List<ImMessage> messages;
		private String sourceId;
		private String sourceName;
		private String sourceType;
		private CollectCallback callback;
		/**
		 * True when filterCollectable dropped any message; it changes the final success text to
		 * the some-failed string.
		 */
		private boolean hasSkippedItems = false;
		/**
		 * Slot i belongs to collectedMessages.get(i). Null means still pending, and "errorMsg"
		 * marks a failed slot so that it still counts as filled.
		 */
		private String[] contentStrings;
		private String[] userNames;
		private List<ImMessage> collectedMessages;
		/**
		 * Indexes whose content or name failed; contains() checks keep an index from being listed
		 * twice when both fail.
		 */
		private List<Integer> failedIndexes = new ArrayList<>();

		public ChatCollectTask(Context context, List<ImMessage> messages, String sourceId, String sourceName, String sourceType, CollectCallback callback) {
			this.context = context;
			this.messages = messages;
			this.sourceId = sourceId;
			this.sourceName = sourceName;
			this.sourceType = sourceType;
			this.callback = callback;
		}

		/**
		 * Example: 5 messages of which 3 support collection gives arrays of length 3 and
		 * hasSkippedItems = true; 0 collectable reports failure without any network work.
		 */
		public void beginCollect() {
			collectedMessages = filterCollectable(this.messages);
			if (collectedMessages.size() == 0) {
				reportFailure(context.getString(R.string.common_collect__all_failed));
			} else {
				hasSkippedItems = collectedMessages.size() < messages.size();
				int length = collectedMessages.size();
				contentStrings = new String[length];
				userNames = new String[length];
				collectAttachments();
			}
		}

		private void collectAttachments() {
			if (collectedMessages == null || collectedMessages.size() <= 0) {
				reportFailure(context.getString(R.string.common_collect_fail));
				return;
			}

			if (callback != null) {
				// Fires before the background work so the loading dialog is up before any result
				// can come back.
				callback.onStart();
			}
			fetchContents();
		}

		/**
		 * 在线程池中准备每条消息的内容和发送者名字
		 * */
		private void fetchContents() {
			// The loop runs off the caller's thread, and loader and upload callbacks write the
			// shared arrays from wherever they are delivered.
			ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					failedIndexes.clear();

					for (int i = 0; i < collectedMessages.size(); i++) {
						ImMessage imMessage = collectedMessages.get(i);
						ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
						// Text needs no request; submission for this slot is triggered later by
						// the name callback at the same index calling checkAllDone.
						if (chatAddInfo != null && chatAddInfo instanceof TextMessageBody) {
							String text = ((TextMessageBody) chatAddInfo).getText();
							contentStrings[i] = text;
						} else if (chatAddInfo != null && chatAddInfo instanceof ImageAddInfo) {
							ImageAddInfo imageAddInfo = ((ImageAddInfo) chatAddInfo);
							String thumbnailFileUrl = imageAddInfo.getThumbnailFileUrl();

							if (!TextUtils.isEmpty(thumbnailFileUrl) && thumbnailFileUrl.startsWith("http://")) {
								contentStrings[i] = thumbnailFileUrl;
							} else {
								final int index = i;
								MessageDispatcher.loadImageMessage(imMessage, new MessageDispatcher.ImageCallback() {
									@Override
									public void onStart(ImMessage msg) {
									}

									@Override
									public void onError(ImMessage msg, String errorCode) {
										// The "errorMsg" marker fills the slot so that
										// checkAllDone can still finish, and the index is recorded
										// as failed.
										contentStrings[index] = "errorMsg";
										if (!failedIndexes.contains(index)) {
											failedIndexes.add(index);
										}
										checkAllDone();
									}

									@Override
									public void onSuccess(ImMessage msg, String fileName) {
										// 上传服务器
										int technique = fileName.lastIndexOf(".");
										// Takes the extension including the dot, for example
										// "/x/a.jpg" gives ".jpg", and sends it as the file type.
										String type = fileName.substring(technique, fileName.length());
										String encodeBase64File = null;
										try {
											encodeBase64File = ExtendApp.encodeBase64File(fileName);
											// Images upload with type "1"; files below use type
											// "2".
											uploadFavoriteFile(context, "1", encodeBase64File, type, index, new FileUploadCallback() {
												@Override
												public void onUploadSuccess(int position, String errorCode, String collectionId) {
													// The server's collection id becomes this message's
													// content in the final JSON.
													contentStrings[position] = collectionId;
													checkAllDone();
												}

												@Override
												public void onUploadFailure(int position, String errorCode, String msg) {
													contentStrings[position] = "errorMsg";
													if (!failedIndexes.contains(position)) {
														failedIndexes.add(position);
													}
													checkAllDone();
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
											contentStrings[index] = "errorMsg";
											if (!failedIndexes.contains(index)) {
												failedIndexes.add(index);
											}
											checkAllDone();
										}
									}
								});
							}
						} else if (chatAddInfo != null && chatAddInfo instanceof FileAddInfo) {
							FileAddInfo fileAddinfo = (FileAddInfo) chatAddInfo;
							String fileRemoteUrl = fileAddinfo.getRemoteUrl();
							if (!TextUtils.isEmpty(fileRemoteUrl) && fileRemoteUrl.startsWith("http://")) {
								// 直接使用远程地址
								contentStrings[i] = fileRemoteUrl;
							} else {
								String fileUrl = fileAddinfo.getLocalUrl();
								if (!TextUtils.isEmpty(fileUrl)) {
									int technique = fileUrl.lastIndexOf(".");
									// For example, "/sdcard/a.pdf" gives ".pdf"; a name without a dot gives "".
									String type = technique >= 0 ? fileUrl.substring(technique, fileUrl.length()) : "";
									String encodeBase64File = "";
									try {
										encodeBase64File = ExtendApp.encodeBase64File(fileUrl);
									} catch (Exception e) {
										e.printStackTrace();
									}
									uploadFavoriteFile(context, "2", encodeBase64File, type, i, new FileUploadCallback() {
										@Override
										public void onUploadSuccess(int position, String errorCode, String collectionId) {
											contentStrings[position] = collectionId;
											checkAllDone();
										}

										@Override
										public void onUploadFailure(int position, String errorCode, String msg) {
											contentStrings[position] = "errorMsg";
											if (!failedIndexes.contains(position)) {
												failedIndexes.add(position);
											}
											checkAllDone();
										}
									});
								} else {
									// No local path: the slot is marked failed right away, and the
									// name callback for this index makes the checkAllDone call.
									contentStrings[i] = "errorMsg";
									if (!failedIndexes.contains(i)) {
										failedIndexes.add(i);
									}
								}
							}
						}

						// 加载用户名字
						String account = getAccount(imMessage);
						// The name lookup reuses FileUploadCallback, passing the user name as its
						// third argument.
						fetchUserName(context, account, i, new FileUploadCallback() {
							@Override
							public void onUploadSuccess(int position, String errorCode, String userName) {
								userNames[position] = userName;
								checkAllDone();
							}

							@Override
							public void onUploadFailure(int position, String errorCode, String msg) {
								// An unknown user fills the name slot with the marker and counts
								// the whole message as failed.
								userNames[position] = "errorMsg";
								if (!failedIndexes.contains(position)) {
									failedIndexes.add(position);
								}
								checkAllDone();
							}
						});
					}
				}
			});
		}

		/**
		 * Called after every async result and submits only when neither array has an empty slot.
		 * Example: text plus image: after both names, content[1] is still null; the upload success
		 * fills it and submits.
		 */
		private void checkAllDone() {
			boolean allContentFilled = allFilled(contentStrings);
			boolean allUserNameFilled = allFilled(userNames);
			if (allContentFilled && allUserNameFilled) {
				submitCollection();
			}
		}

		private void submitCollection() {
			// Any failed index blocks submission; both the all-failed and some-failed cases report
			// the same fail string.
			if (failedIndexes != null && !failedIndexes.isEmpty()) {
				if (failedIndexes.size() == collectedMessages.size()) {
					// 全部失败
					reportFailure(context.getString(R.string.common_collect_fail));
				} else {
					// 部分失败
					reportFailure(context.getString(R.string.common_collect_fail));
				}
			} else {
				// 全部成功，开始组装json，上传服务器
				String json = buildChatJson(collectedMessages, contentStrings, userNames);
				Logger2.debug("CollectChatMessageJson " + json);
				// Maps sourceId to queryField, sourceName to queryKey, app type "1", sourceType to
				// appKey, an empty address, and the JSON as fileName.
				ChatCollectUtil.addCollectionByFields(context,
						UserSession.getCurrentUserAccount(),
						sourceId,
						sourceName,
						"1",
						sourceType,
						"",
						json, new CollectResultCallback() {
							@Override
							public void onResult(String errorCode, String recordId) {
								Logger2.debug("addCollectionInfo result " + errorCode + " " + recordId);
								// Code "0" carries an error text in recordId, from postCollection
								// or the empty-body check; any other code besides "1" gets the
								// generic failure string.
								if (errorCode.equals("1")) {
									if (hasSkippedItems) {
										reportSuccess(context.getString(R.string.common_collect__some_failed));
									} else {
										reportSuccess(context.getString(R.string.common_collect_sus));
									}
								} else if (errorCode.equals("0")) {
									reportFailure(recordId);
								} else {
									reportFailure(context.getString(R.string.common_collect_fail));
								}
							}
						});
			}
		}

		/**
		 * Falls back to a toast when the task has no callback.
		 */
		private void reportFailure(String msg) {
			if (callback != null) {
				callback.onFailure(msg);
			} else {
				ToastHelper.getInstance().show(msg);
			}
		}

		private void reportSuccess(String msg) {
			if (callback != null) {
				callback.onSuccess(msg);
			} else {
				ToastHelper.getInstance().show(msg);
			}
		}

		/**
		 * TextUtils.isEmpty treats null and "" alike, so both count as pending. A zero-length
		 * array counts as filled.
		 */
		private boolean allFilled(String[] array) {
			for (String s : array) {
				if (TextUtils.isEmpty(s)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Keeps the input order so that indexes line up with the content and name arrays.
	 */
	private static ArrayList<ImMessage> filterCollectable(List<ImMessage> collectMessages) {
		ArrayList<ImMessage> result = new ArrayList<>();
		for (int i = 0; i < collectMessages.size(); i++) {
			ImMessage im = collectMessages.get(i);
			if (im.supportCollect()) {
				result.add(im);
			}
		}
		return result;
	}

	/**
	 * Produces {"root":{"InfoList":{"Info":[{Account,Name,ChatTime,ContentStr,Type},…]}}}, one
	 * entry per message, reading both arrays by index. An empty list returns "".
	 */
	private static String buildChatJson(List<ImMessage> messages, String[] msgContents, String[] fromNames) {
		if (messages.size() <= 0) {
			return "";
		}

		JSONObject root = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			// Created per call, so the formatter is never shared between threads.
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			for (int i = 0; i < messages.size(); i++) {
				ImMessage imMessage = messages.get(i);
				JSONObject info = new JSONObject();
				info.put("Account", getAccount(imMessage));
				info.put("Name", fromNames[i]);
				info.put("ChatTime", DateUtils.formatMillis(imMessage.getMsgTime(), dataFormat));
				info.put("ContentStr", msgContents[i]);
				info.put("Type", getMessageType(imMessage));
				jsonArray.put(info);
			}

			JSONObject infoObject = new JSONObject();
			infoObject.put("Info", jsonArray);

			JSONObject infoList = new JSONObject();
			infoList.put("InfoList", infoObject);

			root.put("root", infoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root.toString();
	}

	/**
	 * Both branches give the same string as getFromId(), because the else branch runs only when
	 * the two are equal.
	 */
	private static String getAccount(ImMessage imMessage) {
		String account;
		if (!imMessage.getFromId().equals(UserSession.getCurrentUserAccount())) {
			account = imMessage.getFromId();
		} else {
			account = UserSession.getCurrentUserAccount();
		}
		return account;
	}

	/**
	 * Any chat info that is not one of these three types, or null, yields an empty Type.
	 */
	private static String getMessageType(ImMessage imMessage) {
		String msgType = "";
		ChatAddInfo msgChatAddInfo = imMessage.getChatAddInfo();

		if (msgChatAddInfo != null && msgChatAddInfo instanceof TextMessageBody) {
			msgType = "TEXT";
		} else if (msgChatAddInfo != null && msgChatAddInfo instanceof ImageAddInfo) {
			msgType = "PIC";
		} else if (msgChatAddInfo != null && msgChatAddInfo instanceof VoiceFileMessage) {
			msgType = "AUDIO";
		}
		return msgType;
	}

	/**
	 * Success passes an empty code and the user name; not-found passes empty strings; exceptions
	 * from the callback are printed and dropped.
	 */
	private static void fetchUserName(Context context, String userId, final int position, final FileUploadCallback callback) {
		UserInfoLoader.getInstance().fetchUserInfo(context, userId, new UserInfoLoader.UserInfoListener() {
			@Override
			public void onUserInfoLoaded(final ChatContact simpleUserInfo) {
				try {
					callback.onUploadSuccess(position, "", simpleUserInfo.getUserName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onUserNotFound(String userId) {
				super.onUserNotFound(userId);
				try {
					callback.onUploadFailure(position, "", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public interface CollectCallback {
		void onStart();

		void onSuccess(String msg);

		void onFailure(String msg);
	}

	/**
	 * Posts a checkFileIsCollection request and relays its code and id through postCollection.
	 */
	public static void addCollectionSimple(Context context, String moduleId, String extend, final ChatCollectUtil.CollectResultCallback callback) {
		SoapRequest soapRequest = CollectionApi.checkFileIsCollection(context, moduleId, extend);
		postCollection(context, soapRequest, callback);
	}

	/**
	 * 添加收藏（公文附件）
	 * 类型type=2
	 */
	public static void addDocCollection(Context context, String fileName, String docId, String iconPath, final ChatCollectUtil.CollectResultCallback callback) {
		// Doc favorites use app type "2", with iconPath as appKey, fileName as the address, and
		// the doc JSON as the body.
		ChatCollectUtil.addCollectionByFields(context, UserSession.getCurrentUserAccount(), "", "", "2", iconPath, fileName, ChatCollectUtil.buildDocJson(fileName, docId), callback);
	}

	/**
	 * Same envelope as the chat JSON, with one Info entry of {docTitle, docId}.
	 */
	private static String buildDocJson(String fileName, String docId) {
		JSONObject root = new JSONObject();
		try {
			JSONObject info = new JSONObject();
			info.put("docTitle", fileName);
			info.put("docId", docId);

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(info);

			JSONObject infoObject = new JSONObject();
			infoObject.put("Info", jsonArray);

			JSONObject infoList = new JSONObject();
			infoList.put("InfoList", infoObject);

			root.put("root", infoList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root.toString();
	}

	/**
	 * 删除若干个收藏（支持单个和多个，id 用 # 连接）
	 */
	public static void addCollectionList(Context context, List<String> collectionIds, final ChatCollectUtil.CollectResultCallback callback) {
		// Example: ["a","b","c"] becomes "a#b#c", sent as one deleteCollectionInfo request.
		String fileName = joinIds(collectionIds);
		SoapRequest soapRequest = CollectionApi.deleteCollectionInfo(context, fileName);
		postCollection(context, soapRequest, callback);
	}

	/**
	 * An empty list yields "", and a single id is returned without any separator.
	 */
	private static String joinIds(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (i != 0) {
				sb.append("#");
			}
			sb.append(ids.get(i));
		}
		return sb.toString();
	}

	/**
	 * 删除一条收藏
	 */
	public static void addSingleCollection(Context context, String collectionId, final ChatCollectUtil.CollectResultCallback callback) {
		// Wraps one id in a list so it goes through the same #-joined delete request.
		List<String> ids = new ArrayList<>();
		ids.add(collectionId);
		addCollectionList(context, ids, callback);
	}

}
