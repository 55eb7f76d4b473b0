/*
 * Loads theme thumbnails into ImageViews through one shared BitmapUtils, built with 4 MiB memory
 * and 10 MiB disk sizes. URL loads store the URI in the view's tag and skip a view whose tag
 * already matches. ThemeImageDisplayer puts each loaded bitmap into the view, in grayscale when
 * config.j() is true. Theme entities are resolved in order: an in-memory thumbnail, then a
 * built-in drawable resource, then a local file or remote URL, and otherwise a placeholder.
 */
package com.brinotro.chocolateime.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.octopusime.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.a.a.a_2;
import com.lidroid.xutils.a.a.b_2;
import com.lidroid.xutils.a.a.c;
import com.lidroid.xutils.a.c_2;

import java.io.File;

/**
 * 
 * 皮肤加载器
 * 
 */
public class ThemeImageLoader {
	
	/**
	 * Created by the first getInstance call using that call's context; contexts passed in later
	 * calls are ignored.
	 */
	private static ThemeImageLoader instance;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes; the disk value below is 10,485,760 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
	private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private static final ImageViewCallback defaultCallback = new ImageViewCallback();
    private static final ThemeImageDisplayer defaultDisplayer = new ThemeImageDisplayer();
	
	static {
		// Runs once at class load and passes the shared callback to the shared displayer.
		defaultDisplayer.a(defaultCallback);
	}
    
    private BitmapUtils bitmapUtils;
    
    public static synchronized ThemeImageLoader getInstance(Context context) {
    	if(instance == null) {
    		instance = new ThemeImageLoader(context);
    	}
		
		return instance;
	}
    
    private ThemeImageLoader(Context context) {
    	bitmapUtils = new BitmapUtils(context, StoragePaths.getCachePath(), 
    			MEMORY_CACHE_SIZE, DISK_CACHE_SIZE);
    	bitmapUtils.d(true);
    	bitmapUtils.b((Drawable) null);
    }
    
    /**
     * Connects the loader to an ImageView: bitmaps and drawables are set on the view, and the
     * view's current drawable is read back.
     */
    private static class ImageViewCallback implements c<ImageView> {
    	
    	@Override
		public void a(ImageView container, Bitmap bitmap) {
			container.setImageBitmap(bitmap);
		}

		@Override
		public void a(ImageView container, Drawable drawable) {
			container.setImageDrawable(drawable);
		}
    	
    	@Override
		public Drawable a(ImageView container) {
			return container.getDrawable();
		}
    }
    
    public static class ThemeImageDisplayer extends a_2<ImageView> {
    	
		@Override
		public void a(ImageView container, String uri, Bitmap bitmap,
				c_2 config, b_2 displaySource) {
	        // When config.j() is true, the bitmap is wrapped in a drawable with a zero-saturation
	        // filter, so it appears in grayscale.
	        if (config.j()) {
	        	Drawable drawable = new BitmapDrawable(container.getResources(), bitmap);
	        	drawable.setColorFilter(createGrayscaleFilter());
	        	a(container, drawable);
	        } else {
	        	a(container, bitmap);
	        }
		}
		
		@Override
		public final void a(ImageView container, String uri, Drawable drawable) {
			a(container, drawable);
		}
		
		/**
		 * fadeIn is not used; both helpers set the image at once through the a overloads.
		 */
		public void showDrawable(ImageView container, Drawable drawable,
				boolean fadeIn) {
			a(container, drawable);
		}
		
		public void showBitmap(ImageView container, Bitmap bitmap,
				boolean fadeIn) {
			a(container, bitmap);
		}
	};
	
	public static ColorMatrixColorFilter createGrayscaleFilter() {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return new ColorMatrixColorFilter(cm);
	}
	
	public void display(ImageView imageView, String uri, int placeholderResId) {
		display(imageView, uri, placeholderResId, true, defaultDisplayer);
	}
	
	public void display(ImageView imageView, String uri,
			int placeholderResId, boolean animateFirstDisplay) {
		display(imageView, uri, placeholderResId, animateFirstDisplay, defaultDisplayer);
	}

	public void display(ImageView imageView, String uri,
			int placeholderResId, boolean animateFirstDisplay, a_2<ImageView> displayer) {
		// The tag must be a String or null, or this cast throws ClassCastException.
		String lastUrl = (String) imageView.getTag();
		
		// Only a changed URI loads anything; binding the same URI again leaves the view as it is.
		if (lastUrl == null || !TextUtils.equals(uri, lastUrl)) {
			Resources res = imageView.getContext().getResources();
			Drawable defaultDrawable = res.getDrawable(placeholderResId);
			
			// An empty URI shows the placeholder directly and clears the tag, so a later non-empty
			// URI will load.
			if (!TextUtils.isEmpty(uri)) {
				c_2 config = bitmapUtils.n();
				config.b(defaultDrawable);
				config.a(defaultDrawable);
				config.c(!animateFirstDisplay);
				
				// The tag is set before the load starts, so an immediate rebind with the same URI
				// is skipped.
				imageView.setTag(uri);
				bitmapUtils.a(imageView, uri, config, displayer);
			} else {
				imageView.setImageDrawable(defaultDrawable);
				imageView.setTag(null);
			}
		}
	}
    
    public void display(ImageView imageView, CustomThemeEntity entity) {
    	display(imageView, entity, defaultDisplayer);
    }
	
	public void display(ImageView imageView, CustomThemeEntity entity, 
			ThemeImageDisplayer displayer) {
		// A thumbnail already held by the entity is shown directly, and the tag is left unchanged.
		if (entity.getThumbnail() != null) {
			displayer.a(imageView, entity.getThumbnail());
		} else {
			String url = entity.getLocalThumb();
			
			// The local thumbnail path is used only if its file exists; otherwise the remote
			// thumbUrl is used.
			if (url == null || !new File(url).exists()) {
				url = entity.getThumbUrl();
			}
			
			Resources res = imageView.getContext().getResources();
			
			// 内置皮肤
			if (entity.isBuiltInTheme() && url != null) {
				// For built-in themes the url is a drawable resource name. The tag is cleared so
				// that a later URL bind is not skipped.
				imageView.setTag(null);
				
				int resId = res.getIdentifier(url, "drawable",
						ChocolateIME.appContext.getPackageName());
				
				// Three known names fall back to a thumb_ resource; for example, cn_9key_def_theme
				// becomes thumb_cn_9key_def_theme. If that lookup also fails, nothing is shown and
				// the view keeps its old image.
				if (resId == 0) {
					if (url.equals("cn_9key_def_theme")) {
						url = "thumb_cn_9key_def_theme";
					} else if (url.equals("cn_9key_sogou_theme")) {
						url = "thumb_cn_9key_sogou_theme";
					} else if (url.equals("cn_9key_google_theme")) {
						url = "thumb_cn_9key_google_theme";
					}
					
					resId = res.getIdentifier(url, "drawable",
							ChocolateIME.appContext.getPackageName());
				}
				
				if (resId != 0) {
					Drawable drawable = res.getDrawable(resId);
					displayer.showDrawable(imageView, drawable, true);
				}
			} else if (url != null && entity.size > 0) {
				String lastUrl = (String) imageView.getTag();
				
				if (lastUrl == null || !TextUtils.equals(lastUrl, url)) {
					Drawable defaultDrawable = res.getDrawable(R.drawable.theme_icon_placeholder);
					
					if (!TextUtils.isEmpty(url)) {
						c_2 config = bitmapUtils.n();
						config.b(defaultDrawable);
						config.a(defaultDrawable);
						config.b(true);
						
						imageView.setTag(url);
						bitmapUtils.a(imageView, url, config, displayer);
					} else {
						displayer.showDrawable(imageView, defaultDrawable, false);
						imageView.setTag(null);
					}
				}
			} else {
				imageView.setTag(null);
				// Reached for built-in themes with no name, and for other themes that have no URL
				// or a size of zero.
				Drawable defaultDrawable = res.getDrawable(R.drawable.theme_icon_placeholder);
				displayer.showDrawable(imageView, defaultDrawable, false);
			}
		}
	}
	
}
