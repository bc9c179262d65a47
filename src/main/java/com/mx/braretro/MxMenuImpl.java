/*
 * Base class for popup menus laid over a BrowserFrameLayout; subclasses supply the menu view, the
 * items and, optionally, animations. The constructor installs a touch delegate on the parent,
 * builds a full-size container and creates the menu view. showAt puts the container into the
 * parent and the menu into the container at an offset, and locks the parent screen until hide
 * restores the saved flag. The showing and fullyShown flags gate the calls: while an animation
 * runs, fullyShown is false and hide does nothing. Items live in a list and are found by command
 * id.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import com.mx.calnovan.Logger;
import com.mx.garralia.net.BrowserUtils;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class MxMenuImpl implements MxMenu {
    public Context context;
    protected FrameLayout.LayoutParams containerParams;
    protected FrameLayout.LayoutParams menuParams;
    protected BrowserFrameLayout parent;
    protected ViewGroup menuView;

    protected abstract ViewGroup createContainer();

    public abstract MenuItem createItem();

    static int backgroundAlpha = 0;

    MenuConatiner container;

    public MxMenuImpl(BrowserFrameLayout parent, int menuWidth) {
        this.parent = parent;
        Rect r = new Rect();
        parent.getDrawingRect(r);

        // The delegate covers the parent's drawing rect as it is at construction; later size
        // changes are not tracked here.
        parent.setTouchDelegate(new TouchDelegateImpl(this, r, parent));

        context = parent.getContext();
        container = new MenuConatiner(context);
        containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // The menu has a fixed width; its height wraps its content.
        menuParams = new FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuView = this.createContainer();
    }

    /**
     * Animation used on show()
     */
    private Animation showAnimation;
    /**
     * Animation used on hide()
     */
    private Animation hideAnimation;
    private boolean savedFlag = false;

    /**
     * Subclass should override this method to provide menu show animation. 
     * If not, there will no show animation.
     */
    protected Animation createShowAnimation() {
        return null;
    }

    /**
     * Subclass should override this method to provided menu hide animation.
     * If not, there will no hide animation.
     */
    protected Animation createHideAnimation() {
        return null;
    }

    @Override
    public void show() {
        showAt(0, 0);
    }

    public final void showAt(int x, int y) {
        // A second call while showing returns at once, so savedFlag is not overwritten with the
        // already-locked value.
        if (showing) {
            return;
        }
        savedFlag = parent.screenLocked;
        parent.screenLocked = true;
        // The animation is created once, on first show, and reused after that.
        if (showAnimation == null) {
            showAnimation = createShowAnimation();
        }
        parent.addView(container, containerParams);
        container.addView(menuView, menuParams);
        container.setOffset(x, y);

        if (showAnimation != null) {
            showing = true;
            fullyShown = false; // wait before full shown when animation is set
            menuView.clearAnimation();
            menuView.startAnimation(showAnimation);
            showAnimation.setAnimationListener(new ShowAnimationListener(this));
        } else {
            showing = true;
            fullyShown = true;
        }
    }

    @Override
    public final void hide() {
        // The flag is restored before the early return, so calling hide while nothing is shown
        // still unlocks the screen.
        parent.screenLocked = savedFlag;
        // A hide that arrives during the show animation (fullyShown false) is ignored.
        if (!showing || !fullyShown) {
            return;
        }
        if (hideAnimation == null) {
            hideAnimation = createHideAnimation();
        }
        if (hideAnimation != null) {
            fullyShown = false;
            menuView.clearAnimation();
            menuView.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new HideAnimationListener(this));
        } else {
            showing = false;
            fullyShown = true;
            parent.removeView(container);
            container.removeView(menuView);
        }
    }

    @Override
    public final boolean isShowing() {
        return showing;
    }

    public final boolean containsPoint(int x, int y) {
        Rect r = new Rect();
        menuView.getHitRect(r);
        return r.contains(x, y);
    }

    boolean showing;

    boolean fullyShown;

    /**
     * createItem gives a fresh item from the subclass; reset clears it before the new title, icon
     * and id are set.
     */
    public final MenuItem addItem(CharSequence title, Drawable icon, int id) {
        MenuItem item = createItem();
        item.reset();
        item.setTitle(title);
        item.setIcon(icon);
        item.setCommandId(id);
        addMenuItem(item);
        return item;
    }

    public final void addMenuItem(MenuItem item) {
        // Duplicates, as judged by equals, are skipped, so adding the same item twice keeps one
        // entry.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public final void setItemTitle(int id, CharSequence title) {
        // Only the item with command id 32804 is changed; the id argument becomes its icon id, not
        // the lookup key.
        MenuItem item = findItem(32804);
        if (item != null) {
            item.setCommandId(32804);
            item.setIconId(id);
            item.setTitle(title);
        }
    }

    public final void setItemState(int itemId, int state) {
        // The state is stored as the icon id; the cast requires items to be MxMenuItemImpl.
        MxMenuItemImpl item = (MxMenuItemImpl) findItem(itemId);
        if (item != null) {
            item.setIconId(state);
        }
    }

    public ArrayList<MenuItem> items = new ArrayList<MenuItem>();

    /**
     * Linear search in insertion order; it returns the first match, or null if no item has the id.
     */
    private MenuItem findItem(int id) {
        Iterator<MenuItem> it = items.iterator();
        MenuItem item;
        while (it.hasNext()) {
            item = it.next();
            if (item.getCommandId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Draw background after children, for darker background
     */
    static class MenuConatiner extends FrameLayout {

        public MenuConatiner(Context context) {
            super(context);
            BrowserUtils.attach(this);
        }

        private int offsetX;
        private int offsetY;

        /**
         * The offset is read in onLayout to place the menu view.
         */
        public final void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            Logger.isDebugEnabled();
            return super.dispatchTouchEvent(event);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // The shift puts backgroundAlpha into the alpha byte of black: 0 draws nothing, and
            // 128 gives 0x80000000, a half-transparent black over both the children and the menu.
            canvas.drawColor(MxMenuImpl.backgroundAlpha << 24);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // After the normal layout, the first child (the menu view) is moved to the offset and
            // keeps its size; with offset (10, 20) and a 200x300 child, its bounds become (10, 20,
            // 210, 320).
            if (!laidOut && getChildCount() > 0) {
                View child = getChildAt(0);
                int width = child.getWidth();
                int height = child.getHeight();
                child.layout(offsetX, offsetY, offsetX + width, offsetY + height);
                laidOut = false;
            }
        }

        private boolean laidOut;
    }
}
