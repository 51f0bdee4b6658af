/*
 * Shows one page in a ViewPager for each URL in the list. Each page is a full-size, centre-cropped
 * ImageView. instantiateItem builds the view, attaches it and starts WebImage loading it.
 * destroyItem detaches it, and the view itself serves as the page key that isViewFromObject
 * compares.
 */
package com.beltato;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltato.helpers.WebImage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Pager adapter with one page per image URL; each page is an ImageView filled by WebImage.
 */
public class BasicImageGallery extends PagerAdapter {
	private Activity activity;
	/**
	 * Read on every getCount and instantiateItem call, and position indexes it directly, so the
	 * list must not change behind the pager's back.
	 */
	private List<String> urls;

	public BasicImageGallery(Activity activity, List<String> urls) {
		this.activity = activity;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(activity);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Both are passed as weak references, so a pending load does not keep the activity or a
		// discarded page from being garbage-collected.
		WebImage.load(new WeakReference<Activity>(activity), urls.get(position), new WeakReference<ImageView>(iv));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
