// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// messages: send (the body's file is uploaded first, with progress), download of file bodies,
// delete, revoke, and voice recording (a device stand-in: it records silence for the time it runs).
package com.yuntongxun.ecsdk;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import standin.im.ImClient;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int progress, int total);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int progress, int total);
    }

    public interface OnDeleteMessageListener {
        void onDeleteMessage(ECError error, ECMessage message);
    }

    public interface OnRevokeMessageListener {
        void onRevokeMessage(ECError error, ECMessage message);
    }

    public interface OnGetPersonInfoListener {
        void onGetPersonInfoComplete(ECError error, PersonInfo info);
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    /** Longest voice recording, as the SDK limits it. */
    static final long MAX_RECORD_MS = 60000;

    private ECVoiceMessageBody recording;
    private long recordStart;
    private Runnable recordTimeout;

    ECChatManager() {
    }

    /** Assigns the id at once (the caller reads it right after), then uploads and sends in the background. */
    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        if (TextUtils.isEmpty(msg.getMsgId())) msg.setMsgId(UUID.randomUUID().toString());
        if (TextUtils.isEmpty(msg.getForm())) msg.setFrom(ECDevice.userId());
        msg.setDirection(ECMessage.Direction.SEND);
        msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
        if (msg.getMsgTime() == 0) msg.setMsgTime(System.currentTimeMillis());
        ECDevice.background(new Runnable() {
            @Override
            public void run() {
                ECError error;
                ImClient c = ECDevice.client();
                try {
                    if (c == null) throw new IOException("not logged in");
                    ECMessageBody body = msg.getBody();
                    if (body instanceof ECFileMessageBody) upload(c, msg, (ECFileMessageBody) body, listener);
                    JSONObject wire = msg.toJson();
                    wire.remove("direction");
                    wire.remove("status");
                    JSONObject r = c.send(wire);
                    error = ECDevice.toError(r);
                    if (error.errorCode == 200) msg.setMsgTime(r.optLong("msgTime", msg.getMsgTime()));
                } catch (Exception e) {
                    error = new ECError(ECDevice.ERROR_NETWORK, String.valueOf(e.getMessage()));
                }
                msg.setMsgStatus(error.errorCode == 200 ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
                final ECError fe = error;
                ECDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSendMessageComplete(fe, msg);
                    }
                });
            }
        });
    }

    private void upload(ImClient c, final ECMessage msg, ECFileMessageBody body, final OnSendMessageListener listener) throws IOException {
        if (!TextUtils.isEmpty(body.getRemoteUrl()) || TextUtils.isEmpty(body.getLocalUrl())) return;
        File f = new File(body.getLocalUrl());
        if (!f.isFile()) throw new IOException("no such file: " + f);
        if (TextUtils.isEmpty(body.getFileName())) body.setFileName(f.getName());
        if (TextUtils.isEmpty(body.getFileExt()) && f.getName().contains(".")) {
            body.setFileExt(f.getName().substring(f.getName().lastIndexOf('.') + 1));
        }
        body.setLength(f.length());
        if (body instanceof ECImageMessageBody) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            ((ECImageMessageBody) body).setSize(Math.max(0, o.outWidth), Math.max(0, o.outHeight));
        }
        body.setRemoteUrl(c.upload(f, new ImClient.Progress() {
            @Override
            public void onProgress(final long total, final long done) {
                ECDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onProgress(msg.getMsgId(), (int) done, (int) total);
                    }
                });
            }
        }));
    }

    public void downloadMediaMessage(ECMessage msg, OnDownloadMessageListener listener) {
        ECFileMessageBody body = msg.getBody() instanceof ECFileMessageBody ? (ECFileMessageBody) msg.getBody() : null;
        download(msg, body == null ? null : body.getRemoteUrl(), listener);
    }

    public void downloadThumbnailMessage(ECMessage msg, OnDownloadMessageListener listener) {
        String url = null;
        if (msg.getBody() instanceof ECImageMessageBody) url = ((ECImageMessageBody) msg.getBody()).getThumbnailFileUrl();
        else if (msg.getBody() instanceof ECVideoMessageBody) url = ((ECVideoMessageBody) msg.getBody()).getThumbnailUrl();
        if (TextUtils.isEmpty(url) && msg.getBody() instanceof ECFileMessageBody) url = ((ECFileMessageBody) msg.getBody()).getRemoteUrl();
        download(msg, url, listener);
    }

    /** Fetches url into the body's local path (a file in the cache folder when it has none). */
    private void download(final ECMessage msg, final String url, final OnDownloadMessageListener listener) {
        ECDevice.background(new Runnable() {
            @Override
            public void run() {
                ECError error;
                try {
                    if (!(msg.getBody() instanceof ECFileMessageBody) || TextUtils.isEmpty(url)) throw new IOException("nothing to download");
                    ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                    if (TextUtils.isEmpty(body.getLocalUrl())) {
                        String name = TextUtils.isEmpty(body.getFileName()) ? msg.getMsgId() : body.getFileName();
                        body.setLocalUrl(new File(ECDevice.context().getCacheDir(), "ecsdk/" + name).getAbsolutePath());
                    }
                    ImClient.download(url, new File(body.getLocalUrl()), new ImClient.Progress() {
                        @Override
                        public void onProgress(final long total, final long done) {
                            ECDevice.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) listener.onProgress(msg.getMsgId(), (int) done, (int) total);
                                }
                            });
                        }
                    });
                    error = new ECError(200, "");
                } catch (Exception e) {
                    error = new ECError(ECDevice.ERROR_NETWORK, String.valueOf(e.getMessage()));
                }
                final ECError fe = error;
                ECDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onDownloadMessageComplete(fe, msg);
                    }
                });
            }
        });
    }

    public void deleteMessage(final ECMessage msg, final OnDeleteMessageListener listener) {
        ECDevice.request("/delete", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("msgId", msg.getMsgId());
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                if (listener != null) listener.onDeleteMessage(error, msg);
            }
        });
    }

    public void revokeMessage(final ECMessage msg, final OnRevokeMessageListener listener) {
        ECDevice.request("/revoke", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                return new JSONObject().put("msgId", msg.getMsgId());
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                if (listener != null) listener.onRevokeMessage(error, msg);
            }
        });
    }

    /** Starts recording into the body's file; after MAX_RECORD_MS the listener hears of the timeout. */
    public void startVoiceRecording(ECVoiceMessageBody body, final OnRecordTimeoutListener listener) {
        if (body == null || TextUtils.isEmpty(body.getLocalUrl())) throw new IllegalArgumentException("no voice file");
        recording = body;
        recordStart = System.currentTimeMillis();
        final ECVoiceMessageBody current = body;
        recordTimeout = new Runnable() {
            @Override
            public void run() {
                if (recording != current) return;
                finishRecording();
                if (listener != null) listener.onRecordingTimeOut(MAX_RECORD_MS);
            }
        };
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(recordTimeout, MAX_RECORD_MS);
        if (listener != null) listener.onRecordingAmplitude(0);
    }

    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        if (recording == null) return;
        finishRecording();
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRecordingComplete();
            }
        });
    }

    /** Writes the recording as AMR-NB silence (one 13-byte frame per 20 ms) and sets its duration. */
    private void finishRecording() {
        ECVoiceMessageBody body = recording;
        recording = null;
        long ms = Math.min(MAX_RECORD_MS, System.currentTimeMillis() - recordStart);
        File f = new File(body.getLocalUrl());
        File dir = f.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(f)) {
            os.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[13];
            frame[0] = 0x04;
            for (long t = 0; t < ms; t += 20) os.write(frame);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        body.setLength(f.length());
        body.setDuration((int) Math.max(1, (ms + 500) / 1000));
    }
}
