package com.evdalix.ekinglink.widget.multipleheadview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.im.cache.UserInfoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes the avatars of up to five members (photo, else name avatar) into one round group
 * avatar and sets it on the view. The key (group or session id) is remembered on the view, so a
 * recycled row only takes the result of its latest load.
 */
public class AvatarGroupLoader {

    private static final int MAX_TILES = 5;
    private static final int SIZE = 200;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final CompositionAvatarView view;
    private final String key;

    public AvatarGroupLoader(Context context, CompositionAvatarView view, String key) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.view = view;
        this.key = key;
    }

    public void load(final List<EKMeetMember> members) {
        view.compositionKey = key;
        if (members == null || members.isEmpty()) {
            return;
        }
        final List<EKMeetMember> tiles = new ArrayList<>(members.subList(0, Math.min(MAX_TILES, members.size())));
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Bitmap> bitmaps = new ArrayList<>();
                for (EKMeetMember member : tiles) {
                    Bitmap bitmap = loadMember(member);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
                final Bitmap composed = compose(bitmaps);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (composed != null && TextUtils.equals(key, view.compositionKey)) {
                            view.setImageBitmap(composed);
                        }
                    }
                });
            }
        }, "AvatarGroupLoader").start();
    }

    private Bitmap loadMember(EKMeetMember member) {
        ChatContact contact = member.getUserInfo();
        if (contact == null && !TextUtils.isEmpty(member.getAccount())) {
            contact = UserInfoLoader.getInstance().findLocalUser(member.getAccount());
        }
        Bitmap bitmap = null;
        if (contact != null && !TextUtils.isEmpty(contact.getFaceUrl())) {
            bitmap = ImageFillUtils.loadBitmap(context, ImageUtils.toBigUrl(contact.getFaceUrl()));
        }
        if (bitmap == null) {
            String name = contact != null && !TextUtils.isEmpty(contact.getUserName())
                    ? contact.getUserName() : member.getDisplayName();
            bitmap = ImageFillUtils.createDefaultAvatar(context, TextUtils.isEmpty(name) ? member.getAccount() : name);
        }
        return bitmap;
    }

    /** One tile fills the circle; more tiles share it in a grid of two columns. */
    private static Bitmap compose(List<Bitmap> bitmaps) {
        if (bitmaps.isEmpty()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int count = bitmaps.size();
        int columns = count == 1 ? 1 : 2;
        int rows = (count + columns - 1) / columns;
        float cell = (float) SIZE / Math.max(columns, rows);
        float top = (SIZE - rows * cell) / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = Math.min(columns, count - row * columns);
            float left = (SIZE - inRow * cell) / 2f + (i % columns) * cell;
            float t = top + row * cell;
            canvas.drawBitmap(bitmaps.get(i), null, new RectF(left + 2, t + 2, left + cell - 2, t + cell - 2), paint);
        }
        Bitmap round = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, shaderPaint);
        return round;
    }
}
