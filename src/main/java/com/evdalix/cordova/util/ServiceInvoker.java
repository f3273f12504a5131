/*
 * Keeps one request dispatcher per API base URL, made by a Builder and cached in a static
 * synchronized map. Each dispatcher wraps HNANetWorkUtil with a NetConfig and runs every request
 * on a cached thread pool, where the task waits on the ready gate before sending. For the
 * AppKeyConfig base URL the shared AppKeyConfig is used and initialization starts at once. For any
 * other URL a new NetConfig copies the current session id, and a background thread loads an app
 * key from a key URL or the context before initialization starts. Initialization opens the gate on
 * success and on failure, so waiting requests are always released.
 */
package com.evdalix.cordova.util;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.android.phone.framework.net.config.AppKeyConfig;
import com.evdalix.android.phone.framework.net.config.NetConfig;
import com.evdalix.cordova.plugin.PluginException;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.util.EncryptionConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceInvoker {

    /**
     * Keyed by the resolved apiUrl; build also locks this map so lookup and insert happen as one
     * step.
     */
    private static Map<String, ServiceInvoker> instances = Collections.synchronizedMap(
            new HashMap<String, ServiceInvoker>());

    /**
     * Holds the application context rather than the caller's, so a passed Activity is not
     * retained.
     */
    private final Context context;
    private final HNANetWorkUtil networkUtil;
    // Opened once initialization has finished; requests block on it until then.
    private final ConditionVariable ready = new ConditionVariable(false);
    /**
     * A cached pool, so each request waiting on the gate holds its own thread until the gate
     * opens.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Only configures the network utility; nothing can be sent until initialize runs or the gate
     * is opened some other way, which build arranges.
     */
    private ServiceInvoker(Context context, NetConfig config) {
        this.context = context.getApplicationContext();
        this.networkUtil = HNANetWorkUtil.getInstance(context);
        this.networkUtil.setNetConfig(config);
    }

    /**
     * Runs on the executor and returns at once. If the config is not yet initialized, a message is
     * enqueued and the gate opens in whichever callback fires, onMessage or onEvent, so requests
     * proceed even after a failure.
     */
    private void initialize() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!networkUtil.getNetConfig().isInitialized()) {
                    networkUtil.enqueue(new MessageListener() {
                        @Override
                        public void onMessage(String msg) {
                            ready.open();
                            if (ServiceInvokerHolder.getInstance().isInitialized()) {
                                ServiceInvokerHolder.getInstance().setInitialized(false);
                            }
                            Log.i("ServiceInvoker", "initialize SUCCESS!");
                        }

                        @Override
                        public void onEvent(String url, String stateCode, String msg) {
                            ready.open();
                            Log.e("ServiceInvoker", "initialize FAIL:" + msg);
                        }
                    });
                } else {
                    // An already initialized config needs no round trip, so the gate opens at
                    // once.
                    ready.open();
                }
            }
        });
    }

    /**
     * Returns immediately; the listener gets the result from a pool thread after the gate opens.
     * Note that sendRequest takes responseType before params.
     */
    public void invoke(
            final String url,
            final String params,
            final String responseType,
            final MessageListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ready.block();
                networkUtil.sendRequest(url, responseType, params, listener);
            }
        });
    }

    /**
     * Setting the session id and sending happen under the networkUtil lock, so another
     * invokeWithToken task cannot swap the token between the two steps. The token stays on the
     * config after the call.
     */
    public void invokeWithToken(
            final String url,
            final String params,
            final String responseType,
            final String token,
            final MessageListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ready.block();
                synchronized (networkUtil) {
                    networkUtil.getNetConfig().setSessionId(token);
                    networkUtil.sendRequest(url, responseType, params, listener);
                }
            }
        });
    }

    /**
     * Applies at once on the calling thread and is not queued behind initialization.
     */
    public void setToken(String token) {
        networkUtil.getNetConfig().setSessionId(token);
    }


    /**
     * Same waiting path as invoke, but goes through networkUtil.invoke with a RequestListener.
     */
    public void invokeWithCallback(
            final String url,
            final String params,
            final String responseType,
            final RequestListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ready.block();
                networkUtil.invoke(url, responseType, params, listener);
            }
        });
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private String apiUrl;
        private String keyUrl;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setApiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        public Builder setKeyUrl(String keyUrl) {
            this.keyUrl = keyUrl;
            return this;
        }

        /**
         * A missing context throws. A missing apiUrl falls back to the AppKeyConfig base URL and
         * is written back into the builder; if that is also null it throws. For example, a builder
         * with no setApiUrl resolves to the base URL and takes the branch that uses AppKeyConfig
         * directly.
         */
        public ServiceInvoker build() {
            if (null == context) {
                throw new PluginException("No mContext provided");
            } else if (null == apiUrl) {
                apiUrl = AppKeyConfig.getInstance().getBaseUrl();
                if (null == apiUrl) {
                    throw new PluginException("No mApiUrl provided");
                }
            }

            synchronized (instances) {
            ServiceInvoker svcInvoker = instances.get(apiUrl);
            if (svcInvoker == null) {
                // The base URL reuses AppKeyConfig itself as the config and skips key loading.
                if (apiUrl.equals(AppKeyConfig.getInstance().getBaseUrl())) {
                    svcInvoker = new ServiceInvoker(context, AppKeyConfig.getInstance());
                    svcInvoker.initialize();
                    instances.put(apiUrl, svcInvoker);
                } else {
                    // Any other URL gets its own config, which starts with the current session id
                    // from AppKeyConfig.
                    final NetConfig config = new NetConfig();
                    config.setBaseUrl(apiUrl);
                    config.setSessionId(AppKeyConfig.getInstance().getSessionId());
                    final ServiceInvoker created = new ServiceInvoker(context, config);
                    // The invoker is registered at once so later calls for this URL reuse it.
                    instances.put(apiUrl, created);
                    // The key is loaded off the calling thread before initialization.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A key URL, when set, takes precedence over the key read through
                                // the context.
                                if (keyUrl != null) {
                                    loadKeyFromUrl(config, keyUrl);
                                } else {
                                    loadKeyFromContext(config, context);
                                }
                            } catch (PluginException e) {
                                // Without a key initialization cannot start; waiting requests
                                // are released and still sent, and the next build for this URL
                                // tries again.
                                Log.e("ServiceInvoker", "initialize FAIL:" + e.getMessage());
                                instances.remove(apiUrl);
                                created.ready.open();
                                return;
                            }
                            // Initialization starts only after the key is set on the config.
                            created.initialize();
                        }
                    }).start();
                    // Returned before the key has loaded; requests made now wait on the gate.
                    svcInvoker = created;
                }
            }
            return svcInvoker;
            }
        }

        /**
         * Throws when AppKeyConfig yields no key; the loader thread in build catches this.
         */
        private void loadKeyFromContext(NetConfig config, Context context) {
            EncryptionConfig myKey = AppKeyConfig.getInstance().getAppKey(context);
            if (null == myKey) {
                throw new PluginException("Cannot get HNAKey from AppKey.xml");
            } else {
                config.setAppKey(myKey);
            }
        }

        /**
         * Reads the whole response and joins its lines with no separator; for example, a body
         * "ab\ncd" becomes "abcd" before EncryptionConfig.parse. Any failure, parsing included, is
         * rethrown as a PluginException carrying the key URL.
         */
        private void loadKeyFromUrl(NetConfig config, String keyUrl) {
            BufferedReader br = null;
            try {
                StringBuilder sb = new StringBuilder();
                URL url = new URL(keyUrl);
                URLConnection connection = url.openConnection();

                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                config.setAppKey(EncryptionConfig.parse(sb.toString()));
            } catch (Exception e) {
                throw new PluginException("Fail init Key from url: " + keyUrl, e);
            } finally {
                try { if (br != null) br.close(); } catch (Exception e) { /* ingore */ }
            }
        }
    }

}
