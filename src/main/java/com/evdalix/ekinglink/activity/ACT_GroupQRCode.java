/*
 * Shows a group's share card with its avatar, its name and a QR code, and lets the user forward
 * the card, share it to WeChat or save it as a PNG. loadData calls loadQRCode. That registers
 * verification info with the server through requestQRCodeUrl, builds a URL from the returned Id
 * and draws it into a bitmap. Only then does the more-menu button become visible.
 * groupChangeListener reloads the avatar when this group changes; it is added in loadData and
 * removed in onDestroy. The forward item opens a picker with request code 49153, and
 * onActivityResult sends the picked targets to sendPickedImages.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ShareMenuAdapter;
import com.evdalix.ekinglink.base.Base64Util;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.MenuItem2;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.GroupHeadLoader;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.QrCodeUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.net.callback.MessageListener;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.message.TextMessage;
import com.im.listener.ListenerRegistry;
import com.im.listener.StringEventAdapter;
import com.im.message.ChatMessageSender;
import com.im.message.MessageForwarder;
import com.im.message.MessageUtils;
import com.im.message.StringFlagPair;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareChannels;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_GroupQRCode extends ACT_Base implements View.OnClickListener {

	/**
	 * These three are read from the intent in onContentViewReady; loadData and the listener depend
	 * on them.
	 */
	private String groupId;
	private boolean isDiscuss;
	private String groupName;

	private ImageView headImage;
	private ImageView qrCodeImage;
	private TextView nameText;
	private TextView descText;
	private TextView qrCodeDescText;
	private TextView underlineHintText;
	private View contentLayout;
	private View parentLayout;


	/**
	 * Both callbacks check the incoming id against this screen's groupId, so events for other
	 * groups are ignored, and then reload the avatar into headImage.
	 */
	private StringEventAdapter groupChangeListener = new StringEventAdapter() {
		@Override
		public void onGroupUpdated(String groupId) {
			if (TextUtils.equals(ACT_GroupQRCode.this.groupId, groupId)) {
				GroupHeadLoader.getInstance().loadAvatar(ACT_GroupQRCode.this, ACT_GroupQRCode.this.groupId, ACT_GroupQRCode.this.groupName, headImage);
			}
		}

		@Override
		public void onGroupHeadChanged(String groupId) {
			if (TextUtils.equals(ACT_GroupQRCode.this.groupId, groupId)) {
				GroupHeadLoader.getInstance().loadAvatar(ACT_GroupQRCode.this, ACT_GroupQRCode.this.groupId, ACT_GroupQRCode.this.groupName, headImage);
			}
		}
	};
	/**
	 * Built on the first showMenu call and reused afterwards; menuAdapter and menuItems are
	 * created at the same time.
	 */
	private ListPopupWindow popupMenu = null;
	private ShareMenuAdapter menuAdapter;
	private List<MenuItem2> menuItems;

	public ACT_GroupQRCode() {
	}

	/**
	 * The three extra keys must match those read in onContentViewReady.
	 */
	public static void start(Context context, String groupId, boolean isDiscuss, String groupName) {
		Intent intent = new Intent(context, ACT_GroupQRCode.class);
		intent.putExtra("GROUPID_KEY", groupId);
		intent.putExtra("ISDISCUSS_KEY", isDiscuss);
		intent.putExtra("GROUPNAME_KEY", groupName);
		ActivityNavigator.startActivity(context, intent);

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.ui_myqrcode;
	}

	@Override
	protected void onContentViewReady(View contentView) {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("GROUPID_KEY");
		isDiscuss = intent.getBooleanExtra("ISDISCUSS_KEY", false);
		groupName = intent.getStringExtra("GROUPNAME_KEY");
		// The title depends on the discuss flag; the rest of the screen is the same for both
		// kinds.
		if (isDiscuss) {
			titleText.setText(getString(R.string.discuss_chat_detail_share));
		} else {
			titleText.setText(getString(R.string.group_chat_detail_share));
		}
		headImage = (ImageView) contentView.findViewById(R.id.image_head);
		qrCodeImage = (ImageView) contentView.findViewById(R.id.image_qrcode);
		nameText = (TextView) contentView.findViewById(R.id.text_name);
		descText = (TextView) contentView.findViewById(R.id.text_des);
		qrCodeDescText = (TextView) contentView.findViewById(R.id.textview_qrcode_des);
		contentLayout = contentView.findViewById(R.id.layout_qrcode_content);
		parentLayout = contentView.findViewById(R.id.layout_qrcode_parent);

		underlineHintText = (TextView) contentView.findViewById(R.id.textview_qrcode_underline_hint);
		nameText.setSingleLine(false);
		nameText.setMaxLines(2);
		nameText.setText(groupName);
		descText.setVisibility(View.GONE);

		qrCodeDescText.setText(getString(R.string.manager_group_qrcode_desc));
		DateUtils.now();

		// The description is pinned to the parent's bottom with a 30 dp bottom margin. The
		// underline hint below uses the same rule with a 10 dp margin.
		RelativeLayout.LayoutParams qrDescLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		qrDescLayoutParams.setMargins(0, 0, 0, DensityUtil2.dip2px(this, 30.0F));
		qrDescLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		qrCodeDescText.setLayoutParams(qrDescLayoutParams);

		RelativeLayout.LayoutParams underlineHintLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		underlineHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		underlineHintLayoutParams.setMargins(0, 0, 0, DensityUtil2.dip2px(this, 10.0F));
		underlineHintText.setVisibility(View.VISIBLE);
		underlineHintText.setText(getResources().getString(R.string.manager_group_qrcode_underline));
		underlineHintText.setLayoutParams(underlineHintLayoutParams);

		// The more button gets its icon and click handler here, but it is made visible only in the
		// QR success callback.
		titleRightImage.setImageResource(R.drawable.ic_menu_more);
		titleRightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		titleRightImage.setOnClickListener(this);
	}

	@Override
	protected void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// The QR request starts before the change listener is added.
		loadQRCode();
		ListenerRegistry.getStringEventListeners().addFirst(groupChangeListener);
	}


	@Override
	protected void onDestroy() {
		ListenerRegistry.getStringEventListeners().remove(groupChangeListener);
		super.onDestroy();
	}

	private void loadQRCode() {
		// The avatar loads right away. The loading dialog stays up until one of the two callbacks
		// dismisses it.
		GroupHeadLoader.getInstance().loadAvatar(this, groupId, groupName, headImage);
		LoadingDialog.showDialog(this, getString(R.string.group_create_qrcode));
		requestQRCodeUrl(this, UserSession.getCurrentUserAccount(), groupId, new QRCodeCallback() {
			@Override
			public void onSuccess(String qrcodeUrl) {
				LoadingDialog.dismiss();
				// If the view has no width yet, 450 is used instead. A width of 0 gives a 450 by
				// 450 bitmap, and the code is always square.
				int imageWidth = DensityUtil2.getViewWidth(qrCodeImage);
				if (imageWidth <= 0) {
					imageWidth = 450;
				}
				Bitmap bitmap = QrCodeUtil.createQrBitmap(qrcodeUrl, imageWidth, imageWidth);
				qrCodeImage.setImageBitmap(bitmap);
				// The menu button is revealed only after the code is drawn; the failure path never
				// shows it.
				titleRightImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure() {
				LoadingDialog.dismiss();
				ToastHelper.getInstance().show(getString(R.string.group_create_qrcode_fail));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftLayout) {
			onBackPressed();
		} else if (v == titleRightImage) {
			showMenu();
		}
	}

	private void showMenu() {
		if (popupMenu == null) {
			popupMenu = new ListPopupWindow(this);
			menuItems = new ArrayList<>();
			menuItems.add(new MenuItem2(100, getString(R.string.common_forward), R.drawable
					.icon_forward, true));
			menuItems.add(new MenuItem2(102, getString(R.string.qr_code_save_to_local),
					R.drawable.img_qrcode_save, true));
			menuItems.add(new MenuItem2(101, getString(R.string.shareto_wechat), R.drawable
					.icon_share_wechat, true));
			menuAdapter = new ShareMenuAdapter(this, menuItems);
			popupMenu.setAdapter(menuAdapter);
			popupMenu.setAnchorView(titleRoot);
			final float menuWidth = getResources().getDimension(R.dimen.menu_width);
			final float menuOffset = getResources().getDimension(R.dimen.menu_horizontaloffset);
			// The menu's left edge is placed so its right edge sits menuOffset from the screen's
			// right side. For example, a screen of 1080, a width of 400 and an offset of 20 give
			// 1080 − 400 − 20 = 660.
			final int marginRight = (int) (DensityUtil2.getScreenWidth(this) - menuWidth - menuOffset);
			popupMenu.setWidth((int) menuWidth);
			popupMenu.setHorizontalOffset(marginRight);
			popupMenu.setVerticalOffset(0);
			popupMenu.setModal(true);
			popupMenu.setAnimationStyle(R.style.popmenu_animation);
			popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The popup closes before the chosen action runs.
					if (popupMenu != null) {
						popupMenu.dismiss();
					}
					if (menuAdapter != null) {
						MenuItem2 menuItem = menuAdapter.getMenuItem(position);
						if (menuItem != null) {
							// The switch uses the ids given to the MenuItem2 entries above, not
							// list positions; the list order is forward, save, then WeChat.
							switch (menuItem.getId()) {
								case 100://转发
									// This request code must match the case in onActivityResult.
									PickerIntents.startPicker(ACT_GroupQRCode.this, 49153);
									LifecycleTracker.reportEvent("点击转发", "");
									break;
								case 101://微信
									ShareEntity shareEntity = buildShareEntity();
									LifecycleTracker.reportEvent("点击微信", "");
									if (shareEntity != null) {
										// buildShareEntity returns null when the capture fails;
										// that case shows a share-failed toast instead.
										ShareDispatcher.dispatchShare(ACT_GroupQRCode.this, "Wechat",
												shareEntity, shareListener);
									} else {
										ToastHelper.getInstance().show(getString(R.string.share_app_failed));
									}
									break;
								case 102://保存图片
									LifecycleTracker.reportEvent("点击保存图片", "");
									try {
										// Save and WeChat capture contentContainer, while
										// forwarding captures parentLayout.
										Bitmap bitmap = BitmapUtils.captureView(contentContainer);
										if (bitmap != null) {
											String dirPath = ImageUtils.getImageSaveDir();
											// The file name is a formatted string resource with
											// groupName, plus ".png", appended straight to the
											// directory path. buildGroupCardMessage writes to the
											// same path.
											String filePath = dirPath + getString(R.string.manager_group_qrcode_savename, groupName) + ".png";
											FileUtil2.saveBitmap(ACT_GroupQRCode.this, bitmap, filePath);
											ToastHelper.getInstance().show(getString(R.string.common_saveimage_success,
													dirPath));
										} else {
											ToastHelper.getInstance().show(getString(R.string.common_saveimage_fail));
										}
									} catch (IOException e) {
										e.printStackTrace();
										ToastHelper.getInstance().show(getString(R.string.common_saveimage_fail));
									}
									break;
							}
						}
					}
				}
			});
		}
		// The list view only exists once the popup is shown, so the scrollbar is turned off after
		// show().
		popupMenu.show();
		popupMenu.getListView().setVerticalScrollBarEnabled(false);
	}

	private ShareListener shareListener = new ShareListener() {
		@Override
		public void onResult(String channelName, int status, String result) {
			// A toast appears only when the status counts as shareable and the result text is
			// non-empty.
			if (ShareChannels.isShareable(status) && !TextUtils.isEmpty(result)) {
				ToastHelper.getInstance().show(result);
			}
		}
	};

	/**
	 * Returns null when the capture gives no bitmap or throws; the exception is only printed.
	 */
	private ShareEntity buildShareEntity() {
		ShareEntity shareEntity = null;
		try {
			Bitmap bitmap = BitmapUtils.captureView(contentContainer);
			if (bitmap != null) {
				shareEntity = new ShareEntity("", "");
				shareEntity.setBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareEntity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return for the forward request code is handled; the picked items are
		// taken from PickerIntents.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 49153:
					List<PickerIntents.PickerItem> selecteds = PickerIntents.takePickedItems();
					sendPickedImages(selecteds);
					break;
			}
		}
	}

	private void sendPickedImages(List<PickerIntents.PickerItem> selecteds) {
		// A null or empty selection does nothing and shows no dialog.
		if (selecteds != null && selecteds.size() != 0) {
			MessageForwarder.ForwardCallback callback = new MessageForwarder.ForwardCallback() {
				@Override
				public void onStart() {
					LoadingDialog.showOnMainThread(ACT_GroupQRCode.this, getString(R.string.repeat_begining), false);
				}

				@Override
				public void onFailure(ImMessage message, String errorInfo) {
					LoadingDialog.dismiss();
					ToastHelper.getInstance().show(getString(R.string.repeat_fail));
				}

				@Override
				public void onSuccess(ImMessage message) {
					LoadingDialog.dismiss();
					ToastHelper.getInstance().show(getString(R.string.repeat_success));
				}
			};
			List<StringFlagPair> forwardList = new ArrayList<>();
			for (PickerIntents.PickerItem item : selecteds) {
				// Each target becomes an id with a flag telling a group from a single contact.
				boolean isGroup = PickerIntents.isGroupItem(item);
				forwardList.add(new StringFlagPair(item.getId(), isGroup));
			}
			ImMessage imMessage = buildGroupCardMessage();
			// If no message could be built, the loading dialog is dismissed and a failure toast is
			// shown.
			if (imMessage != null) {
				MessageForwarder.forwardOne(imMessage, forwardList, callback);
			} else {
				LoadingDialog.dismiss();
				ToastHelper.getInstance().show(getString(R.string.repeat_fail));
			}
		}
	}

	/**
	 * Saves a screenshot of parentLayout as a PNG and wraps it in a chat message with empty text.
	 * The message subtype is set to IMAGE. Returns null if the capture gives nothing or any step
	 * throws.
	 */
	private ImMessage buildGroupCardMessage() {
		ImMessage imMessage = null;
		try {
			Bitmap bitmap = BitmapUtils.captureView(parentLayout);
			if (bitmap != null) {
				String dirPath = ImageUtils.getImageSaveDir();
				String filePath = dirPath +  getString(R.string.manager_group_qrcode_savename, groupName) + ".png";
				FileUtil2.saveBitmap(ACT_GroupQRCode.this, bitmap, filePath);
				ImageAddInfo addInfo = ImageAddInfo.createFromPath(filePath);
				imMessage = ChatMessageSender.getInstance().createChatMessage("", addInfo, new TextMessage(""), false);
				//设置为图片类型
				imMessage.setSubType(MessageUtils.msgTypeToInt(ECMessage.Type.IMAGE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imMessage;
	}

	/**
	 * Delivers the built QR URL on success; onFailure takes no details.
	 */
	public interface QRCodeCallback {
		void onSuccess(String qrcodeUrl);

		void onFailure();
	}

	/**
	 * Builds a JSON object holding the type, groupId and account, Base64-encodes it, then
	 * URL-encodes it. It sends the result as businessContent in an AddVerificationInfo request
	 * that uses the session account and groupId as verificationId. The reply is read by tag name.
	 */
	public static void requestQRCodeUrl(final Context context, String account, String groupId, final
	QRCodeCallback callback) {
		JSONObject object = new JSONObject();
		try {
			object.put("QRCodeType", "group");
			object.put("groupId", groupId);
			object.put("userAccount", account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String value = object.toString();
		try {
			value = Base64Util.encode(value.getBytes());
			value = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
		}
		NetRequest request = NetRequest.create("AddVerificationInfo").addParam("account", UserSession
				.getCurrentUserAccount()).addParam("verificationId", groupId).addEncodedParam
				("businessContent", value, true);
		request.executeAsync(context, new MessageListener() {
			@Override
			public void onMessage(String result) {
				String errorCode = DeviceUtils.extractTag(result, "ErrorCode");
				// Success needs an ErrorCode tag of exactly "0"; a missing or different code calls
				// onFailure.
				if (!TextUtils.isEmpty(errorCode) && errorCode.equals("0")) {
					String codeId = DeviceUtils.extractTag(result, "Id");
					String url = "";
					try {
						// The returned Id is wrapped in JSON, then Base64- and URL-encoded. The
						// user account is URL-encoded too, and both become query parameters. If
						// any step throws, url stays empty and onSuccess still receives it.
						JSONObject param = new JSONObject();
						param.put("codeId", codeId);
						String paramsValue = Base64Util.encode(param.toString().getBytes());
						paramsValue = URLEncoder.encode(paramsValue, "UTF-8");
						String user = UserSession.getCurrentUserAccount();
						user = URLEncoder.encode(user, "UTF-8");
						url = "http://qrcode.example/m/WakeupCommon.html?path=group&useraccount=" + user +
								"&params=" + paramsValue;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (callback != null) {
						callback.onSuccess(url);
					}
				} else {
					if (callback != null) {
						callback.onFailure();
					}
				}
			}

			@Override
			public void onEvent(String messageId, String result, String error) {
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}


}
