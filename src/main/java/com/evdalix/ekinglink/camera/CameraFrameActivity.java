package com.evdalix.ekinglink.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Takes one photo for a light app: camera preview (front camera if asked and present), optionally
 * a framing guide over it, and a shutter. The photo is turned upright, scaled to at most 1280x720,
 * saved as JPEG at the given quality (CameraUtil.saveJpeg) and its path returned with RESULT_OK.
 */
public class CameraFrameActivity extends Activity implements SurfaceHolder.Callback {

    private static final String EXTRA_QUALITY = "quality";
    private static final String EXTRA_ENABLE_FRAME = "enableFrame";
    private static final String EXTRA_FRONT_CAMERA = "openFrontCamera";
    private static final String EXTRA_RESULT_PATH = "result_path";

    private Camera camera;
    private int cameraId;
    private int lens;
    private int quality;
    private boolean taking;
    private PhotoProcessTask processTask;

    public static Intent createIntent(Context context, int quality, boolean enableFrame, boolean openFrontCamera) {
        Intent intent = new Intent(context, CameraFrameActivity.class);
        intent.putExtra(EXTRA_QUALITY, quality);
        intent.putExtra(EXTRA_ENABLE_FRAME, enableFrame);
        intent.putExtra(EXTRA_FRONT_CAMERA, openFrontCamera);
        return intent;
    }

    public static String getResultPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quality = getIntent().getIntExtra(EXTRA_QUALITY, 60);
        boolean enableFrame = getIntent().getBooleanExtra(EXTRA_ENABLE_FRAME, true);
        boolean front = getIntent().getBooleanExtra(EXTRA_FRONT_CAMERA, true);
        cameraId = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        lens = front && cameraId >= 0 && isFacing(cameraId, Camera.CameraInfo.CAMERA_FACING_FRONT) ? 1 : 0;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (enableFrame) {
            root.addView(new FrameGuideView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        buttons.addView(cancel);
        buttons.addView(shutter);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private static boolean isFacing(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == facing;
    }

    /** The camera facing that way, else the first camera, else -1. */
    private static int findCamera(int facing) {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            if (isFacing(i, facing)) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (cameraId < 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                processTask = new PhotoProcessTask(cam, data, new PhotoProcessTask.ImageEncoder() {
                    @Override
                    public String encode(byte[] jpeg, boolean retry) {
                        return CameraUtil.saveJpeg(jpeg, 0, lens, quality);
                    }
                }) {
                    @Override
                    protected void onPostExecute(String path) {
                        taking = false;
                        if (TextUtils.isEmpty(path)) {
                            setResult(RESULT_CANCELED);
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_PATH, path));
                        }
                        finish();
                    }
                }.start();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (processTask != null) {
            processTask.stop();
        }
        releaseCamera();
        super.onDestroy();
    }

    /** Dims the preview around a centred frame to place the subject in. */
    private static class FrameGuideView extends View {
        private final Paint dim = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameGuideView(Context context) {
            super(context);
            dim.setColor(0x88000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            float fw = w * 0.8f;
            float fh = fw * 4 / 3f;
            float left = (w - fw) / 2f;
            float top = (h - fh) / 2f;
            canvas.drawRect(0, 0, w, top, dim);
            canvas.drawRect(0, top + fh, w, h, dim);
            canvas.drawRect(0, top, left, top + fh, dim);
            canvas.drawRect(left + fw, top, w, top + fh, dim);
            canvas.drawRect(left, top, left + fw, top + fh, border);
        }
    }
}
