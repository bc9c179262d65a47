/*
 * Shows a QuickDialEditView in a popup and keeps the title, url, id and action from the starting
 * intent in static fields, which the static getters return to callers that hold no reference to
 * the activity. A press that goes down outside the main frame, or an ACTION_OUTSIDE event, closes
 * it.
 */
package com.mx.garralia.quickdial;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMainFrameLayout;
import com.mx.braretro.MxMenu;

public class QuickDialActivity extends MxActivity {
    /**
     * Static, so the values of the latest launch stay readable after this activity finishes; the
     * id defaults to -1 when the intent has no "id" extra.
     */
    private static String mTitle = "";
    private static String mUrl = "";
    private static int mId = -1;
    private static String mAction = "";
    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        mAction = getIntent().getAction();
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        mId = getIntent().getIntExtra("id", -1);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The popup size comes from the pw_add_qucikdial dimension resources.
        params.width = (int)getResources().getDimension(R.dimen.pw_add_qucikdial_width);
        params.height = (int)getResources().getDimension(R.dimen.pw_add_qucikdial_height);
        getMainFrame().setBackgroundResource(R.drawable.popwindow_normal_bg);
        showBottomContent();
    }

    @Override
    protected void setupUI() {
        MxClientView clientView = new QuickDialEditView(this);
        activeClientView(clientView);
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }
    
    public static String getQuickDialTitle()
    {
        return mTitle;
    }
    
    public static String getQuickDialUrl()
    {
        return mUrl;
    }
    
    public static int getQuickDialId()
    {
        return mId;
    }
    
    public static String getQuickDialAction()
    {
        return mAction;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean ret = false;
        MxMainFrameLayout mainFrame = getMainFrame();
        // A down press is outside when x or y is negative or reaches the frame's width or height;
        // x equal to getWidth() already counts as outside.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && ((x < 0 || x >= mainFrame.getWidth())
                    || (y < 0 || y >= mainFrame.getHeight()))) {
            ret = true;
            finish();
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            ret = true;
            finish();
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
    
}
