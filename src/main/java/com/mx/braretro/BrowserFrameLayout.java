/*
 * Lays out a toolbar, content frame, bottom bar, footer and floating button inside one frame, and
 * moves them between an expanded arrangement (screenState 1) and a collapsed one (0) where the
 * bars sit outside the visible area. onLayout finds the children by id and layoutFrames places
 * them for the current state. While a drag is in progress, dispatchTouchEvent moves them by hand
 * through states -1, 2 and 3, and on release it snaps or animates to a final state. screenLocked
 * and fullScreen decide which arrangement measuring and layout use. The floating button's dragged
 * position is saved to default SharedPreferences.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.util.Scheduler;
import com.mx.garralia.widget.FloatButton;
import com.mx.calnovan.Logger;
import com.mx.calnovan.ReflectionUtils;
import com.mx.calnovan.ReflectException;

public class BrowserFrameLayout extends FrameLayout {
    /**
     * Coordinates of the last ACTION_DOWN in this layout's space. They are the origin for the slop
     * and moveThreshold checks, and the anchor point for the context menu popup.
     */
    private int downX, downY;
    /**
     * Created lazily by the first showContextMenuForChild call and then reused, being cleared
     * before each new menu.
     */
    MxContextMenu contextMenu;
    MxContextMenu.MxContextMenuListener contextMenuClient;
    /**
     * Direction of the last significant drag movement: 1 when the finger moves down, 0 when it
     * moves up. On ACTION_UP it picks revertToNormal (1) or revertToFullScreen (anything else).
     */
    private int lastMoveDirection = 1;
    /**
     * Set only through setFullScreen. When true, it stops the locked-expanded content re-measure
     * and the bottom bar show and hide posts in onLayout.
     */
    private boolean fullScreen = false;
    private int snapTarget = -1;
    
    /**
     * Previous pointer sample. It is shared by the floating-button drag and the frame drag, and a
     * value of 0 counts as "no previous sample" for the button drag.
     */
    private int lastX;
    private int lastY;
    /**
     * Y where the drag direction last reversed. A new direction is only accepted after moving more
     * than touchSlop away from it.
     */
    private int lastChangeY;
    /**
     * Becomes true on ACTION_MOVE once the drag start conditions hold, and is cleared on each
     * ACTION_DOWN. Frames move by hand only while it is set.
     */
    private boolean dragging;
    /**
     * Cleared on ACTION_DOWN. A drag can only start after it is true again. The handler gets
     * message 3 timed 100 ms after the press.
     */
    boolean touchTimeReached = false;
    
    /**
     * Child references, filled in only by onLayout by matching child ids. layoutFrames, the
     * animations and the touch code dereference them, so they need a layout pass first.
     */
    FrameLayout toolbarFrame = null;
    FrameLayout bottomBar = null;
    FrameLayout contentFrame = null;
    FrameLayout footerFrame = null;
    FloatButton floatButton = null;
    /**
     * Saved floating-button position read from preferences, or -1 when none is stored.
     * layoutFloatButton applies it only when it fits inside the layout.
     */
    private int floatButtonTop = -1;
    private int floatButtonLeft = -1;
    /**
     * When false, setScreenState and the drag code neither show nor restyle the floating button.
     */
    boolean floatButtonEnabled = true;
    /**
     * Inspected by hasScrolledToBottom for WebView or AbsListView. That method resets it to null
     * when it is neither type.
     */
    View scrollableView = null;
    

    // 0: content only, 1: toolbars shown, -1, 2 and 3: intermediate drag states
    public int screenState = 1;
    /**
     * When true, touches never move the frames (they only record the press and may show the
     * floating button), and measuring and layout use the locked-expanded arrangement.
     */
    public boolean screenLocked = false;
    

    /**
     * Minimum distance from the press point before a frame drag may start. onMeasure recomputes
     * it: for a 1000 px height it is 200 when collapsed and 150 otherwise.
     */
    private int moveThreshold = 0;
    /**
     * The default of 20 is replaced by the system's scaled touch slop only in the two-argument
     * constructor.
     */
    private int touchSlop = 20;
    private TouchInterceptor touchInterceptor = null;
    
    /**
     * Cleared by disableFullScreenLayout. When false, onLayout skips the bottom-bar height
     * tracking entirely.
     */
    private boolean layoutEnabled = true;
    /**
     * Largest layout bottom seen for the current orientation, with 0 meaning none recorded yet.
     * Used to detect when the layout has become much shorter.
     */
    private int maxBottom = 0;
    private boolean bottomBarVisible = true;
    private int lastOrientation = -1;
    
    /**
     * Keeps touchSlop at 20 and leaves the saved floating-button position at -1.
     */
    public BrowserFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The constructor used for XML inflation. It takes the system touch slop and restores the
     * floating-button position saved by the last button drag.
     */
    public BrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        floatButtonTop = pref.getInt("last_float_btn_top", -1);
        floatButtonLeft = pref.getInt("last_float_btn_left", -1);
    }

    public BrowserFrameLayout(Context context) {
        super(context);
    }

    /**
     * The interceptor sees every event first in dispatchTouchEvent. Returning true consumes the
     * event before any drag or child handling.
     */
    public final void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }
  
    /**
     * requestLayout makes onMeasure and onLayout run again, so the locked or unlocked arrangement
     * takes effect.
     */
    public final void setScreenLocked(boolean lock) {
        String message = "screen=" + screenState + ",lock=" + lock;
        Logger.info();
        screenLocked = lock;
        requestLayout();
    }
    
    /**
     * Filled from the child's context menu info on each request, or null when the child does not
     * implement the listener or the reflective call fails.
     */
    ContextMenu.ContextMenuInfo menuInfo = null;
    @Override
    public boolean showContextMenuForChild(View originalView) {
        String message = "call mxMainFrame showContextMenuForChild; originalView=" + originalView;
        Logger.debug();
        boolean done = false;
        menuInfo = null;
        // The popup width comes from the context_menu_width dimension. This layout serves both as
        // the anchor and as the second constructor argument.
        if(contextMenu == null) {
            contextMenu = new MxContextMenuPopup(BrowserFrameLayout.this, BrowserFrameLayout.this, contextMenuClient
                   , (int)getResources().getDimension(R.dimen.context_menu_width));
        } else {
            contextMenu.clear();
        }
        // Runs after the menu is created or cleared, so an EditText press still leaves an empty
        // menu behind.
        if (originalView instanceof EditText) {
            return super.showContextMenuForChild(originalView);
        }
        else if(originalView instanceof MxContextMenu.MxContextMenuListener) {
            MxContextMenu.MxContextMenuListener creator = (MxContextMenu.MxContextMenuListener)originalView;
            contextMenu.setItemClickListener(creator);
            try {
                // View.getContextMenuInfo is protected, so it is reached by reflection. On failure
                // menuInfo stays null and the child is still asked to build its menu.
                menuInfo = (ContextMenu.ContextMenuInfo)ReflectionUtils.invokeMethod(View.class, originalView, "getContextMenuInfo", new Class[]{}, new Object[]{});
            } catch (ReflectException e) {
                Logger.warn();
                menuInfo = null;
            }            
            done = creator.onCreateMxContextMenu(contextMenu, originalView,menuInfo);
        }
        else if(contextMenuClient != null) {
            contextMenu.setItemClickListener(contextMenuClient);
            done = contextMenuClient.onCreateMxContextMenu(contextMenu, originalView, null);
        }
        
        if(done) {
            // Shows the popup at the last press point, downX/downY, measured from the top-left.
            contextMenu.showMenu(Gravity.TOP | Gravity.LEFT, downX, downY);
            return true;
        }
        else {
            return super.showContextMenuForChild(originalView);
        }
    }
    
    public final void setContextMenuClient(MxContextMenu.MxContextMenuListener cmc) {
        contextMenuClient = cmc;
    }
    
    /**
     * Needs floatButton, which onLayout looks up. With the screen now locked, setScreenState(0)
     * sets the button to its active state and requests a layout that uses the collapsed
     * arrangement.
     */
    public final void lockAndCollapse() {
        screenLocked = true;
        floatButton.initState(FloatButton.STATE_ACTIVE);
        setScreenState(0, true);
    }
    
    /**
     * Locks in the expanded state. onLayout then uses the locked arrangement, which keeps content
     * between the toolbar and the bottom bar.
     */
    public final void lockAndExpand() {
        screenLocked = true;
        setScreenState(1, true);
    }
    
    /**
     * Does not request a layout, so frames stay where they are until the next pass. When
     * collapsed, the visible button goes back to its normal state.
     */
    public final void unlockScreen() {
        screenLocked = false;
        floatButton.initState(FloatButton.STATE_NORMAL);
        if (screenState == 0) {
            floatButton.setState(FloatButton.STATE_NORMAL);
        }
    }
    
    /**
     * Records the state and syncs the floating button. States 0 and -1 show it as active when
     * locked and normal otherwise; all other states hide it. With layout true the frames move on
     * the next layout pass; with false layoutFrames runs at once and needs the child references.
     */
    final void setScreenState(int state, boolean layout) {
        screenState = state;
        if (state == 0 || state == -1) {
            if (floatButton != null && floatButtonEnabled) {
                if (screenLocked) {
                    floatButton.setState(FloatButton.STATE_ACTIVE);
                } else {
                    floatButton.setState(FloatButton.STATE_NORMAL);
                }
            }
        } else {
            if (floatButton != null && floatButtonEnabled) {
                floatButton.hide();
            }
        }
        
        if (layout) {
            requestLayout();
        } else  {
            layoutFrames();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (screenState == 0) {
            // Collapsed needs the larger threshold: at a 1000 px height, 200 px versus 150 px.
            moveThreshold = (int) (this.getMeasuredHeight() * .2f);
        } else {
            moveThreshold = (int) (this.getMeasuredHeight() * .15f);
        }
        String message = "BrowserFrameLayout call on mesure measure height:"
                + this.getMeasuredHeight() + " touch slop:" + moveThreshold;
        Logger.verbose();
        
        // find the toolbar, content and bottom bar children
        int childCount = getChildCount();
        View toolBarLayout = null;
        View contentLayout = null;
        View bottomLayout = null;
        View child = null;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child.getId() == R.id.toolbarframe) {
                toolBarLayout = child;
            } else if (child.getId() == R.id.contentframe) {
                contentLayout = child;
            } else if (child.getId() == R.id.bottombar) {
                bottomLayout = child;
            }
        }
        
        // Assumes the toolbar, content and bottom bar children all exist; the loop above leaves a
        // missing one null.
        if (screenState == 1 && screenLocked && !fullScreen) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            
            // The result of this call comes from heightMeasureSpec, so it carries the available
            // height after vertical padding and margins.
            int childWidthSpec = getChildMeasureSpec(
                    heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin,
                    lp.height);
            int childHeightSize = MeasureSpec.getSize(childWidthSpec);
            int childHeightSpecMode = MeasureSpec.getMode(childWidthSpec);
            // Example: with 1000 px available, a 100 px toolbar and an 80 px bottom bar, a phone
            // gets 820 px. Other source types get 900 px, and the bottom bar overlays the content.
            int height = childHeightSize - toolBarLayout.getMeasuredHeight()
                    - bottomLayout.getMeasuredHeight();
            if (!"phone".equals(AppConfig.sourceType)) {
                height = childHeightSize - toolBarLayout.getMeasuredHeight();
            }
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height,
                    childHeightSpecMode);
            contentLayout.measure(widthMeasureSpec, childHeightSpec);
        }
    }
    
    /**
     * Entering fullscreen while collapsed animates the bars back in. Leaving it while expanded
     * animates them out. The flag changes right after the animation starts.
     */
    public final void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            if (screenState == 0) {
                revertToNormal();
            }
            fullScreen = true;
        } else {
            if (screenState == 1) {
                revertToFullScreen();
            }
            fullScreen = false;
        }
    }    
    
    public final boolean isFullScreen() {
        return fullScreen;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        String message = "============== call full screen layout =============== screen state:" + screenState 
                + "changed" + changed +  "height:" + this.getHeight()+",this.id="+this.getId()+",id="+R.id.maincontentframe;
        Logger.verbose();
        if (screenState == 2 || screenState == -1) {
            return;
        }
        
        // Passes changed=true so children are always laid out again before layoutFrames overrides
        // their positions.
        super.onLayout(true, left, top, right, bottom);
        // The lookup repeats until the toolbar, content and bottom bar are all found. Footer and
        // floating button are picked up in the same pass.
        if(toolbarFrame == null || contentFrame == null || bottomBar == null) {
            View child = null;
            for(int i = 0 ; i < getChildCount(); i++) {
                child = getChildAt(i);
                if (child.getId() == R.id.toolbarframe) {
                    toolbarFrame = (FrameLayout) child;
                } else if (child.getId() == R.id.contentframe) {
                    contentFrame = (FrameLayout) child;
                } else if (child.getId() == R.id.bottombar) {
                    bottomBar = (FrameLayout) child;
                } else if (child.getId() == R.id.footernav) {
                    footerFrame = (FrameLayout) child;
                } else if (child.getId() == R.id.floatbutton) {
                    floatButton = (FloatButton)child;
                }
            }
        }
        
        // position the frames for the current screen state
        layoutFrames();
        
        // check is the bottom bar hiden.
        if (layoutEnabled) {
            // The maximum is reset on the first layout and after an orientation change, so heights
            // from the other orientation are not compared.
            if (maxBottom == 0 || lastOrientation != getContext().getResources().getConfiguration().orientation) {
                maxBottom = bottom;
                lastOrientation = getContext().getResources().getConfiguration().orientation;
            } else {
                if (maxBottom < bottom) {
                    maxBottom = bottom;
                }
            }

            // Only the phone source type tracks bottom-bar visibility. Others return here with the
            // bar untouched.
            if (!"phone".equals(AppConfig.sourceType)) {
                return;
            }

            // Example: if maxBottom is 1800 and bottom is 1400, the 400 px drop exceeds 300, so
            // the bar is hidden. It shows again once the drop is 300 px or less.
            if (maxBottom - bottom > 300) {
                bottomBarVisible = false;
                if (screenState == 1 && screenLocked && !fullScreen) {
                    if (bottomBar.getVisibility() != View.GONE) {
                        // The task is posted only when the visibility is actually changing in the
                        // locked-expanded layout. It runs after this layout pass, not inside it.
                        BrowserFrameLayout.this.post(new HideBottomBarTask(this));
                    }
                }
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBarVisible = true;
                if (screenState == 1 && screenLocked && !fullScreen) {
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        BrowserFrameLayout.this.post(new ShowBottomBarTask(this));
                    }
                }
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public final boolean isBottomBarVisible() {
        return bottomBarVisible;
    }
    
    /**
     * Positions the frames for states 1 and 0 only. States -1, 2 and 3 keep their dragged
     * positions. parentHeight is this layout's height.
     */
    private void layoutFrames() {
        // When top is 0, bottom equals the height. Otherwise the height is bottom minus top.
        int parentHeight = getTop() == 0 ? getBottom() : getBottom()
                - getTop();
        // Unlocked expanded: the content starts under the toolbar and keeps the full height, so it
        // runs past the bottom by the toolbar height. Example: toolbar 100 and height 1000 give
        // content 100 to 1100. The bottom bar overlays the last rows.
        if (screenState == 1 && !screenLocked) {
            toolbarFrame.layout(getLeft(), 0, getRight(), toolbarFrame.getHeight());
            contentFrame.layout(getLeft(),toolbarFrame.getHeight(),getRight(),toolbarFrame.getHeight() + parentHeight);
            String message = "-->content_frame top" + contentFrame.getTop();
            Logger.verbose();
            bottomBar.layout(getLeft(), parentHeight - bottomBar.getHeight(), getRight(), parentHeight);
            layoutFloatButton();
            // The footer moves down one footer height from its current position rather than to a
            // fixed place.
            footerFrame.layout(footerFrame.getLeft(),
                footerFrame.getTop() + footerFrame.getHeight(),
                footerFrame.getRight(),
                footerFrame.getBottom() + footerFrame.getHeight());
        } else if (screenState == 0) {
            // Collapsed: the content fills the layout, the toolbar ends exactly at the top edge,
            // and the bottom bar and footer begin exactly at the bottom edge, so only the content
            // is visible.
            contentFrame.layout(getLeft(),
                    0,
                    getRight(),
                    parentHeight);
            toolbarFrame.layout(getLeft(),
                    0 - toolbarFrame.getHeight(),
                    getRight(),
                    0);
            bottomBar.layout(getLeft(),
                    parentHeight,
                    getRight(),
                    parentHeight + bottomBar.getHeight());
            footerFrame.layout(getLeft(),parentHeight,
                    getRight(),parentHeight + footerFrame.getHeight());
            layoutFloatButton();
        } else if (screenState == 1 && screenLocked) {
            // Locked expanded: the toolbar is pinned at the top. On phones the content ends above
            // the bottom bar; for other source types the content reaches the bottom and the bar
            // overlays it.
            toolbarFrame.layout(getLeft(), 0, getRight(), toolbarFrame.getHeight());

            if (!"phone".equals(AppConfig.sourceType)) {
                contentFrame.layout(getLeft(),
                        toolbarFrame.getHeight(),
                        getRight(),
                        parentHeight);
                bottomBar.layout(getLeft(), parentHeight - bottomBar.getHeight(), getRight(), parentHeight);
            } else {
                contentFrame.layout(getLeft(),
                        toolbarFrame.getHeight(),
                        getRight(),
                        parentHeight - bottomBar.getHeight());
                bottomBar.layout(getLeft(),
                        parentHeight - bottomBar.getHeight(),
                        getRight(),
                        parentHeight);
            }
        }
    }
  
    /**
     * Restores the saved position only when it lies strictly inside the layout. Example: width 720
     * and button width 100 accept a left of 1 to 619. Otherwise the button stays where
     * super.onLayout put it.
     */
    private void layoutFloatButton() {
        if (floatButtonLeft != -1 && floatButtonLeft > 0
                && floatButtonLeft < getWidth() - floatButton.getWidth()
                && floatButtonTop > 0
                && floatButtonTop < getHeight() - floatButton.getHeight()) {
            floatButton.layout(floatButtonLeft, floatButtonTop, floatButtonLeft
                    + floatButton.getWidth(), floatButtonTop
                    + floatButton.getHeight());
        }
    }
    
    private void revertToNormal() {
        // The toolbar's distance above the top edge is how far the toolbar and content must slide
        // down.
        int span = Math.abs(toolbarFrame.getTop());
        String message = "<>>>>>>call revertToNormal..... span:" + span + "getHeight:" + toolbarFrame.getHeight();
        Logger.verbose();
        // A TranslateAnimation shifts only where views are drawn, not their layout bounds. The
        // listener receives the end callbacks.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, span);
        ta.setDuration(300);
        ta.setAnimationListener(new RevertToNormalListener(this));
        
        int realBottom = getTop() == 0 ? getBottom() : getBottom() - getTop();
        // The gap between the layout bottom and the bottom bar's bottom is how far the bar must
        // slide up.
        int bottomSpan = Math.abs(realBottom - bottomBar.getBottom());
        String bottomMessage = "####  revertToNormal bottom span:"+bottomSpan;
        Logger.verbose();
        TranslateAnimation taBottom = new TranslateAnimation(0, 0, 0, -bottomSpan);
        taBottom.setDuration(300);
        taBottom.setAnimationListener(new RevertToNormalBottomListener(this));
        
        toolbarFrame.clearAnimation();
        toolbarFrame.startAnimation(ta);
        
        contentFrame.clearAnimation();
        // The same animation object drives both the toolbar and the content, so they move
        // together.
        contentFrame.startAnimation(ta);
        
        // The bottom bar is animated only on API levels above 15.
        if (Integer.parseInt(Build.VERSION.SDK) > 15) {
            bottomBar.clearAnimation();
            bottomBar.startAnimation(taBottom);
        }
    }
    
    private void revertToFullScreen() {
        // The part of the toolbar still showing is how far everything slides up. Example: height
        // 100 with top -30 gives 70.
        int span = toolbarFrame.getHeight() - Math.abs(toolbarFrame.getTop());
        String message = "<>>>>>>call revertToFullScreen..... span:" + span + "getHeight:" + toolbarFrame.getHeight();
        Logger.verbose();
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -span);
        ta.setDuration(300);
        ta.setAnimationListener(new RevertToFullScreenListener(this));
        
        int realBottom = getTop() == 0 ? getBottom() : getBottom() - getTop();
        int bottomSpan = Math.abs(realBottom - bottomBar.getBottom());
        String bottomMessage = "#### revertToFullScreen bottom span:"+bottomSpan;
        Logger.verbose();
        TranslateAnimation taBottom = new TranslateAnimation(0, 0, 0, bottomSpan);
        taBottom.setDuration(300);
        taBottom.setAnimationListener(new RevertToFullScreenBottomListener(this));
        
        toolbarFrame.clearAnimation();
        toolbarFrame.startAnimation(ta);
        
        contentFrame.clearAnimation();
        contentFrame.startAnimation(ta);
        
        bottomBar.clearAnimation();
        bottomBar.startAnimation(taBottom);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handling order: interceptor, touch delegate, floating-button drag, locked mode, then the
        // frame-drag state machine. Every path after the first two also passes the event to super,
        // so children still get it.
        if(touchInterceptor != null && touchInterceptor.onInterceptTouchEvent(event)) {
            return true;
        }
        
        TouchDelegate delegate = this.getTouchDelegate();
        if(delegate != null && delegate.onTouchEvent(event)) {
            return true;
        }
        
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();

        // first consider floatbutton to move
        if (floatButton.isPressed()) {
            // The button moves only after the pointer leaves the touchSlop square around the press
            // point. Smaller moves leave a normal click or long press intact.
            if (Math.abs(currentX-downX) > touchSlop || Math.abs(currentY-downY) > touchSlop) {
                Logger.verbose();
                floatButton.cancelLongPress();
                
                int action = event.getAction();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (action == MotionEvent.ACTION_MOVE) {
                    // The first move sample only sets the reference point. Later samples move the
                    // button by the change since the previous sample.
                    if (lastX == 0 || lastY == 0) {
                        lastX = x;
                        lastY = y;
                    } else {
                        int deltaX = x - lastX;
                        int deltaY = y - lastY;
                        int destX = floatButton.getLeft() + deltaX;
                        int destY = floatButton.getTop() + deltaY;
                        // Clamps the button inside the layout. Example: width 720, button 100,
                        // left 600 and deltaX 50 gives 650, past 620, so it is placed at right
                        // minus 100.
                        if (floatButton.getLeft() + deltaX > getWidth() - floatButton.getWidth()) {
                            destX = getRight() - floatButton.getWidth();
                        } else if ((deltaX + floatButton.getLeft()) < 0) {
                            destX = 0;
                        }
                            
                        if (floatButton.getTop()+deltaY > getHeight()-floatButton.getHeight()) {
                            destY = getBottom() - floatButton.getHeight();
                        } else if (floatButton.getTop()+deltaY < 0) {
                            destY = 0;
                        }
                        
                        floatButton.layout(destX, destY, destX+floatButton.getWidth(), destY+floatButton.getHeight());
                        lastY = y;
                        lastX = x;
                    }
                } else if (action == MotionEvent.ACTION_UP){
                    lastY = 0;
                    lastX = 0;
                    downX = 0;
                    downY = 0;
                    floatButton.setPressed(false);
                    floatButtonLeft = floatButton.getLeft();
                    floatButtonTop = floatButton.getTop();

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    pref.edit().putInt("last_float_btn_left", floatButtonLeft).commit();
                    pref.edit().putInt("last_float_btn_top", floatButtonTop).commit();
                }
            }
            return super.dispatchTouchEvent(event);
        }
        
        // still consider this layout screen locked.
        if (screenLocked) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = currentX;
                downY = currentY;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (screenState != 1 && floatButtonEnabled && (Math.abs(downX-currentX) > touchSlop || Math.abs(downY-currentY) > touchSlop)) {
                    floatButton.show();
                }
            }
            return super.dispatchTouchEvent(event);
        }
        
        int deltaY = 0;    
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending message 3 and posts a new one due 100 ms after the press time.
                handler.removeMessages(3);
                touchTimeReached = false;
                handler.sendEmptyMessageAtTime(3, event.getDownTime()+100);

                downX = currentX;
                downY = currentY;
                this.lastChangeY = currentY;
                dragging  = false;
                break;

            // Settles the frames on release: a toolbar at the top means expanded, one ending at
            // the top means collapsed, and a partial position during a drag is animated in the
            // last move direction.
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY=0;
                lastY = 0;
                if (toolbarFrame.getTop() == 0) {
                    setScreenState(1, true);
                } else if (toolbarFrame.getBottom() == 0) {
                    setScreenState(0, true);
                } else if(screenState == -1 || screenState == 2) {
                    String directionMessage = ">>>> last move direction:"+ lastMoveDirection;
                    Logger.verbose();
                    if (lastMoveDirection == 1) {
                        revertToNormal();
                    } else if(lastMoveDirection == 0) {
                        revertToFullScreen();
                    } else {
                        revertToFullScreen(); 
                    }
                }  else if (screenState == 1) {
                    
                } else if(screenState == 3) {
                    // A downward release in state 3 switches to state 2.
                    if (lastMoveDirection == 1) {
                        snapTarget = 0;
                        screenState = 2;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Distance since the previous event. The frame moves below are clamped to it.
                deltaY = Math.abs(lastY - currentY);
                
                int currentMoveDirection = lastMoveDirection;
                // A drag starts only when the pointer has moved beyond moveThreshold,
                // touchTimeReached is set, the direction fits the state (down when collapsed, up
                // when expanded) and the press began below the toolbar.
                if ((Math.abs(downX - currentX) > moveThreshold || Math.abs(downY - currentY) > moveThreshold)) {
                    if (touchTimeReached) {
                        if ((screenState == 0 && currentY > lastY)
                                || (screenState == 1 && currentY < lastY)) {
                            if (downY > toolbarFrame.getBottom()) {
                                dragging = true;
                                screenState = -1;
                            }
                        }
                    }
                }
                
                if(dragging) {    
                    Logger.verbose();
                    // Direction changes need more than touchSlop of travel from lastChangeY.
                    // Example: with slop 20 and lastChangeY 500, moving to 530 gives direction 1
                    // (down).
                    if(currentY > lastChangeY && currentY - lastChangeY > touchSlop) {
                        if(currentY < lastY && lastMoveDirection == 1) {
                            lastChangeY = currentY;
                            currentMoveDirection = 1;
                        } else {
                            currentMoveDirection = 1;
                        }
                    } else if(currentY < lastChangeY && lastChangeY - currentY > touchSlop) {
                        if(currentY > lastY && lastMoveDirection == 0) {
                            lastChangeY = currentY;
                        }
                        currentMoveDirection = 0;
                    }
                }
                
                // Downward drag with mostly vertical motion. In states -1 and 0 the toolbar and
                // bottom bar slide back in. In states 2 and 3 the content and footer slide down.
                if (dragging && currentY > lastY) { // from small to large
                    if(Math.abs(currentY - this.downY) > Math.abs(currentX - this.downX)) {
                        if (screenState == -1 || screenState == 0) {
                            String stateMessage = ">>>>@@@ current state:" + screenState + "reachLeastTouchTime"+touchTimeReached;
                            Logger.verbose();
                            if(toolbarFrame == null || contentFrame == null || bottomBar == null) {

                            } else {
                                int realBottom = getTop() == 0 ? getBottom() : getBottom() - getTop();
                                
                                float toolHeight = toolbarFrame.getHeight();
                                // toolTopSpan is how much toolbar is hidden. The move is capped by
                                // it so the toolbar stops at the top edge. Example: hidden 40 and
                                // deltaY 60 gives a 40 px move.
                                int toolTopSpan = Math.abs(0 - toolbarFrame.getTop());
                                // The button's alpha is the hidden fraction of the toolbar: 30 of
                                // 100 hidden gives 0.3.
                                float offsetAlpha = toolTopSpan / toolHeight;
                                snapTarget = 1;
                                int bottomSpan = Math.abs(realBottom - bottomBar.getBottom());
                                float toolMoveSpan = deltaY < toolTopSpan ? deltaY : toolTopSpan;
                                float bottomMoveSpan = deltaY < bottomSpan ? deltaY : bottomSpan;
                                // Once the toolbar's top reaches 0, the state becomes 1 and
                                // further downward moves leave the frames in place.
                                if (toolbarFrame.getTop() < 0) {
                                    screenState = -1;
                                    toolbarFrame.layout(toolbarFrame.getLeft(),
                                            toolbarFrame.getTop() + (int) toolMoveSpan,
                                            toolbarFrame.getRight(),
                                            toolbarFrame.getBottom() + (int) toolMoveSpan);
                                    contentFrame.layout(contentFrame.getLeft(),
                                            contentFrame.getTop() + (int) toolMoveSpan,
                                            contentFrame.getRight(),
                                            contentFrame.getBottom() + (int) toolMoveSpan);
                                    bottomBar.layout(bottomBar.getLeft(),
                                            bottomBar.getTop() - (int) bottomMoveSpan,
                                            bottomBar.getRight(),
                                            bottomBar.getBottom() - (int) bottomMoveSpan);
                                    
                                    if(floatButtonEnabled && floatButton.getVisibility() == View.VISIBLE) {
                                        floatButton.show();
                                        floatButton.setAlpha(offsetAlpha);
                                    }
                                } else {
                                    screenState = 1;
                                }
                            }
                        } else if(screenState == 2 ||screenState == 3) {
                            int realBottom = getTop() == 0 ? getBottom() : getBottom() - getTop();
                            // Distance of the footer's top from the layout bottom. Under half a
                            // footer height, the snap target is 0; otherwise it is 1. The move is
                            // capped at this distance.
                            int footerSpan = Math.abs(footerFrame.getTop()- realBottom);
                            if (footerSpan < footerFrame.getHeight()/2.0F) {
                                snapTarget = 0;
                            } else {
                                snapTarget = 1;
                            }
                            if (deltaY >= footerSpan) {
                                deltaY = footerSpan;
                            }
                            
                            if (footerFrame.getTop() < realBottom) {
                                screenState = 2;
                                contentFrame.layout(contentFrame.getLeft(),
                                        contentFrame.getTop() + deltaY,
                                        contentFrame.getRight(),
                                        contentFrame.getBottom() + deltaY);
                                footerFrame.layout(footerFrame.getLeft(),
                                        footerFrame.getTop() + deltaY,
                                        footerFrame.getRight(),
                                        footerFrame.getBottom()+deltaY);
                            }
                        }
                    }
                } else if (dragging && currentY < lastY){ // to slide up
                    if(Math.abs(currentY-downY) > Math.abs(currentX-downX)) {
                        String stateMessage = ">>>> current state: " + screenState + "hasScrollToBottom():" + this.hasScrolledToBottom();
                        Logger.verbose();
                        // Collapsed: only the bottom check runs, its result is not used, and no
                        // frame moves.
                        if (screenState == 0) {
                            this.hasScrolledToBottom();
                        } else if (screenState == 2) {
                            int realBottom = getTop() == 0 ? getBottom() : getBottom() - getTop();
                            int footerSpan = Math.abs(realBottom - footerFrame.getBottom());
                            if (footerSpan < footerFrame.getHeight()/2.0F) {
                                snapTarget = 2;
                            }
                            if (deltaY >= footerSpan) {
                                deltaY = footerSpan;
                            }
                            
                            if (footerFrame.getBottom() > realBottom) {
                                screenState = 2;
                                contentFrame.layout(contentFrame.getLeft(),
                                        contentFrame.getTop() - deltaY,
                                        contentFrame.getRight(),
                                        contentFrame.getBottom() - deltaY);
                                footerFrame.layout(footerFrame.getLeft(),
                                        footerFrame.getTop()-deltaY,
                                        footerFrame.getRight(),
                                        footerFrame.getBottom()-deltaY);
                            } else {
                                screenState = 3;
                            }
                        } else  if (screenState == -1 || screenState == 1) {
                            
                            // States -1 and 1 slide the toolbar and content up and the bottom bar
                            // down. The toolbar move is capped by its visible part and the bar
                            // move by its distance to the bottom.
                            if(toolbarFrame == null || contentFrame == null || bottomBar == null) {

                            } else {
                                int realBottom = getTop() == 0 ? getBottom() : getBottom() - getTop();
                                
                                float toolHeight = toolbarFrame.getHeight();
                                int toolTopSpan = Math.abs(0 - toolbarFrame.getTop());
                                Logger.verbose();
                                
                                float offsetAlpha = toolTopSpan / toolHeight;
                                snapTarget = 0;
                                
                                int bottomSpan = Math.abs(realBottom - bottomBar.getTop());
                                float toolMoveSpan = deltaY < (toolHeight-toolTopSpan) ? deltaY : (toolHeight-toolTopSpan);
                                float bottomMoveSpan = deltaY < bottomSpan ? deltaY : bottomSpan;
                                // When the toolbar's bottom reaches 0 it is fully hidden and the
                                // state becomes 0.
                                if (toolbarFrame.getBottom() > 0) {
                                    screenState = -1;
                                    toolbarFrame.layout(toolbarFrame.getLeft(),
                                            toolbarFrame.getTop() - (int)toolMoveSpan,
                                            toolbarFrame.getRight(),
                                            toolbarFrame.getBottom() - (int) toolMoveSpan);
                                    
                                    contentFrame.layout(contentFrame.getLeft(),
                                            contentFrame.getTop() - (int) toolMoveSpan,
                                            contentFrame.getRight(),
                                            contentFrame.getBottom() - (int) toolMoveSpan);
                                    
                                    bottomBar.layout(bottomBar.getLeft(),
                                            bottomBar.getTop() + (int) bottomMoveSpan,
                                            bottomBar.getRight(),
                                            bottomBar.getBottom() + (int) bottomMoveSpan);
                                    
                                    if(floatButtonEnabled) {
                                        floatButton.show();
                                        floatButton.setAlpha(offsetAlpha);
                                    }
                                } else {
                                    screenState = 0;
                                }
                                
                            }
                        } else {
                            Logger.verbose();
                        }
                    }
                }
                
                // Stores this sample as the reference for the next deltaY and the next direction
                // check.
                lastY  = currentY;
                String directionMessage = "current move direction is:"+  currentMoveDirection;
                Logger.verbose();
                lastMoveDirection = currentMoveDirection;
                break;
                
            case MotionEvent.ACTION_CANCEL:
                Logger.verbose();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Schedules a ScrollToBottomCheck first, then tests the view synchronously. A WebView counts
     * as at the bottom when its scaled content height exactly equals its height plus scrollY. A
     * list counts when its last visible position is the final item.
     */
    private boolean hasScrolledToBottom() {
        Scheduler.schedule(new ScrollToBottomCheck(this)).run(this);
        
        if (scrollableView != null) {
            if (scrollableView instanceof WebView) {
                WebView wv = (WebView)scrollableView;
                return wv.getContentHeight()*wv.getScale() == wv.getHeight() + wv.getScrollY();
            } else if (scrollableView instanceof AbsListView) {
                AbsListView absview = (AbsListView)scrollableView;
                return absview.getLastVisiblePosition() == absview.getCount() - 1;
            }
        }
        // Any other view type is forgotten and reported as not at the bottom.
        scrollableView = null;
        return false;
    }
    
    /**
     * Receives message 3, which dispatchTouchEvent schedules 100 ms after each unlocked press.
     */
    private Handler handler =  new DelayedTouchHandler(this);
    
    /**
     * Enabling shows the button only in states 0 and -1 and only after onLayout has found it.
     * Disabling hides it.
     */
    public final void setFloatButtonEnabled(boolean enabled) {
        this.floatButtonEnabled = enabled;
        if(floatButtonEnabled) {
            if((screenState == 0 || screenState == -1) && floatButton != null) {
                floatButton.show();
            }
        } else {
            if(floatButton != null) {
                floatButton.hide();
            }
        }
    }
    
    /**
     * Turns off the bottom-bar height tracking in onLayout. Nothing in this class turns it back
     * on.
     */
    public final void disableFullScreenLayout() {
        layoutEnabled = false;
    }
}
