/*
 * Loads images into an ImageView with Glide from a drawable resource ID, a URL string or a File.
 * Every public method passes its arguments to the private glide method and chooses an optional
 * circle or round transform and optional placeholder and error drawables. Resource IDs are first
 * turned into android.resource URIs by resourceIdToUri. No state is kept between calls.
 */
package calvaren.risoo2018.com.common.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;

import calvaren.risoo2018.com.common.view.widget.GlideCircleTransform;
import calvaren.risoo2018.com.common.view.widget.GlideRoundTransform;

/**
 * 
 *  控件加载图片
 */
public class GlideUtils {

	public static final String ANDROID_RESOURCE = "android.resource://";

	public static final String FOREWARD_SLASH = "/";
	/**
	 * Resource ID that means "none". A placeholder or error ID equal to it is not applied, and the
	 * resource-based circle and round loaders skip loading entirely when given it.
	 */
	private static final int NO_RES = 0;

	/**
	 * 图片加载
	 * @param context 上下文，可以传有生命周期管理的Context，也可以传null(此时Context为Application)。
	 * @param model image url
	 * @param imageView target
	 * @param transform image transformation
	 * @param placeholderResId placeholder png resource
	 * @param errorResId error png resource
	 * @param <T> image source type
	 */
	private static <T> void glide(Context context, T model, ImageView imageView, BitmapTransformation transform, int placeholderResId, int errorResId) {
		// Nothing is requested when the source or the target is null. A null context is replaced
		// by AppController.getInstance(), so the request is then made through that object instead
		// of a screen's context.
		if (model != null && imageView != null) {
			DrawableTypeRequest<T> request = Glide.with(context == null ? AppController.getInstance() : context).load(model);
            request.dontAnimate();
            request.skipMemoryCache(false);

			if (transform != null) {
				//transformation
				request.transform(transform);
			}
			if (NO_RES != placeholderResId) {
				//placeholder
				request.placeholder(placeholderResId);
			}
			if (NO_RES != errorResId) {
				//error
				request.error(errorResId);
			}
			if (imageView != null) {
				//target
				request.into(imageView);
			}
		}
	}


	//change style--------------------------

	/**
	 * local load(circle)
	 */
	public static void imageCircleLoader(Context context, int resId, ImageView imageView) {
		if (resId != NO_RES) {
			// Resource loads need a non-null context even though glide accepts null, because
			// resourceIdToUri calls getPackageName on it first.
			Uri uri = resourceIdToUri(context, resId);
			glide(context, uri, imageView, new GlideCircleTransform(context), NO_RES, NO_RES);
		}
	}

	/**
	 * local load(round)
	 */
	public static void imageRoundLoader(Context context, int resId, ImageView imageView) {
		if (resId != NO_RES) {
			Uri uri = resourceIdToUri(context, resId);
			glide(context, uri, imageView, new GlideRoundTransform(context), NO_RES, NO_RES);
		}
	}

	/**
	 * local load
	 */
	public static void imageLoader(Context context, int resId, ImageView imageView) {
		Uri uri = resourceIdToUri(context, resId);
		glide(context, uri, imageView, null, NO_RES, NO_RES);
	}

	/**
	 *net load(round)
	 */
	public static void imageRoundLoader(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
		// The URL is passed on unchanged. A placeholderResId or errorResId of 0 leaves that
		// drawable unset.
		glide(context, url, imageView, new GlideRoundTransform(context), placeholderResId, errorResId);
	}

	/**
	 *net load(circle)
	 */
	public static void imageCircleLoader(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
		glide(context, url, imageView, new GlideCircleTransform(context), placeholderResId, errorResId);
	}

	/**
	 *net load
	 */
	public static void imageLoader(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
		glide(context, url, imageView, null, placeholderResId, errorResId);
	}

	/**
	 *file load(circle)
	 */
	public static void imageCircleLoaderFile(Context context, File file, ImageView imageView) {
		glide(context, file, imageView, new GlideCircleTransform(context), NO_RES, NO_RES);
	}

	/**
	 *file load(round)
	 */
	public static void imageRoundLoaderFile(Context context, File file, ImageView imageView) {
		glide(context, file, imageView, new GlideRoundTransform(context), NO_RES, NO_RES);
	}

	/**
	 * file load
	 */
	public static void imageLoaderFile(Context context, File file, ImageView imageView) {
		glide(context,file, imageView, null, NO_RES, NO_RES);
	}

	private static Uri resourceIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH + resourceId);
    }
}
