/*
 * Customizes page loading in the hybrid web container. Each navigation is first rewritten by
 * ServerConfig.replaceFileHost and offered to the Alipay SDK's payment interceptor. It is then
 * sent to an in-app screen, handed to an external app through a view intent, or left to the
 * default client. Requests to the file host are fetched directly with OkHttp and returned as
 * WebResourceResponse objects, with MIME types chosen by guessMimeType. Certificate errors become
 * a dialog whose choice is passed to the SslErrorHandler, and load errors become a toast. The
 * class keeps no fields.
 */
package com.evdalix.ekinglink.webbrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.evdalix.cordova.widget.TbsWebViewClient;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HybridWebViewClient extends TbsWebViewClient {

    /**
     * Returns true when the navigation is handled here, so the WebView does not load it. Any
     * exception in the custom routing is printed, and the rewritten URL then goes to the parent
     * client's default handling.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // The rewrite happens before every check, so the payment interceptor, the scheme routing
        // and the parent client all see the replaced URL.
        url = ServerConfig.replaceFileHost(url);
        try {
            final Context context = view.getContext();
            // PayTask needs an Activity; with any other context the payment check is skipped.
            if (context != null && context instanceof Activity) {
                // 启动支付宝支付
                PayTask task = new PayTask((Activity) context);
                // payInterceptorWithUrl returns true when the SDK takes the URL over as a payment
                // page; the callback reports the outcome later.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                        // Shadows the outer url: this is the return page from the payment result,
                        // and an empty one leaves the WebView where it is.
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the UI thread because WebView methods must be
                                    // called on it.
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });
                if (isIntercepted) return true;
            }

            // isValidUrl rejects custom schemes, so only non-web links such as app deep links
            // enter this branch; ordinary http(s) pages skip it and reach the parent client.
            if (!URLUtil.isValidUrl(url)) {
                Uri uri = Uri.parse(url);
                // A URI with no scheme or host makes these equals calls throw, and the outer catch
                // then falls through to the parent client. Only the listed scheme and host pairs
                // open ACT_WebPullUp with the URI as intent data.
                if ((uri.getScheme().equals("ekingapp") && uri.getHost().equals("com.doudou"))
                    || (uri.getScheme().equals("ekingdoudou") && (uri.getHost().equals("chat.example")||uri.getHost().equals("chat2.example")))) {
                    Intent intent = new Intent(view.getContext(), com.evdalix.ekinglink.activity.ACT_WebPullUp.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    ActivityNavigator.startActivity(view.getContext(), intent);
                    return true;
                }

                // Any other non-web link goes to whichever external app can view it; the BROWSABLE
                // category limits the match to activities that accept links from a browser.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // When no app matches, only the weixin and alipay schemes get a toast. Every
                    // failure still returns true, so the WebView never tries to load a URL it
                    // cannot display.
                    if (uri.getScheme().equals("weixin"))
                        ToastHelper.getInstance().showToast(view.getContext().getString(R.string.ssdk_wechat_client_inavailable));
                    else if (uri.getScheme().equals("alipay"))
                        ToastHelper.getInstance().showToast(view.getContext().getString(R.string.ssdk_alipay_client_inavailable));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Request-object variant of the interception. A null result from fetchResource, or any
     * exception, leaves the WebView to load the URL itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();
            // Only URLs with the file-host prefix are fetched here. The fetch goes to the
            // rewritten URL, and image/png is the fallback when the extension gives no MIME type.
            if (url.startsWith("http://file.example")) {
                return fetchResource(ServerConfig.replaceFileHost(url), "image/png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(webView, request);
    }

    /**
     * String variant with the same file-host rule. It has no try/catch of its own, because
     * fetchResource already turns every failure into null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.startsWith("http://file.example")) {
            return fetchResource(ServerConfig.replaceFileHost(url), "image/png");
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Shows a dialog and leaves the handler pending until the user chooses. The parent client's
     * handling runs only when there is no context or the outer try fails.
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        try {
            final Context context = view.getContext();
            if (context == null) {
                super.onReceivedSslError(view, handler, error);
                return;
            }
            // 询问用户是否继续浏览
            try {
                // The negative button and a cancel of the dialog both call handler.cancel() and
                // then, for an Activity context, onBackPressed to leave the failing page.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("安全证书错误");
                builder.setMessage("网站安全证书已过期或不可信，是否继续浏览？");
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        if (context instanceof Activity) {
                            ((Activity) context).onBackPressed();
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                        if (context instanceof Activity) {
                            ((Activity) context).onBackPressed();
                        }
                    }
                });
                // The listener consumes every key, so Back never reaches the OnCancelListener.
                // Back acts only on key-up, so cancel, dismiss and onBackPressed run once per
                // press instead of on both down and up.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                handler.cancel();
                                dialog.dismiss();
                                if (context instanceof Activity) {
                                    ((Activity) context).onBackPressed();
                                }
                            }
                            return true;
                        }
                        return true;
                    }
                });
                builder.create();
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning here keeps the parent client from resolving the handler while the dialog
            // waits for the user.
            return;
        } catch (Exception e) {
        }

        super.onReceivedSslError(view, handler, error);
    }


    /**
     * Shows the error description as a short toast. The parent client is not called, and an empty
     * description shows nothing.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Context context = view.getContext();
        if (context != null && !TextUtils.isEmpty(description))
            ToastHelper.getInstance().showToast(context, description, Toast.LENGTH_SHORT);
    }


    /**
     * Makes a blocking OkHttp call on the calling thread and wraps the body stream, left open, for
     * the WebView to read. A non-2xx response is closed and, like any exception, yields null, so
     * the WebView loads the URL normally.
     */
    private WebResourceResponse fetchResource(String httpUrl, String mimeType) {
        try {
            OkHttpClient client = new OkHttpClient();
            // trim strips surrounding whitespace that would make the request builder reject the
            // URL.
            Request request = new Request.Builder().url(httpUrl.trim()).build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            MediaType contentType = response.body().contentType();
            // The charset comes from the response's Content-Type; with no header or no charset
            // parameter, utf-8 is used. For example, "text/css; charset=gbk" yields gbk.
            Charset charset = contentType != null ? contentType.charset() : null;
            return new WebResourceResponse(guessMimeType(httpUrl, mimeType), charset != null ? charset.name() : "utf-8", response.body().byteStream());
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Maps a URL's extension to a MIME type: script, web-font and SVG types are fixed here, others
     * come from Android's MimeTypeMap, and the default applies when neither knows the extension.
     * For example, a path ending in font.woff2 gives application/font-woff2, a.png gives image/png
     * from MimeTypeMap, and a path with no extension gives defaultMimeType.
     */
    private String guessMimeType(String url, String defaultMimeType) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            switch (extension) {
                case "js":
                    return "text/javascript";
                case "woff":
                    return "application/font-woff";
                case "woff2":
                    return "application/font-woff2";
                case "ttf":
                    return "application/x-font-ttf";
                case "eot":
                    return "application/vnd.ms-fontobject";
                case "svg":
                    return "image/svg+xml";
            }
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return TextUtils.isEmpty(mimeType) ? defaultMimeType : mimeType;
    }


}
