/*
 * Hosts the bookmark screens. On setup it shows either the browsing list view or, when the
 * launching extras carry an "edit" or "new" key, an edit view bound to those extras. Both views
 * are cached through weak references, so an existing instance is reused only while it is still
 * reachable. Back presses go to whichever of the two views is current. The activity registers for
 * sync-status and skin broadcasts in onCreateMxActivity and unregisters in onMxDestroy. On the
 * "tablet10" source type it also sizes and places the window from dimension resources.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.ViewManager;

import java.lang.ref.WeakReference;

public class BookmarkActivity extends MxActivity implements ActionReceiver {
    /**
     * Weak reference, so setupUI builds a new list view if the previous one has been collected.
     */
    private WeakReference clientViewRef;
    private WeakReference editViewRef;
    /**
     * Horizontal window position used as params.x in setupWindowSize; on tablet10 builds setupUI
     * replaces the default 350 with a dimension resource.
     */
    private int titleBarHeight = 350;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no current view, key handling falls back to the superclass.
        if (getViewManager().getCurrentView() == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Back is consumed even when the current view is neither bookmark view; every other key
        // returns false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getViewManager().getCurrentView() instanceof BookmarkClientView) {
                ((BookmarkClientView) getViewManager().getCurrentView()).goBack();
            } else if (getViewManager().getCurrentView() instanceof BookmarkEditView) {
                ((BookmarkEditView) getViewManager().getCurrentView()).goBack();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity after it was stopped closes it instead of showing it again.
        finish();
    }

    @Override
    protected void initMainMenu(MenuPopup menu) {
    }

    @Override
    protected void onMxDestroy() {
        super.onMxDestroy();
        // Drops both broadcast actions registered in onCreateMxActivity.
        BroadcastManager.getInstance().unregister((ActionReceiver) this);
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        BroadcastManager.getInstance().register("com.mx.garralia.syncstatus", this);
        BroadcastManager.getInstance().register("skin_broadcast", this);
    }

    @Override
    protected void setupUI() {
        changeSkin();
        Bundle args = getIntent().getExtras();
        // The list is shown when there are no extras or neither key is present; for example,
        // extras holding only "location" still show the list.
        if (args == null || !(args.containsKey("edit") || args.containsKey("new"))) {
            ViewManager vm = getViewManager();
            if (this.clientViewRef == null || this.clientViewRef.get() == null) {
                this.clientViewRef = new WeakReference(new BookmarkClientView(this));
            }
            // The reference is raw, so the cast is needed before calling getThis, which returns
            // the view itself.
            vm.showView(((BookmarkClientView) this.clientViewRef.get()).getThis());
        } else {
            getViewManager().showView(createEditView(args));
        }
        if (AppConfig.sourceType.equals("tablet10")) {
            // The "location" extra selects the left-hand x offset dimension instead of the default
            // one.
            if (args == null || !args.containsKey("location")) {
                this.titleBarHeight = getResources().getDimensionPixelSize(R.dimen.pw_mxactivity_theme_x);
            } else {
                this.titleBarHeight = getResources().getDimensionPixelSize(R.dimen.pw_mxactivity_theme_x_left);
            }
        }
    }

    @Override
    protected void setupWindowSize() {
        // Only tablet10 builds change the width, height and x/y here; other source types leave the
        // window attributes as they are.
        if (AppConfig.sourceType.equals("tablet10")) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) getResources().getDimension(R.dimen.pw_mxactivity_theme_width);
            params.height = (int) getResources().getDimension(R.dimen.pw_mxactivity_theme_height);
            params.x = this.titleBarHeight;
            params.y = getResources().getDimensionPixelSize(R.dimen.pw_mxactivity_theme_y);
        }
    }

    /**
     * Reuses the cached edit view while it is reachable and rebinds it to the new extras; a
     * freshly built view binds in its constructor and then once more here.
     */
    final MxClientView createEditView(Bundle args) {
        if (this.editViewRef == null || this.editViewRef.get() == null) {
            this.editViewRef = new WeakReference(new BookmarkEditView(this, args));
        }
        return ((BookmarkEditView) this.editViewRef.get()).bind(args);
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        // Sync status only requeries when the list view is in front; the edit view ignores it.
        if (action.equals("com.mx.garralia.syncstatus")) {
            if (getViewManager().getCurrentView() instanceof BookmarkClientView) {
                ((BookmarkClientView) getViewManager().getCurrentView()).refreshCursor();
            }
        } else if ("skin_broadcast".equals(action)) {
            changeSkin();
        }
    }
}
