/*
 * Converts a user profile into a vCard 4.0 string, renders text as a black-and-white QR bitmap,
 * routes scanned text to the right screen or backend call, and decodes barcodes from bitmaps.
 * QrScanHandler.handleScanResult sorts scanned text into MECARD, vCard or a URI on a listed host,
 * and hands each kind to a private handler. Each handler opens a screen, sends an asynchronous
 * request, or falls back to the unknown-code screen, and reports an integer outcome code to the
 * optional ScanListener. QrCodeDecoder decodes with ZXing using one shared set of hints, either on
 * the calling thread or on the class-wide thread pool. The X-USERACCOUNT property that toVCard
 * writes is the same property handleVCard reads back to open a user's detail page.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_AuthLogin;
import com.evdalix.ekinglink.activity.ACT_NotThisQRCode;
import com.evdalix.ekinglink.activity.ACT_QRScanLogin;
import com.evdalix.ekinglink.api.CarSignInApi;
import com.evdalix.ekinglink.base.Base64Util;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.im.cache.DeviceType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.RawProperty;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without an instance. The thread pool below is used
 * only by QrCodeDecoder.decodeAsync.
 */
public class QrCodeUtil {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core thread count is one more than the processor count, so 4 processors give 5 core
     * threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * The maximum thread count is twice the processor count plus one, so 4 processors give 9
     * threads.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * The queue is bounded at 128 pending tasks, so submissions beyond that capacity do not wait
     * indefinitely.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);
    /**
     * ThreadPoolExecutor grows to the core size first, then queues tasks, and adds threads up to
     * the maximum only once the queue is full. With 4 processors that is 5 running, 128 queued and
     * 4 more threads, which makes 137 tasks in flight. One more task makes execute throw
     * RejectedExecutionException under the default policy. Threads above the core size are
     * released after 1 idle second.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE
    );

    /**
     * 用户实例转VCard字符串
     *
     * @param userDetail 用户实例
     * @return VCard字符串
     */
    public static String toVCard(EvdalixUserDetail userDetail) {
        // A null user yields an empty string rather than an empty vCard.
        if (userDetail == null) return "";
        // Each property below is added only when its getter returns non-empty text, so missing
        // fields produce no property at all instead of blank entries.
        VCard vCard = new VCard();
        // 用户名
        if (!TextUtils.isEmpty(userDetail.getUserName())) vCard.setFormattedName(userDetail.getUserName());
        // 昵称
        if (!TextUtils.isEmpty(userDetail.getNickName())) vCard.setNickname(userDetail.getNickName());
        // 手机号
        if (!TextUtils.isEmpty(userDetail.getMobile())) vCard.addTelephoneNumber(userDetail.getMobile(), TelephoneType.CELL);
        // 电话
        if (!TextUtils.isEmpty(userDetail.getPhone())) vCard.addTelephoneNumber(userDetail.getPhone(), TelephoneType.WORK);
        // 公司名
        if (!TextUtils.isEmpty(userDetail.getCompanyFullName())) vCard.setOrganization(userDetail.getCompanyFullName());
        // 职位
        if (!TextUtils.isEmpty(userDetail.getPositionName())) vCard.addTitle(userDetail.getPositionName());
        // 个人生日
        if (!TextUtils.isEmpty(userDetail.getBirthday())) vCard.setBirthday(new Birthday(userDetail.getBirthday()));
        // 工作地址
        if (!TextUtils.isEmpty(userDetail.getOfficeAddress())) {
            // The whole office address goes into the street field of a single address typed WORK.
            // No other address parts are filled.
            Address address = new Address();
            address.setStreetAddress(userDetail.getOfficeAddress());
            address.getTypes().add(AddressType.WORK);
            vCard.addAddress(address);
        }
        // 个人主页
        if (!TextUtils.isEmpty(userDetail.getPersonalHomepage())) vCard.addUrl(userDetail.getPersonalHomepage());
        // 邮箱
        if (!TextUtils.isEmpty(userDetail.getEmail())) vCard.addEmail(userDetail.getEmail(), EmailType.WORK);
        // 扩展属性(用户ID)
        if (!TextUtils.isEmpty(userDetail.getUserID())) vCard.setExtendedProperty("X-USERID", userDetail.getUserID());
        // 扩展属性(用户账户)
        if (!TextUtils.isEmpty(userDetail.getUserAccount())) vCard.setExtendedProperty("X-USERACCOUNT", userDetail.getUserAccount());

        // The card is written as vCard 4.0. The X-USERACCOUNT property set above is what
        // handleVCard looks up when such a card is scanned.
        String vCardString = Ezvcard.write(vCard).version(VCardVersion.V4_0).go();

        Logger2.debug("VCard string:\n" + vCardString);

        return vCardString;
    }

    /**
     * 生成二维码
     *
     * @param content 二维码内容
     * @param w       宽
     * @param h       高
     * @return 二维码位图
     */
    public static Bitmap createQrBitmap(String content, int w, int h) {
        try {
            // Null or empty content skips encoding, and the method then returns null.
            if (content != null && !"".equals(content) && content.length() >= 1) {
                // 配置参数
                Hashtable hst = new Hashtable();
                // The UTF-8 hint lets non-ASCII names and addresses be encoded rather than
                // restricted to the default character set.
                hst.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8"); // 字符编码
                // A margin of 0 stops the writer from adding its own quiet zone around the
                // modules.
                hst.put(com.google.zxing.EncodeHintType.MARGIN, 0); // 边框距
                com.google.zxing.common.BitMatrix c;
                c = new com.google.zxing.qrcode.QRCodeWriter().encode(content, // 将字符串转为矩阵数组
                        com.google.zxing.BarcodeFormat.QR_CODE, w, h, hst);
                // Pixels are stored row by row, so pixel (x, y) sits at y*w+x. With w=200, pixel
                // (3, 1) is index 203. Set matrix bits become black and clear bits become white.
                int[] arr = new int[w * h]; // 生成二维码图片数据
                int x, y;
                for (y = 0; y < h; y++) {
                    for (x = 0; x < w; x++) {
                        if (c.get(x, y)) arr[y * w + x] = Color.BLACK; //  black pixel
                        else arr[y * w + x] = Color.WHITE; // white pixel
                    }
                }
                // The stride equals w because each row in the array is exactly w pixels long.
                // RGB_565 keeps no alpha, which suits a pure black-and-white image.
                return Bitmap.createBitmap(arr, 0, w, w, h, Bitmap.Config.RGB_565); // 返回二维码位图
            }
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
        // Null is returned both for empty content and when ZXing throws WriterException, so
        // callers must check the result before using it.
        return null;
    }

    /**
     * 二维码扫码结果处理器
     */
    public static final class QrScanHandler {

        /**
         * isAllowedHost matches the host against this list exactly. A URI whose host is not listed
         * skips every URI rule and ends on the unknown-code screen.
         */
        private static final String[] ALLOWED_HOSTS = {
                "app1.company-a.example", "app1.company-b.example", "app2.company-a.example",
                "app3.company-a.example", "app3.company-b.example", "10.70.71.33",
                "qrcode.example"
        };

        /**
         * The outcome codes passed to onSuccess are 1 for a personal card, 2 for a group URI, 3
         * for a car sign-in, 4 for a QR login, 5 for a third-party authorization and 8 for a
         * verified group code. The codes passed to onFailure are 1 for an unknown code, 2 for car
         * sign-in, 3 for QR login and 4 for authorization.
         */
        public interface ScanListener {
            void onSuccess(int result);

            void onFailure(int result);
        }

        /**
         * Checks run in a fixed order: MECARD first, then vCard, then URI rules, then the
         * unknown-code fallback. Empty text returns at once and notifies no listener. Some
         * branches report their outcome later, from network callbacks.
         */
        public static void handleScanResult(
                final Context context,
                final String qrCode,
                final ScanListener scanListener
        ) {
            if (TextUtils.isEmpty(qrCode)) return;
            Logger2.debug(qrCode);
            // The MECARD prefix must start the text exactly. The same marker appearing later does
            // not count.
            if (qrCode.indexOf("MECARD:") == 0) { // MECARD二维码
                handleMeCard(context, qrCode, scanListener);
                return;
            }
            // Text needs BEGIN:VCARD at the very start and END:VCARD somewhere after it. Otherwise
            // it is treated as a URI.
            if (qrCode.indexOf("BEGIN:VCARD") == 0 &&
                    qrCode.indexOf("END:VCARD") > 0) {// VCARD二维码
                handleVCard(context, qrCode, scanListener);
                return;
            }
            // URI二维码
            try {
                // Uri.parse does not validate its input, so malformed text usually just yields a
                // null host. The outer catch sends anything that throws to the unknown-code
                // screen.
                Uri uri = Uri.parse(qrCode);
                if (isAllowedHost(uri.getHost())) {
                    String ddType = uri.getQueryParameter("ddtype");
                    if (!TextUtils.isEmpty(ddType)) {
                        // The group and CarSign values must match in exact case, while QRCodeLogin
                        // and ThirdPartyAuthLogin below are compared ignoring case.
                        if (ddType.equals("group")) {// 扫描群身份识别二维码
                            String grpID = uri.getQueryParameter("groupId");
                            String userAccount = uri.getQueryParameter("userAccount");
                            // Without a groupId this branch does not return, so control continues
                            // to the path rule below.
                            if (!TextUtils.isEmpty(grpID)) {
                                ActivityNavigator.openGroupDetail(context, grpID, userAccount);
                                LifecycleTracker.reportEvent("\u626b\u63cf\u7fa4\u7ec4\u4e8c\u7ef4\u7801","");
                                if (scanListener != null)
                                    scanListener.onSuccess(2);
                                return;
                            }
                        } else if (ddType.equals("CarSign")) { // 扫描车辆签到二维码
                            String carID = uri.getQueryParameter("CarId");
                            if (!TextUtils.isEmpty(carID)) {
                                handleCarSign(context, carID, scanListener);
                                LifecycleTracker.reportEvent("\u626b\u63cf\u8f66\u8f86\u7b7e\u5230\u4e8c\u7ef4\u7801","");
                                return;
                            }
                        } else if (ddType.equalsIgnoreCase("QRCodeLogin")) {// 扫描New.Do登录二维码
                            String guid = uri.getQueryParameter("guid");
                            if (!TextUtils.isEmpty(guid)) {
                                String deviceType = uri.getQueryParameter("devicetype");
                                // Only an absent devicetype parameter is replaced with the Window
                                // code. A present but empty value is passed on unchanged.
                                if (deviceType == null)
                                    deviceType = String.valueOf(DeviceType.Window.getCode());
                                // A status of "1" is sent together with the guid and the current
                                // account.
                                handleQrLogin(context, guid, deviceType, "1", scanListener);
                                LifecycleTracker.reportEvent("\u626b\u63cfNew.Do\u767b\u5f55\u4e8c\u7ef4\u7801","");
                                return;
                            }
                        } else if (ddType.equalsIgnoreCase("ThirdPartyAuthLogin")) { //平台授权登录二维码
                            String guid = uri.getQueryParameter("guid");
                            if (!TextUtils.isEmpty(guid)) {
                                handleThirdPartyLogin(context, guid, scanListener);
                                LifecycleTracker.reportEvent("\u626b\u63cf\u7b2c\u4e09\u65b9\u767b\u5f55\u4e8c\u7ef4\u7801","");
                                return;
                            }
                        }
                    }
                    // This rule is reached when ddtype is missing or unrecognized, or when its
                    // required parameter is absent.
                    String path = uri.getQueryParameter("path");
                    if (TextUtils.equals(path, "group")) {
                        String params = uri.getQueryParameter("params");
                        String paramsStr = params;
                        if (!TextUtils.isEmpty(paramsStr)) {
                            try {
                                // The params value is URL-decoded and then Base64-decoded. If
                                // either step throws, paramsStr keeps whatever it held before the
                                // failure: the raw value, or the URL-decoded text if only the
                                // Base64 step failed.
                                paramsStr = URLDecoder.decode(paramsStr, "UTF-8");
                                paramsStr = new String(Base64Util.decode(paramsStr));
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        if (!TextUtils.isEmpty(paramsStr)) {
                            try {
                                JSONObject json = new JSONObject(paramsStr);
                                // getJsonString returns an empty string for a missing key, so a
                                // JSON object without codeId leads to the unknown-code screen.
                                String codeId = getJsonString(json, "codeId");
                                if (!TextUtils.isEmpty(codeId)) {
                                    // The request is asynchronous. The return below exits at once,
                                    // and the listener hears about the result only from the
                                    // success path inside onMessage.
                                    NetRequest.create("GetVerificationInfo")
                                            .addParam("id", codeId)
                                            .executeAsync(context, new MessageListener() {
                                                @Override
                                                public void onMessage(String msg) {
                                                    String errorCode = DeviceUtils.extractTag(msg, "ErrorCode");
                                                    // Only an ErrorCode of exactly "0" continues. Any
                                                    // other value, or a missing one, ends in the limit
                                                    // toast.
                                                    if (!TextUtils.isEmpty(errorCode) && errorCode.equals("0")) {
                                                        String businessContent = DeviceUtils.extractTag(msg, "BusinessContent");

                                                        try {
                                                            if (!TextUtils.isEmpty(businessContent)) {
                                                                try {
                                                                    businessContent = URLDecoder.decode(businessContent, "UTF-8");
                                                                    businessContent = new String(Base64Util.decode(businessContent));
                                                                } catch (Exception e) {
                                                                    //do nothing
                                                                }
                                                            }
                                                            // businessContent is decoded the same two ways as
                                                            // params above. optString yields an empty string for
                                                            // absent keys, so the group screen still opens with
                                                            // empty values if the JSON lacks them.
                                                            JSONObject contentJson = new JSONObject(businessContent);
                                                            String groupId = contentJson.optString("groupId");
                                                            String userAccount = contentJson.optString("userAccount");

                                                            ActivityNavigator.openGroupDetail(context, groupId, userAccount);

                                                            LifecycleTracker.reportEvent("\u626b\u63cf\u7fa4\u7ec4\u4e8c\u7ef4\u7801", "");
                                                            if (scanListener != null) {
                                                                scanListener.onSuccess(8);
                                                            }
                                                            return;
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // This toast is reached for a non-zero ErrorCode or
                                                    // a JSON parse failure. In both cases the listener
                                                    // is never called.
                                                    ToastHelper.getInstance().show(context.getString(R.string.manager_group_qrcode_limit));
                                                }

                                                @Override
                                                public void onEvent(String eventID, String errorCode, String errorMsg) {
                                                    // A transport-level failure shows the same toast and
                                                    // also leaves the listener without a callback.
                                                    ToastHelper.getInstance().show(context.getString(R.string.manager_group_qrcode_limit));
                                                }
                                            });
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is reached when no rule matched, when a required parameter was missing, or when
            // any step above threw.
            showUnknownQrCode(context, qrCode, scanListener);
        }

        private static void handleMeCard(
                final Context context,
                final String qrCode,
                final ScanListener scanListener
        ) {
            // 解析用户账户
            String userAccount = null;
            // The user account takes priority. The email is examined only when USERACCOUNT is
            // absent or yields empty text.
            int indexUserAccount = qrCode.indexOf("USERACCOUNT:");
            if (indexUserAccount != -1) {
                // The account is everything after the marker up to the end of the text, with every
                // ';' removed. For example, "MECARD:N:Li;USERACCOUNT:abc;;" gives "abc".
                String tmp = qrCode.substring(indexUserAccount + "USERACCOUNT:".length(), qrCode.length());
                userAccount = tmp.replace(";", "");
                Logger2.debug("MECARD userAccount:\n" + userAccount);
            }
            if (!TextUtils.isEmpty(userAccount)) {
                ActivityNavigator.openUserDetail(context, userAccount, true);
                LifecycleTracker.reportEvent("\u89e3\u6790\u4e2a\u4eba\u4e8c\u7ef4\u7801","");
                if (scanListener != null) scanListener.onSuccess(1);
            } else { // 解析邮箱
                String userEmail = null;
                int indexEmail = qrCode.indexOf("EMAIL:");
                if (indexEmail != -1) {
                    String tmp = qrCode.substring(indexEmail + "EMAIL:".length(), qrCode.length());
                    int indexT = tmp.indexOf(";");
                    // The email runs up to the first ';' after EMAIL:, or to the end of the text.
                    userEmail = indexT == -1 ? tmp : tmp.substring(0, indexT);
                    if (!TextUtils.isEmpty(userEmail)) {
                        // All three tags are applied in one call, innermost first. "a@b" becomes
                        // "<Data><ListEmail><Email>a@b</Email></ListEmail></Data>", which is the
                        // same shape handleVCard builds in two steps.
                        userEmail = wrapInTags(userEmail, "Email", "ListEmail", "Data");
                    }
                    Logger2.debug("MECARD email:\n" + userEmail);
                }
                if (!TextUtils.isEmpty(userEmail)) handleEmailAccount(context, userEmail, qrCode, scanListener);
                else showUnknownQrCode(context, qrCode, scanListener);
            }
        }

        private static void handleVCard(
                final Context context,
                final String qrCode,
                final ScanListener scanListener
        ) {
            // Only the first card in the text is used.
            VCard vCard = Ezvcard.parse(qrCode).first();
            // 解析用户账户
            String account = null;
            RawProperty rawProperty = null;
            try {
                // Any exception from the lookup leaves rawProperty null, so the email path is
                // taken instead.
                rawProperty = vCard.getExtendedProperty("X-USERACCOUNT");
            } catch (Exception e) {
                //do nothing
            }
            if (rawProperty != null) {
                account = rawProperty.getValue();
                Logger2.debug("VCard parse account:\n" + account);
            }
            if (!TextUtils.isEmpty(account)) {
                ActivityNavigator.openUserDetail(context, account, true);
                LifecycleTracker.reportEvent("\u89e3\u6790\u4e2a\u4eba\u4e8c\u7ef4\u7801","");
                if (scanListener != null) scanListener.onSuccess(1);
            } else { // 解析邮箱地址
                String email = null;
                // Each entry overwrites email, so the last email entry decides the result. If that
                // last value is empty, the unknown-code screen is shown even when earlier entries
                // had addresses.
                for (Email item : vCard.getEmails()) {
                    email = item.getValue();
                    if (!TextUtils.isEmpty(email)) {
                        email = wrapInTags(email, "Email", "ListEmail");
                    }
                }
                Logger2.debug("VCard parse email:\n" + email);
                if (!TextUtils.isEmpty(email)) {
                    // The outer Data tag is added here, giving the same nested form as the MECARD
                    // path: Data, then ListEmail, then Email.
                    handleEmailAccount(context, wrapInTags(email, "Data"), qrCode, scanListener);
                } else {
                    showUnknownQrCode(context, qrCode, scanListener);
                }
            }
        }

        /**
         * A null host never matches, because equals(null) is false. The comparison is
         * case-sensitive.
         */
        private static boolean isAllowedHost(String host) {
            boolean ret = false;
            for (String allowedHost : ALLOWED_HOSTS) {
                if (allowedHost.equals(host)) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        private static void handleEmailAccount(
                final Context context,
                final String email,
                final String vcardText,
                final ScanListener scanListener
        ) {
            // The tag-wrapped email is sent, and the account returned in onLoaded opens the user
            // detail screen with code 1.
            UserApi2.fetchAccountByEmail(context, email, new UserApi2.TextCallback() {
                @Override
                public void onLoaded(String account) {
                    Logger2.debug("VCard getUserAccountByEmail:" + account);
                    ActivityNavigator.openUserDetail(context, account, true);
                    LifecycleTracker.reportEvent("\u626b\u63cf\u4e2a\u4eba\u4e8c\u7ef4\u7801","");
                    if (scanListener != null) scanListener.onSuccess(1);
                }

                @Override
                public void onFailed() {
                    Logger2.debug("VCard getUserAccountByEmail error");
                    // The original scanned text, whether MECARD or vCard, is forwarded so the
                    // unknown-code screen can show it.
                    showUnknownQrCode(context, vcardText, scanListener);
                }
            });

        }

        private static void showUnknownQrCode(
                final Context context,
                final String qrCode,
                final ScanListener scanListener
        ) {
            // The unknown-code screen receives the raw scanned text as its extra.
            final Intent intent = new Intent(context, ACT_NotThisQRCode.class);
            intent.putExtra(ACT_NotThisQRCode.extraFromQrcode, qrCode);
            // This call uses the ActivityNavigator from the anim package, not the one used
            // elsewhere in this class to open user and group pages.
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
            LifecycleTracker.reportEvent("\u626b\u63cf\u5176\u5b83\u4e8c\u7ef4\u7801","");
            // The unknown-code path always reports failure code 1, including the fallbacks from
            // the MECARD, vCard and email lookups.
            if (scanListener != null) scanListener.onFailure(1);
        }

        private static void handleCarSign(final Context context, String carID, final ScanListener scanListener) {
            // The loading dialog opens before the request, and each of the two callbacks dismisses
            // it before notifying the listener.
            LoadingDialog.showDialog(context, context.getString(R.string.carsign_begin));
            // The sign-in sends "1" along with the current user's account and the scanned car ID.
            CarSignInApi.signIn(context, "1", UserSession.getCurrentUserAccount(), carID, new CarSignInApi.SignInCallback() {
                @Override
                public void onSuccess() {
                    LoadingDialog.dismiss();
                    if (null != scanListener) scanListener.onSuccess(3);
                    ToastHelper.getInstance().show(context.getString(R.string.carsign_success));
                }

                @Override
                public void onFailure() {
                    LoadingDialog.dismiss();
                    if (null != scanListener) scanListener.onFailure(2);
                    ToastHelper.getInstance().show(context.getString(R.string.carsign_fail));
                }
            });
        }

        private static void handleQrLogin(final Context context, final String guid, final String deviceType, final String status, final ScanListener scanListener) {
            LoadingDialog.showDialog(context, context.getString(R.string.qrcodelogin_begin));
            String[] keys = new String[]{"guid", "status", "userAccount"};
            String[] vals = new String[]{guid, status, UserSession.getCurrentUserAccount()};
            // The guid, the status and the current account are sent as parallel key and value
            // arrays, matched by position.
            NetRequest.create("ChangeLoginsMap")
                    .addParams(keys, vals)
                    .executeAsync(context, new MessageListener() {
                        @Override
                        public void onMessage(String msg) {
                            LoadingDialog.dismiss();
                            if (!TextUtils.isEmpty(msg)) {
                                String rz = DeviceUtils.extractTag(msg, "Result");
                                String message = DeviceUtils.extractTag(msg, "Message");
                                // Success here depends on the Result tag being "0", whereas
                                // handleThirdPartyLogin checks the ErrorCode tag.
                                if (rz.equals("0")) { // 转到二维码登录界面
                                    Intent intent = new Intent(context, ACT_QRScanLogin.class);
                                    intent.putExtra("guid", guid);
                                    intent.putExtra("devicetype", deviceType);
                                    // The login screen is started with context.startActivity
                                    // directly and receives the guid and device type. Only after
                                    // that is success code 4 reported.
                                    context.startActivity(intent);
                                    if (null != scanListener) scanListener.onSuccess(4);
                                    return;
                                } else Logger2.error(message);
                            }
                            // An empty response or a non-zero Result both reach this point,
                            // reporting failure code 3 and showing the failure toast.
                            if (null != scanListener) scanListener.onFailure(3);
                            ToastHelper.getInstance().show(context.getString(R.string.qrcodelogin_fail));
                        }

                        @Override
                        public void onEvent(String eventID, String errorCode, String errorMsg) {
                            LoadingDialog.dismiss();
                            if (null != scanListener) scanListener.onFailure(3);
                            ToastHelper.getInstance().show(context.getString(R.string.qrcodelogin_fail));
                        }
                    });
        }

        private static void handleThirdPartyLogin(final Context context, final String guid, final ScanListener scanListener) {
            LoadingDialog.showDialog(context, context.getString(R.string.authlogin_begin));
            String[] keys = new String[]{"Guid"};
            String[] vals = new String[]{guid};
            // Only the guid is sent, under the key Guid.
            NetRequest.create("ScanCode")
                    .addParams(keys, vals)
                    .executeAsync(context, new MessageListener() {
                        @Override
                        public void onMessage(String msg) {
                            LoadingDialog.dismiss();
                            if (!TextUtils.isEmpty(msg)) {
                                String rz = DeviceUtils.extractTag(msg, "ErrorCode");
                                String message = DeviceUtils.extractTag(msg, "Message");
                                // The authorization screen opens only when ErrorCode is "0". Any
                                // other code logs the Message tag and falls through to failure
                                // code 4.
                                if (rz.equals("0")) { // 转到第三方登录授权界面
                                    Intent intent = new Intent(context, ACT_AuthLogin.class);
                                    intent.putExtra("guid", guid);
                                    context.startActivity(intent);
                                    if (null != scanListener) scanListener.onSuccess(5);
                                    return;
                                } else Logger2.error(message);
                            }
                            if (null != scanListener) scanListener.onFailure(4);
                            ToastHelper.getInstance().show(context.getString(R.string.authlogin_fail));
                        }

                        @Override
                        public void onEvent(String eventID, String errorCode, String errorMsg) {
                            LoadingDialog.dismiss();
                            if (null != scanListener) scanListener.onFailure(4);
                            ToastHelper.getInstance().show(context.getString(R.string.authlogin_fail));
                        }
                    });
        }

        /**
         * Returns an empty string for a null object, an empty key, a missing key or a
         * JSONException, so callers only need to test for emptiness.
         */
        private static String getJsonString(JSONObject json, String keyStr) {
            if (json == null || TextUtils.isEmpty(keyStr)) return "";
            try {
                if (json.has(keyStr))
                    return json.getString(keyStr);
            } catch (JSONException e) {
                //do nothing
            }
            return "";
        }

        /**
         * Each tag wraps everything built so far, so the first tag ends up innermost.
         * wrapInTags("a", "Email", "ListEmail") gives "<ListEmail><Email>a</Email></ListEmail>".
         */
        private static String wrapInTags(String content, String... tags) {
            String result = content;
            for (String tag : tags) {
                result = "<" + tag + ">" + result + "</" + tag + ">";
            }
            return result;
        }
    }

    public static final class QrCodeDecoder {

        /**
         * The hints are built once in the static block and shared by every decode call.
         */
        private static final Map<DecodeHintType, Object> DECODE_HINTS;

        static {
            List decodeFormats = new ArrayList<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.AZTEC);
            decodeFormats.add(BarcodeFormat.CODABAR);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.MAXICODE);
            decodeFormats.add(BarcodeFormat.PDF_417);
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.RSS_14);
            decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
            DECODE_HINTS = new HashMap<>();
            // TRY_HARDER asks ZXing to spend more time searching the image.
            DECODE_HINTS.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
            // The reader is limited to the 17 formats listed above, so decoding is not restricted
            // to QR codes.
            DECODE_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            // The UTF-8 hint governs how decoded bytes are turned into text.
            DECODE_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        }

        /**
         * Only ZXING actually decodes. Selecting ZBAR makes decode throw.
         */
        public enum DecodeEngine {
            ZXING,
            ZBAR
        }

        public interface DecodeCallback {
            void onNotFound();

            void onDecoded(String result);
        }

        public static void decodeAsync(
                final DecodeEngine engine,
                final Bitmap bitmap,
                final DecodeCallback callback
        ) {
            // The callback runs on a pool worker thread, not the caller's thread, so any UI work
            // must be posted back by the callback. If decode throws, as it does for ZBAR, the task
            // ends without calling either callback method.
            THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // null means no code was found by ZXING; decode never returns null for ZBAR
                    // because that engine throws.
                    String result = decode(engine, bitmap);
                    if (result == null) {
                        callback.onNotFound();
                    } else {
                        callback.onDecoded(result);
                    }
                }
            });
        }

        public static String decode(DecodeEngine engine, Bitmap bitmap) {
            // For ZXING, a NotFoundException leaves the switch through the break, so null is
            // returned. Control never continues into the ZBAR case.
            switch (engine) {
                case ZXING:
                    try {
                        return decodeWithZxing(bitmap);
                    } catch (NotFoundException e) {
                        // ignore EXCEPTION
                        break;
                    }
                case ZBAR:
                    return decodeWithZbar(bitmap);
            }
            // This line is reached only after ZXING found no code.
            return null;
        }

        private static String decodeWithZxing(Bitmap bitmap) throws NotFoundException {
            // getPixels copies the ARGB pixels row by row into an array of width*height ints,
            // which matches the layout RGBLuminanceSource expects.
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels;
            pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // 构造解码所需的数据对象
            RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, pixels);
            // Both binarizers read the same luminance source, so the pixels are copied only once
            // per decode.
            Result result;
            try {
                // The hybrid binarizer is tried first. Only on NotFoundException is the same
                // luminance source binarized again by global histogram. If that also fails, the
                // exception reaches decode, which turns it into null.
                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
                result = new MultiFormatReader().decode(bitmap1, DECODE_HINTS);
            } catch (NotFoundException e) {
                // 尝试第二种算法
                BinaryBitmap bitmap2 = new BinaryBitmap(new GlobalHistogramBinarizer(rgbLuminanceSource));
                result = new MultiFormatReader().decode(bitmap2, DECODE_HINTS);
            }
            // The text of the first decoded symbol is returned.
            if (result != null) {
                return result.getText();
            }
            return null;
        }

        /**
         * The ZBAR engine always throws a RuntimeException, which reaches the caller of decode
         * unhandled.
         */
        private static String decodeWithZbar(Bitmap bitmap) {
            throw new RuntimeException("Decoding picture by Zbar is not supported");
        }
    }
}
