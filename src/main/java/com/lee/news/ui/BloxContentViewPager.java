/*
 * A ViewPager that shows one fragment per content item through BloxPagerAdapter and keeps its host
 * activity in step with the page shown. initPagerWithContent must run before selectItemById or any
 * paging, since both cast getAdapter() to BloxPagerAdapter. Whenever a page is chosen, by id or by
 * swiping, a SlidingMenu host gets full-screen touch on page 0 and margin touch elsewhere. A
 * NewsReaderBottomBannerActivity host gets a black banner for gallery and YouTube pages and a
 * white one otherwise. Page changes also report the page's position and content id to the
 * listener.
 */
package com.lee.news.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.lee.news.activity.NewsReaderBottomBannerActivity;
import com.lee.news.fragment.BloxYoutubeFragment;
import com.lee.news.fragment.ImageGalleryGridFragment;
import com.lee.news.model.BaseContent;
import com.lee.util.LogUtils;

import java.util.List;

public class BloxContentViewPager extends ViewPager {

    private static final String TAG = LogUtils.makeLogTag("BloxContentViewPager");
	private BloxContentViewPagerListener listener;
    public interface BloxContentViewPagerListener {
        public void onContentSelected(int position, String contentId);
    }
	public BloxContentViewPager(Context context) {
		super(context);
	}

	public BloxContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initPagerWithContent(FragmentManager fm, List<? extends BaseContent> mContentList) {

        BloxPagerAdapter mAdapter = new BloxPagerAdapter(fm, mContentList);
		setAdapter(mAdapter);
		// setOnPageChangeListener replaces any listener set before, so BCViewPagerListener is the
		// one registered this way.
		setOnPageChangeListener(new BCViewPagerListener());
		
	}
	public void selectItemById(String currItemId) {
		BloxPagerAdapter mAdapter = (BloxPagerAdapter)getAdapter();
		// Example: with ids [a, b, c] and "b", the scan checks index 2 and stops at 1; with an
		// unknown id it stops at 0.
		int i = mAdapter.getCount()-1;

        // Search backwards for the item; falls back to the first page
        for(; !currItemId.equals(mAdapter.getItemBloxContentId(i)) && i > 0; i--) {
		}
		super.setCurrentItem(i);
        if(getContext() instanceof SlidingActivityBase) {
            SlidingActivityBase mAct = (SlidingActivityBase)getContext();
            // Full-screen touch mode on the first page and margin elsewhere, the same rule as
            // onPageSelected.
            if(i > 0){
				mAct.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else {
				mAct.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
        }
        if(getContext() instanceof NewsReaderBottomBannerActivity) {
            NewsReaderBottomBannerActivity mAct = (NewsReaderBottomBannerActivity)getContext();
            // BloxPagerAdapter.getItem builds a new fragment on each call; here only its type is
            // used to pick the banner color.
            if (mAdapter.getItem(i) instanceof ImageGalleryGridFragment || mAdapter.getItem(i) instanceof BloxYoutubeFragment) {
                mAct.setBannerColorBlack();
            } else {
                mAct.setBannerColorWhite();
            }
        }
	}
	public void setListener(BloxContentViewPagerListener listener) {
        this.listener = listener;
    }
	private class BCViewPagerListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
            BloxPagerAdapter mAdapter = (BloxPagerAdapter)getAdapter();
            String currItemId = mAdapter.getItemBloxContentId(position);
            if(getContext() instanceof SlidingActivityBase) {
				SlidingActivityBase mAct = (SlidingActivityBase)getContext();
                switch(position) {
				case 0:
					mAct.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					mAct.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
			}
            if(getContext() instanceof NewsReaderBottomBannerActivity) {
                NewsReaderBottomBannerActivity mAct = (NewsReaderBottomBannerActivity)getContext();
                if (mAdapter.getItem(position) instanceof ImageGalleryGridFragment || mAdapter.getItem(position) instanceof BloxYoutubeFragment) {
                    mAct.setBannerColorBlack();
                } else {
                    mAct.setBannerColorWhite();
                }
            }
            // The listener is optional; with none set, a page change only updates the host
            // activity.
            if (listener != null) {
                listener.onContentSelected(position, currItemId);
            }


		}
		
	}
}
