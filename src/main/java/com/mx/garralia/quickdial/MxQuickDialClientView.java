package com.mx.garralia.quickdial;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxActivity;

public class MxQuickDialClientView extends MxBrowserClientView {
    protected static final String LOGTAG = "MxQuickDialClientView";

    private static final int EVENT_MORE_APPLIST = 0x8005;
    private static QuickDialView mQuickDial = null;
    /**
     * Live instance count; destory nulls the shared view when it reaches zero, so the next
     * constructor makes a new one.
     */
    private static int sInstanceCount = 0;
    /**
     * Set by onActive and cleared by onDeActive, so the shared view is rebound only once per
     * activation.
     */
    private boolean mActivised;

    public MxQuickDialClientView(MxActivity context,
            BrowserTabCallback listener) {
        super(context, listener);

        AppUtils.setTileBackground(getContext().getResources(), R.drawable.bg, this);
        if (null == mQuickDial) {
            mQuickDial = new QuickDialView(context, listener);
        }
        sInstanceCount++;
    }

    /**
     * Moves the shared view here from its previous parent; binding happens on activation, not in
     * the constructor.
     */
    private void bindContentView() {
        ViewParent parent = mQuickDial.getParent();
        if (null == parent) {
            addView(mQuickDial);
        } else if (parent != this) {
            if (parent instanceof View) {
                ((ViewGroup)parent).removeView(mQuickDial);
                addView(mQuickDial);
            }
        }
    }

    /**
     * There is nothing to load; the content is the shared view.
     */
    @Override
    protected void doLoadUrl(String url) {
    }

    @Override
    public String getTitle() {
        return getActivity().getResources().getString(R.string.view_title_blankpage);
    }

    @Override
    public void onResume() {
        if (null != mQuickDial) {
            mQuickDial.onResume();
        }
    }

    @Override
    public void onActive() {
        if (!mActivised) {
            mActivised = true;
            super.onActive();
            bindContentView();
        }
    }

    @Override
    public void afterActive() {
        super.afterActive();
        if (null != mQuickDial && mQuickDial.getChildCount() > 0) { // built (40 ms after it is made): shows the table's tiles again
            mQuickDial.afterActive();
        }
    }

    @Override
    public void onDeActive() {
        mActivised = false;
        super.onDeActive();
    }

    @Override
    public void destory() {
        super.destory();
        sInstanceCount--;
        if (sInstanceCount == 0) {
            mQuickDial = null;
        }
    }

    @Override
    public boolean handleCommand(int commandid, View view) {
        // Every command, handled or not, returns false.
        switch (commandid) {
            case EVENT_MORE_APPLIST: {
                openNewUrl("mx://more", true);
            }
                break;
            default:
                break;
        }
        return false;
    }

}
