/*
 * Uploads a base64 image for a user. uploadImage only builds the plain SOAP request.
 * uploadImageWithCallback runs an UploadImageRequest in a SoapRequestTask and hands the parsed
 * OptionBean to a callback.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.ekinglink.javabean.OptionBean;
import com.evdalix.ekinglink.request.UploadImageRequest;

public class ImageUploadApi {

    public interface UploadCallback {
        void onUploaded(OptionBean uploaded);
    }

    public static SoapRequest uploadImage(Context context, String userId, String imageBase64, String format) {
        return RequestBuilder.buildRequest(
                context,
                "UploadImageFileByUserID",
                new String[]{"userID", "imageBase64", "format"},
                new String[]{userId, imageBase64, format});
    }

    /**
     * The callback fires only on success, and only when the request's current item is non-null.
     * Failures and errors are dropped, so in those cases the caller receives no call at all.
     */
    public static void uploadImageWithCallback(
            Context context,
            final String userId,
            final String imageBase64,
            final String format,
            final UploadCallback callback) {
        new SoapRequestTask(context, new SoapRequestTask.RequestListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest) {
                if (apiRequest instanceof UploadImageRequest) {
                    OptionBean uploaded = ((UploadImageRequest) apiRequest).current;
                    if (uploaded != null && callback != null) {
                        callback.onUploaded(uploaded);
                    }
                }
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError() {
            }
        }).start(new UploadImageRequest(context, userId, imageBase64, format));
    }

}
