/*
 * Static helpers that fill avatar ImageViews for the app's contact, chat and organization user
 * types, and produce bitmaps from image URLs. Several fill methods create an ImageFillUtils, set
 * the URL through setEncodedUrl and call loadWithDefault with the user name, so ImageFill's
 * name-tag and placeholder rules apply. fillUserAvatar instead draws a name avatar itself when
 * there is no photo. The other methods check the memory cache, load a Bitmap synchronously through
 * several fallbacks, read image sizes, and draw circular bitmaps, either cropped from an image or
 * filled with a colored circle and the name's initials.
 */
package com.evdalix.ekinglink.util.imagefill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.ImageSize;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.PicassoMemory;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/** user avatar fill utils **/
public class ImageFillUtils extends ImageFill {


    public ImageFillUtils(Context context) {
        super(context);
    }

    /**
     * A contact with a photo URI goes through loadWithDefault. Without one, an avatar view gets
     * text set directly and any other view gets the default head image.
     */
    public static void fillUserAvatar(Context context, ImageView view, ContactItem contact) {
        String url = contact.getPhotoUri();
        if (!TextUtils.isEmpty(url)) {
            new ImageFillUtils(context).setUrl(url)
                    .loadWithDefault(view, contact.getUserName());
        } else if (view instanceof CompositionAvatarView){
            // The name is shown when the contact has a record, or has exactly one number and that
            // number differs from the name. Otherwise the avatar shows the common_notsure string,
            // colored from the user name.
            if (contact.isHasRecord() || (contact.getUserNumberList().size() == 1 && !contact.getUserNumberList().get(0).equals(contact.getUserName()))) {
                ((CompositionAvatarView) view).setText(contact.getUserName());
            } else {
                CompositionAvatarView avatarView = (CompositionAvatarView) view;
                avatarView.setText(context.getString(R.string.common_notsure));
                avatarView.setColorText(contact.getUserName());
            }

            // Any earlier image is removed, so a reused view keeps no picture from another
            // contact.
            view.setImageDrawable(null);
        } else {
            view.setImageResource(R.drawable.main_default_contact_head);
        }
    }

    public static void fillImUser(final Context context, final ImageView view, ChatContact contact){
        new ImageFillUtils(context).setEncodedUrl(contact.getFaceUrl())
                .loadWithDefault(view, contact.getUserName());
    }


    public static void fillOrgUser(final Context context, final ImageView view, EvdalixOrgUser user){
        new ImageFillUtils(context).setEncodedUrl(user.getFaceUrl())
                .loadWithDefault(view, user.getUserName());
    }


    public static void fillUserDetail(final Context context, final ImageView view, EvdalixUserDetail detail){
        new ImageFillUtils(context).setEncodedUrl(detail.getFaceUrl())
                .loadWithDefault(view, detail.getUserName());
    }

    public static void fillFromServer(final Context context, final ImageView view, final String userId){
        // The view is filled only once the user info arrives through the listener; nothing is
        // loaded into it before then.
        UserInfoLoader.getInstance().fetchUserInfo(context, userId, new UserInfoLoader.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ChatContact user) {
                fillImUser(context, view, user);
            }
        });
    }


    public static void fillUrlWithName(Context context, ImageView view, String url, String name){
        new ImageFillUtils(context).setEncodedUrl(url)
                .loadWithDefault(view, name);
    }

    public static void fillFromResource(Context context, ImageView view, int resId) {
        // The resource id is stored as the view's name tag. A later loadWithPlaceholder for a real
        // name then sees a different tag and shows its placeholder.
        view.setTag(R.id.tag_username, resId + "");
        new ImageFillUtils(context).setResId(resId).into(view);
    }

    public static void fillDefaultResource(Context context, ImageView view, int resId) {
        // Same tag rule as fillFromResource.
        view.setTag(R.id.tag_username, resId + "");
        view.setImageResource(resId);
    }

    public static boolean isImageCached(Context context, String url) {
        return isImageCachedAt(context, url, null);
    }

    /**
     * A null resize checks the unresized key.
     */
    public static boolean isImageCachedAt(Context context, String url, Point resize) {
        return new ImageFill(context).setUrl(url)
                .setResizeSize(resize)
                .isCached();
    }

    /**
     * Tries in order: the unresized memory key, decoding a local path, the request with NetworkPolicy.OFFLINE
     * (its failure ignored), then a fresh request off the main thread.
     * Returns null for an empty url or if every step fails.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                Picasso p = Picasso.get();
                ImageFill fill = new ImageFill(context).setUrl(url);
                // The request is built before the lookups so the offline step can reuse it. A
                // missing local path with no resource gives null here, and the offline step's
                // failure is then swallowed.
                RequestCreator request = fill.createRequest();
                String _url = ServerConfig.normalizeUrl(url);
                // Only the unresized key is read, so a copy cached under a resize key is not found
                // here.
                bitmap = PicassoMemory.quickMemoryCacheCheck(p, _url + "\n");
                // Local paths are decoded straight from disk without going through Picasso.
                if (bitmap == null && _url.startsWith("/")) {
                    File file = new File(_url);
                    if (file != null && file.exists()) {
                        bitmap = BitmapFactory.decodeFile(_url);
                    }
                }
               if (bitmap == null) {
                    try {
                        // Picasso's synchronous get throws on the main thread. There, this step
                        // fails silently and leaves bitmap null.
                        bitmap = request.networkPolicy(NetworkPolicy.OFFLINE)
                                .get();
                    } catch (Exception e) {
                    }
                }
                // The fresh load blocks, so it is skipped on the main thread, where an uncached
                // web image yields null.
                if (bitmap == null && !AppSettings.isMainThread()) {
                    bitmap = new ImageFill(context).setUrl(url)
                    .createRequest()
                    .get();
                }
                if (bitmap != null) {
                    // Any bitmap found is put in the memory cache under the same key the first lookup
                    // reads.
                    PicassoMemory.cache(p).set(_url + "\n", bitmap);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }
    
    /**
     * Returns a Point of 0,0 for an empty url or a missing local file. Web addresses are measured
     * through the same request that createRequest builds.
     */
    public static Point getImageSize(Context context, String url) {
        Point p = new Point();
        if (!TextUtils.isEmpty(url)) {
            Picasso pc = Picasso.get();
            if (url.startsWith("/")) {
                File file = new File(url);
                if (file != null && file.exists()) {
                    p = ImageSize.of(file).toPoint();
                }
            } else {
                p = ImageSize.of(new ImageFill(context).setUrl(url)
                        .createRequest())
                        .toPoint();
            }
        }
        return p;
    }
    
    /**
     * Returns a default-constructed ImageSize for an empty url or a missing local file.
     */
    public static final ImageSize getImageInfo(Context context, String url) {
        // Local paths are measured from the file, and other urls from their request.
        ImageSize info = new ImageSize();
        if (!TextUtils.isEmpty(url)) {
            Picasso pc = Picasso.get();
            if (url.startsWith("/")) {
                File file = new File(url);
                if (file != null && file.exists()) {
                    info = ImageSize.of(file);
                }
            } else {
                info = ImageSize.of(new ImageFill(context).setUrl(url)
                        .createRequest());
            }
        }
        return info;
    }
    
    /**
     * Draws the bitmap into a circle as wide as list_icon_width, scaled to cover the square and
     * centered. Returns null for a null bitmap or any drawing error.
     */
    public static Bitmap toCircleBitmap(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int width = (int) context.getResources()
                        .getDimension(R.dimen.list_icon_width);
                Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                /**声明并初始化画笔**/
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setLinearText(true);

                Paint pointPaint = new Paint();
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                pointPaint.setAntiAlias(true);
                pointPaint.setShader(shader);

                Matrix matrix = new Matrix();
                matrix.set(null);
                float scale;
                float dx = 0;
                float dy = 0;
                int bH = bitmap.getHeight();
                int bW = bitmap.getWidth();
                // With a positive width this is bW > bH. A wide image is scaled by its height and
                // shifted left; a tall or square one is scaled by its width and shifted up. For
                // example, 200x100 into 50 gives scale 0.5, a scaled 100x50 and dx = (50 - 100) *
                // 0.5 = -25, so the middle 50 columns show.
                if (bW * width > bH * width) {
                    scale = (float) width / (float) bH;
                    dx = (width - bW * scale) * 0.5f;
                } else {
                    scale = (float) width / (float) bW;
                    dy = (width - bH * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                // Offsets are rounded by adding 0.5 and truncating; for example, -25.3 becomes
                // -24.
                matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                shader.setLocalMatrix(matrix);

                // The circle is centered with radius width / 2, so it touches all four sides of
                // the square.
                canvas.drawCircle(width / 2, width / 2, width / 2 < width / 2 ? width / 2 : width / 2, pointPaint);
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		return null;
    }
    /**
     * 根据名字生成默认的圆形名字头像
     */
    public static Bitmap createDefaultAvatar(Context context, String name){
        // The name supplies both the initials and the color.
        return createTextAvatar(context, name, name);
    }

    /**
     * 根据名字生成默认的圆形名字头像
     */
    public static Bitmap createTextAvatar(Context context, String name, String text){
        // Returns null for an empty name or a drawing error.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(name)) {
            try {
                int width = (int) context.getResources()
                        .getDimension(R.dimen.list_icon_width);
                bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
                // 声明并初始化一个画笔
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                textPaint.setLinearText(true);
                // 设置绘制文本的颜色
                textPaint.setColor(Color.WHITE);
                // 设置绘制文本的字号大小
                textPaint.setTextSize(DensityUtil2.spToPx(context, 14.0F));
                textPaint.setTypeface(tf);

                Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setStyle(Paint.Style.FILL);
                int use = width / 2 < width / 2 ? width / 2 : width / 2;
                // The fill color comes from text when given, else from the name, so callers can
                // color by one string and label with another.
                circlePaint.setColor(CompositionAvatarView.getNameColor(context, TextUtils.isEmpty(text) ? name : text));
                canvas.drawCircle(width / 2, width / 2, use, circlePaint);

                String first = CompositionAvatarView.getNameAbbreviation(name);
                // This size replaces the one set above, so only getScaledTextSize decides the
                // drawn size.
                textPaint.setTextSize(CompositionAvatarView.getScaledTextSize(14.0F, context.getResources()));
                Rect bounds = new Rect();
                textPaint.getTextBounds(first, 0, first.length(), bounds);
                // Subtracting the exact center of the text bounds centers the glyphs, since the
                // bounds are measured from the baseline. For example, width 48 with a bounds
                // center of (10, -7) draws at (14, 31).
                canvas.drawText(first, width / 2 - bounds.exactCenterX(),
                        width / 2 - bounds.exactCenterY(), textPaint);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return bitmap;
    }
}
