/*
 * Builds a swipeable guide of six full-screen images and reports paging progress to one listener.
 * initView decodes each drawable into an ImageView background and keeps the views in a list. The
 * adapter hands those same views to a ViewPager that fills this ViewGroup. Scroll and selection
 * events are forwarded to the listener registered with setViewPageListener.
 */
package com.drarevan.launcher.guideline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

import java.util.ArrayList;

public class GuideLineView extends ViewGroup {
	private ViewPager mViewPager;
	private ArrayList<View> ViewPagerList;
	
	/**
	 * These are the pages in display order. With six pages and the offscreen limit of 5 set below,
	 * every page stays attached once it has been created.
	 */
	private int[] screenImageIds = { R.drawable.gl_screen1, R.drawable.gl_screen2,
			R.drawable.gl_screen3, R.drawable.gl_screen4, R.drawable.gl_screen5,R.drawable.gl_screen6  };

	public GuideLineView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Each shorter constructor chains down to the three-argument one, so initView runs exactly
	 * once per instance.
	 */
	public GuideLineView(final Context context) {
		this(context, null);
	}

	public GuideLineView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private viewPageListener mViewPageListener;

	public interface viewPageListener {
		public void onScrolled(int position, float offset);

		public void onSelected(int position);
	}

	/**
	 * Every callback calls mViewPageListener directly, so setViewPageListener must be called
	 * before the first scroll or selection.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mViewPageListener.onSelected(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The offset is inverted before it is passed on. At 0.25 of the way toward the next
			// page, the listener receives 0.75.
			mViewPageListener.onScrolled(position, 1 - positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	public void setViewPageListener(viewPageListener l) {
		mViewPageListener = l;
	}

	private PagerAdapter pa = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a plain identity
			// comparison matches a view to its key.
			return view == object;
		}

		@Override
		public int getCount() {
			return ViewPagerList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(ViewPagerList.get(position));
			return ViewPagerList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(ViewPagerList.get(position));
		}

	};

	private void initView(Context context) {
		ViewPagerList = new ArrayList<View>();

		for (int i = 0; i < screenImageIds.length; i++) {
			ImageView img = new ImageView(context);
			img.setBackgroundDrawable(new BitmapDrawable(getResources(), LConfig.readBitMap(
					context, screenImageIds[i])));
			ViewPagerList.add(img);			
		}

		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(pa);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		mViewPager.setOffscreenPageLimit(5);
		addView(mViewPager);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The pager is measured at exactly this group's size before layout so that it fills the
		// group. Layout coordinates are relative to the parent, hence the origin at 0,0.
		mViewPager.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		mViewPager.layout(0, 0, r - l, b - t);
	}

}
