/*
 * Builds and runs Picasso image loads from chained options: a remote URL, a local path, a file or
 * a drawable resource, plus placeholder, error image, resize, center crop, transformation, fade
 * and callback. Setters only store values and return the same instance. createRequest turns the
 * stored state into a RequestCreator, and into or intoTarget run it, reporting a missing context,
 * view or source through the callback's onError. isCached rebuilds the memory-cache key from the
 * same state, so callers can pick a placeholder before loading. loadWithPlaceholder tags the view
 * with a name so rebound list rows don't flash placeholders or take stale errors.
 */
package com.evdalix.ekinglink.util.imagefill;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.PicassoMemory;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;

/**  图片加载类 (http or sdcard) **/
public class ImageFill {
	/**
	 * createRequest takes url first, so a non-empty url hides file; resId is only a fallback when
	 * a local path doesn't exist.
	 */
	private String url;
	/**
	 * Any value not above zero means no resource.
	 */
	private int resId = -1;
	private boolean noFade;
	private boolean fill;
	/**
	 * When true, a web URL already in memory loads with no placeholder.
	 */
	private boolean preferCache = true;
	/**
	 * Values of zero or below are ignored by createRequest.
	 */
	private int placeholderResId = -1, errorResId = -1;
	private Transformation transformation;
	private Point resizeSize;
	private Callback callback;
	private File file;
	private Context context;


	public ImageFill(Context context) {
        this.context = context;
    }
	
	public  ImageFill setUrl(String url) {
		this.url = url;
		return this;
	}

    /** 设置图片url **/
    public  ImageFill setEncodedUrl(String url) {
        // The converted form from ImageUtils.toBigUrl is stored, so isCached and the load both use
        // it.
        this.url = ImageUtils.toBigUrl(url);
        return this;
    }

    /** 设置图片sdcard文件 **/
    public  ImageFill setFile(File file) {
        this.file = file;
        return this;
    }
	
	/** 设置资源ID **/
	public  ImageFill setResId(int resId) {
		this.resId = resId;
		return this;
	}

    /** 设置图片占位符  **/
	public  ImageFill setPlaceholder(int placeHolder) {
		this.placeholderResId = placeHolder;
		return this;
	}
	
	/** 设置图片错误placeholder **/
	public  ImageFill setError(int drawable) {
		this.errorResId = drawable;
		return this;
	}

    /**
     * 同时设置placeholderResId, errorResId
     */
	public ImageFill setPlaceholders(int resId){
		this.errorResId = resId;
		this.placeholderResId = resId;
		return this;
	}
	/**
	 * 当图片拉取到，内存中要处理传递图片给imageview前，处理效果会比较全,留给外层此接口
	 */
	public  ImageFill setTransformation(Transformation transformation) {
		this.transformation = transformation;
		return this;
	}
	
	/** 设置加载图片的resize size **/
	public ImageFill setResizeSize(Point size) {
		this.resizeSize = size;
		return this;
	}
	
	/** Sets a Callback to be executed when the image has been loaded. **/
	public ImageFill setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	/** 关闭动画 **/
	public ImageFill setNoFade(boolean value) {
		this.noFade = value;
		return this;
	}

	/** 按resize尺寸铺满（居中裁剪），不拉伸变形 **/
	public ImageFill setFill(boolean value) {
		this.fill = value;
		return this;
	}
	
	/** 加载图片到指定ImageView **/
	public void into(ImageView dstView) {
		try {
			// A missing context or view is reported through the callback instead of throwing.
			if (context == null || dstView == null) {
				Logger2.error("----context or view is null");
				if (callback != null) {
					callback.onError(new Exception("context or view is null"));
				}
				return;
			}
			
			// Null means no usable source: an empty url with no resId or file, or a local path
			// that doesn't exist and has no resId fallback.
			RequestCreator request = createRequest();
			if (request == null) {
				if (callback != null) {
					callback.onError(new Exception("src is null"));
				}
				return;
			}

			// Picasso calls the callback's onSuccess or onError once this view's load finishes.
			if (callback != null) {
				request.into(dstView, callback);
			} else {
				request.into(dstView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 加载图片到target，不使用内存缓存 **/
	public void intoTarget(Target target) {
		try {
			if (context == null || target == null) {
				Logger2.error("----context or view is null");
				if (callback != null) {
					callback.onError(new Exception("context or view is null"));
				}
				return;
			}
			
			RequestCreator request = createRequest();
			if (request == null) {
				if (callback != null) {
					callback.onError(new Exception("src is null"));
				}
				return;
			}
			
			// The load skips the memory-cache lookup. The target is wrapped by TargetRetainer
			// because Picasso holds a Target only weakly, so an unreferenced one could be
			// collected before delivery.
			request.memoryPolicy(MemoryPolicy.NO_CACHE).into(TargetRetainer.wrapTarget(target));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 创建request对象 **/
	protected RequestCreator createRequest() {
		RequestCreator request = null;
        boolean isWebUrl = false;

		if (!TextUtils.isEmpty(url)) {
			// Anything not starting with '/' is treated as a web address. It is loaded through
			// ServerConfig.toLoginUrl but keyed by ServerConfig.normalizeUrl, so the cache entry
			// matches the key isCached builds.
			if (!url.startsWith("/")) {
                request = Picasso.get().load(ServerConfig.toLoginUrl(url))
                        .purgeable()
                        .stableKey(ServerConfig.normalizeUrl(url));
                isWebUrl = true;
			} else {
                File file = new File(url);
                // A missing local file falls back to resId when one is set; otherwise request
                // stays null.
                if (file != null && file.exists()) {
                    request = Picasso.get().load(file).purgeable();
                } else if (resId > 0) {
                    request = Picasso.get().load(resId).purgeable();
                }
            }
		} else if (resId > 0) {
            // The fixed prefix plus the id gives the resource a stable key that isCached rebuilds
            // the same way.
            request = Picasso.get()
                    .load(resId)
                    .purgeable()
                    .stableKey("**AppResId**" + resId);
        } else if (file != null) {
            request = Picasso.get().load(file).purgeable();
        }

        if (request == null) {
            return null;
        }

        if (transformation != null) {
            request = request.transform(transformation);
        }
        if (errorResId > 0) {
            request = request.error(errorResId);
        }
		// A resize with both sides positive drops the placeholder and, with fill, center-crops to
		// exactly that size. A size with any side at zero or below is ignored.
		if (resizeSize != null && resizeSize.x > 0 && resizeSize.y > 0) {
			request = request.resize(resizeSize.x, resizeSize.y)
					.noPlaceholder();
			if (fill) request = request.centerCrop();
		} else {
			//网络图片：优先使用内存缓存，未缓存时显示占位图
			if (isWebUrl && placeholderResId > 0) {
                // An image already in memory shows at once, so a placeholder would only flash. For
                // example, a web url with placeholderResId set shows the placeholder only when
                // isCached is false.
                if (preferCache && isCached()) {
                    request = request.noPlaceholder();
                } else {
                    request = request.placeholder(placeholderResId);
                }
                
			} else {
			    request = request.noPlaceholder();
			}
		} 

		// noFade changes the RequestCreator in place, so its return value needn't be kept.
		if (noFade) request.noFade();
		return request;
	}


    /**
     * 同步判断图片是否已经缓存在内存
     */
    public boolean isCached() {
        try {
            // The key is chosen in the same order as createRequest: the normalized url, then the
            // resource key, then the file URI.
            String _url = url;
            if (!TextUtils.isEmpty(_url)) {
                _url = ServerConfig.normalizeUrl(_url);
            } else if (resId > 0) {
                _url = "**AppResId**" + resId;
            } else if (file != null) {
                _url = Uri.fromFile(file).toString();
            }
            if (TextUtils.isEmpty(_url)) {
                return false;
            }

            Picasso p = Picasso.get();
            // The strings follow Picasso's cache-key layout: the key and a newline, plus a resize
            // line when a size is set. For example, url u with size 100x80 gives
            // "u\nresize:100x80\n".
            if (resizeSize != null && resizeSize.x > 0 && resizeSize.y > 0) {
                return PicassoMemory.quickMemoryCacheCheck(p, _url + "\n" + "resize:" + resizeSize.x + 'x' + resizeSize.y + '\n') != null;
            } else {
                return PicassoMemory.quickMemoryCacheCheck(p, _url + '\n') != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


	/**
	 * 显示默认的头像，从缓存中获取的会直接返回缓存数据（网络图片）
	 */
	public void loadWithDefault(final ImageView view, final String name) {
        loadWithPlaceholder(view, name, R.drawable.main_default_contact_head);
	}


    /**
     * if no cache, and view not has drawable, draw placeholder
     */
    public void loadWithPlaceholder(final ImageView view, final String name, final int placeholderRes) {
        boolean needReload = true;
        try {
            Object tagName = view.getTag(R.id.tag_username);
            if (tagName != null && tagName instanceof String  && tagName.equals(name)) {     //名字与上次相同时不再设置占位图，避免列表刷新时闪动；规则：相同名字图片相同
                needReload = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag is updated before loading, so the error callback of an earlier load can tell
        // that the view has moved on to another name.
        view.setTag(R.id.tag_username, name);

        // This fallback callback is used only when the caller set none.
        Callback c = new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    //check tag
                    Object tagName = view.getTag(R.id.tag_username);
                    // A tag that now holds a different name belongs to a newer load, so this late
                    // error is ignored.
                    if (tagName != null && tagName instanceof String  && !tagName.equals(name)) {
                        return;
                    }
                    // Avatar views fall back to drawing the name; other views show placeholderRes
                    // only if it is positive.
                    if (view instanceof CompositionAvatarView) {
                        ((CompositionAvatarView) view).setText(name);
                        view.setImageDrawable(null);
                    } else if (placeholderRes > 0) {
                        view.setImageResource(placeholderRes);
                    }
                }
            }
        };
        if (callback == null) {
            setCallback(c);
        }
        
        if (preferCache && isCached()) {
            setPlaceholder(-1);
            into(view);
        } else if (needReload) {
            // An avatar view with no drawable that already shows this name as text skips the
            // placeholder, so the text isn't covered while loading.
            if (!TextUtils.isEmpty(name) && view.getDrawable() == null && view instanceof CompositionAvatarView
                    && name.equals(((CompositionAvatarView) view).getText())) {
                setPlaceholder(-1);
                into(view);
            } else {
                setPlaceholder(placeholderRes);
                into(view);
            }
        } else {
            // Same name as the last bind: the view keeps what it shows until the load replaces it.
            setPlaceholder(-1);
            into(view);
        }
    }
}
