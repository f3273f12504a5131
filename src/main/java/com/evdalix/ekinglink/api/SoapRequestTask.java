/*
 * Runs one ApiRequest and turns its outcome into RequestListener calls. start stores the request
 * and posts doRequest to the UI thread of an Activity context, or through MainHandler otherwise.
 * doRequest checks cancellation, network access and a service URL, then posts the Params XML via
 * NetworkManager with this task as listener. Replies arrive in onMessage, which parses them into
 * the request state; transport events arrive in onEvent. cancel stops a request not yet posted and
 * cancels a running call.
 */
package com.evdalix.ekinglink.api;

import android.app.Activity;
import android.content.Context;

import com.evdalix.net.client.MainHandler;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.net.callback.MessageListener;

import okhttp3.Call;

public class SoapRequestTask implements MessageListener {
    protected RequestListener listener;
    protected Context context;
    private ApiRequest requestState;
    private boolean cancelled = false;
    private Call call;

    public SoapRequestTask(Context context, RequestListener listener) {
        this.listener = listener;
        this.context = context;
    }

    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            doRequest();
        }
    };

    /**
     * Only the first state is used, and calling with none throws ArrayIndexOutOfBoundsException.
     * Resetting cancelled lets a task be started again after cancel.
     */
    public void start(ApiRequest... states) {
        this.requestState = states[0];
        this.cancelled = false;
        if (this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(requestRunnable);
        } else {
            new MainHandler().post(requestRunnable);
        }
    }
    
    public void doRequest() {
        
        try {
            if (cancelled) return;
            
            // No network is reported as type -2 and stops before any request; a missing state or
            // URL ends silently without notifying the listener.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                AppError ap = new AppError("network.soap.params");
                handleError(-2, ap);
                return;
            }
            if (requestState == null) {
                return;
            }
            if (requestState.getServiceUrl() == null) {
                return;
            }
            
            SoapRequest soapRequest = requestState.getParams();
            if (soapRequest != null) {
                call = NetworkManager.postRequest(context, soapRequest.getAction(), soapRequest.toParamsXml(), this);
            } else {
                // A request state without params is reported like a timeout, with the text
                // "ERROR_NETWORK_TIMEOUT" unless the messages table maps it.
                handleError(-1, new AppError("ERROR_NETWORK_TIMEOUT"));
            }
        } catch (Throwable e) {
            notifyError(-1, e.toString());
        }
    }
    
    private void handleError(int type, AppError ap) {
            notifyError(type, ap.toString());
    }
    
    // -1: request failed or timed out, -2: no network available
    private void notifyError(int type, String errorMsg) {
        try {
            if (type == -1) {

                // notify global handler
                NetworkErrorHandler handler = ErrorHandlerRegistry.getInstance().getErrorHandler();

                if (handler != null) {
                    handler.onNetworkError(context);
                }
                
                if (listener != null) {
                    listener.onError();
                    Logger2.error("onNetworkError()");
                }
            }
            else if (type == -2) {
                NetworkErrorHandler handler = ErrorHandlerRegistry.getInstance().getErrorHandler();

                if (handler != null) {
                    handler.onNetworkError(context);
                }

                if (listener != null) {
                    listener.onError();
                    Logger2.error("onNetworkError()");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    	
	@Override
	public void onMessage(String soap) {
        // The reply is parsed before the listener check, so the request state is filled even
        // without a listener; isFailed then chooses between onFailure and onSuccess.
        requestState.parse(soap);
        if (listener != null) {
            if (soap == null) {
                listener.onError();
                Logger2.error("onNetworkError()");
            }
            else {
                if (requestState.isFailed()) {
                    Logger2.error("onResponseError");
                    listener.onFailure();
                }
                else {
                    listener.onSuccess(requestState);
                }
            }
        }
	}

	@Override
	public void onEvent(String name, String type, String error) {
		Logger2.error(name + "--" + type + "--" + error );

        // Only the ERROR_NETWORK_NULL event counts as an error; every other event is reported as a
        // failure.
        if (name.equals("ERROR_NETWORK_NULL")) {
            if(listener != null){
                listener.onError();
            }
        } else {
            if(listener != null){
                listener.onFailure();
            }
        }
	}

    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public interface RequestListener {
        void onSuccess(ApiRequest state);
        void onError();
        void onFailure();
    }

}
