/*
 * Hosts a SlidableScreen pager holding three pages built from other client views, plus a row of
 * indicator images, and forwards lifecycle calls to whichever page is showing. The pager and the
 * indicator row are static, so every instance shares them; the constructor and onActive move them
 * into the instance in use, and a reference count releases them when the last instance is
 * destroyed. Each added page gets one indicator image, so page i and indicator i line up, and
 * image level 1 marks the current page. onScreenChange deactivates the old page and records the
 * new index, which afterScreenChanged then uses to activate the new page.
 */
package com.mx.garralia.clientviews;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxBrowserProperties;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.garralia.addons.MxExistsAddonsClientView;
import com.mx.garralia.quickdial.MxQuickDialClientView;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import android.util.Log;

public class MxSlidableScreenClientView extends MxBrowserClientView implements
        SlidableScreen.ScreenChangeListener {

    /**
     * Shared by all instances so every tab shows the same pages; a view has one parent at a time,
     * which is why bindContentView moves it.
     */
    private static SlidableScreen mSlidable;
    private static LinearLayout mPositionLayout;
    /**
     * Page this instance shows when it is activated. It starts at 1, the second page the
     * constructor adds, and onScreenChange updates it.
     */
    private int mCurrentViewIndex = 1;
    /**
     * Set by onActive and cleared by onDeActive, so repeated onActive calls don't rebind the views
     * or reset the page.
     */
    private boolean mActivised;
    /**
     * Counts live instances; destory releases the shared views when it reaches zero.
     */
    private static int sInstanceCount = 0;
    
    public MxSlidableScreenClientView(MxActivity context,
            BrowserTabCallback listener) {
        super(context, listener);
        // Only the first instance, or the first one after all were destroyed, creates the shared
        // views.
        if (mSlidable == null) {
           	mSlidable = new SlidableScreen(context);
        }

        if (mPositionLayout == null) {
            mPositionLayout = new LinearLayout(context);
            mPositionLayout.setBackgroundResource(R.drawable.screen_position_bg);
            mPositionLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        sInstanceCount++;
        
        bindContentView();
        
        // Pages are added only while the shared pager is empty, so later instances reuse these
        // three: indices 0, 1 and 2 in call order, which are the indices doLoadUrl selects.
        if (mSlidable != null && getScreenCount() == 0) {
        	MxBrowserClientView his = new MxExistsAddonsClientView(context, listener);
        	addScreenView(his);
            addScreenView(new MxNavigationClientView(context, listener));
            addScreenView(new MxQuickDialClientView(context, listener));
            
            if (mPositionLayout != null) {
                // highlight the indicator of the current screen
                ((ImageView) mPositionLayout.getChildAt(getCurrentScreen()))
                    .setImageLevel(1);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Only the page now showing is passed the new configuration; hidden pages don't get it
    	// here.
    	super.onConfigurationChanged(newConfig);
    	
    	((MxBrowserClientView)mSlidable.getChildAt(getCurrentScreen())).onConfigurationChanged(newConfig);
    }

    @Override
    public void destory() {
        super.destory();
        sInstanceCount--;
        // Nulling the statics at zero makes the next constructor build new views and pages.
        if (sInstanceCount == 0) {
        	mSlidable = null;
        	mPositionLayout = null;
        	Log.v(MxSlidableScreenClientView.class.getSimpleName(), 
        			"no reference to slidable screen, clear data.");
        }
    }

    /**
     * Makes this instance the parent of the shared pager and indicator row, taking them from
     * whichever instance held them before, and points the pager's change listener at this
     * instance. The pager goes in at index 0, so the row added afterwards is drawn above it. If a
     * parent is not a ViewGroup, the view is left where it is.
     */
    private void bindContentView() {
        // add slidable screen to content view
    	mSlidable.setScreenChangeListener(this);
    	ViewParent slidableParent = mSlidable.getParent();
        if (slidableParent == null) {
        	addView(mSlidable, 0);
        } else if (slidableParent != this) {
        	if (slidableParent instanceof ViewGroup) {
        	    ((ViewGroup) slidableParent).removeView(mSlidable);
	            addView(mSlidable, 0);
        	}
        }

        // add position layout to content view
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the row on the bottom edge, raised by the screen_position_bottom_margin
        // dimension.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = (int) getResources().getDimension(
                R.dimen.screen_position_bottom_margin);
        ViewParent positionParent = mPositionLayout.getParent();
        if (positionParent == null) {
        	addView(mPositionLayout, lp);
        } else if (positionParent != this) {
        	if (positionParent instanceof ViewGroup) {
    			((ViewGroup) positionParent).removeView(mPositionLayout);
            	addView(mPositionLayout, lp);
        	}
        }
    }

    /**
     * Adds a page together with a matching indicator at level 0, so indicator i always belongs to
     * page i. Nothing is added once the pager has been released.
     */
    public void addScreenView(View view) {
        if (mSlidable != null) {
            mSlidable.addPage(view);

            if (mPositionLayout != null) {
                ImageView posImg = new ImageView(getContext());
                posImg.setImageResource(R.drawable.screen_position_indicator);
                posImg.setImageLevel(0);
                mPositionLayout.addView(posImg);
            }
        }
    }

    /**
     * Returns 0 once the shared pager has been released.
     */
    public int getCurrentScreen() {
        return mSlidable != null ? mSlidable.getCurrentPage() : 0;
    }

    /**
     * Goes through scrollToPage, whereas setToScreen calls setCurrentPage; both do nothing once
     * the pager is released.
     */
    public void snapToScreen(int whichScreen) {
        if (mSlidable != null) {
            mSlidable.scrollToPage(whichScreen);
        }
    }

    public void setToScreen(int whichScreen) {
        if (mSlidable != null) {
            mSlidable.setCurrentPage(whichScreen);
        }
    }

    @Override
    protected void doLoadUrl(String url) {
        Log.d(MxSlidableScreenClientView.class.getSimpleName(),
                "doLoadUrl(); " + url);

        if (url != null && url.equals("mx://nav")) {
            setToScreen(1);
        } else if (url != null && url.equals("mx://blank")) {
            setToScreen(2);
        }
    }

    @Override
    public String getTitle() {
        String title;
        if (mUrl != null && mUrl.equals("mx://blank")) {
            title = getActivity().getResources().getString(
                    R.string.view_title_blankpage);
        } else {
            title = getActivity().getResources().getString(
                    R.string.view_title_home);
        }

        return title;
    }

    @Override
    public void onScreenChange(int lastScreen, int curScreen) {
        // Both indices point into the indicator row, which mirrors the pages; for example, moving
        // from page 1 to page 2 sets indicator 1 to level 0 and indicator 2 to level 1.
        ImageView imgLast = (ImageView) mPositionLayout.getChildAt(lastScreen);
        ImageView Imgcurrent = (ImageView) mPositionLayout
                .getChildAt(curScreen);
        // With the global flag set, a missing indicator throws here instead of being skipped
        // below.
        if (MxBrowserProperties.getInstance().throwExptionFlag
                && (imgLast == null || Imgcurrent == null)) {
            throw new NullPointerException();
        }
        if (imgLast != null) {
            imgLast.setImageLevel(0);
        }

        if (Imgcurrent != null) {
            Imgcurrent.setImageLevel(1);
        }

        // Kept for afterScreenChanged and for onActive, which brings this page back when the
        // instance is shown again.
        mCurrentViewIndex = curScreen;
        ((MxBrowserClientView)mSlidable.getChildAt(lastScreen)).onDeActive();
    }

    @Override
    public void afterScreenChanged() {
        // Activates the page that onScreenChange recorded; nothing happens if the pager is
        // released or has no child at that index.
        if (mSlidable != null
            && (MxBrowserClientView) mSlidable.getChildAt(mCurrentViewIndex) != null) {
            ((MxBrowserClientView) mSlidable.getChildAt(mCurrentViewIndex))
                .onActive();
            ((MxBrowserClientView) mSlidable.getChildAt(mCurrentViewIndex))
                .afterActive();
        }
    }

    @Override
    public void onResume() {
        // Only the visible page is resumed.
        if (mSlidable != null
            && (MxBrowserClientView) mSlidable.getChildAt(getCurrentScreen()) != null) {
            ((MxBrowserClientView) mSlidable.getChildAt(getCurrentScreen()))
                .onResume();
        }
    }

    @Override
    public void onActive() {
        if (!mActivised) {
            mActivised = true;
            super.onActive();
            // Another instance may have taken the shared views while this one was inactive, so
            // they are reclaimed and this instance's own page index is applied again.
            bindContentView();
            setToScreen(mCurrentViewIndex);
        }
    }

    @Override
    public void onDeActive() {
        mActivised = false;
        super.onDeActive();
    }

    @Override
    public void afterActive() {
        super.afterActive();
        // Passes afterActive on to the visible page only.
        if (mSlidable != null
            && (MxBrowserClientView) mSlidable.getChildAt(getCurrentScreen()) != null) {
            ((MxBrowserClientView) mSlidable.getChildAt(getCurrentScreen()))
                .afterActive();
        }
    }

    /**
     * Page count is the pager's child count, or 0 once it is released; the constructor relies on
     * it to add pages only once.
     */
    public int getScreenCount() {
    	if (mSlidable != null)
    		return mSlidable.getChildCount();
    	else
    		return 0;
    }

	@Override
	public boolean canScrollDown() {
		// Scroll ability is that of the visible page.
		return ((MxBrowserClientView) mSlidable.getChildAt(getCurrentScreen())).canScrollDown();
	}
}
