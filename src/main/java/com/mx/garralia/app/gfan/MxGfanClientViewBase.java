/*
 * Base for the store's client views. The args constructor stores the request, title and URL,
 * prepares the shared helper singleton and reports the title. While the view is active it puts a
 * search button on the floating toolbar. Tapping that button opens the address panel for search,
 * and a plain keyword typed there opens a product search view. Request errors come back through
 * DefaultHandler to onResponseError, and stopLoading and destory cancel the pending request task.
 */
package com.mx.garralia.app.gfan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.BrowserTabCallback;
import com.mx.garralia.FloatToolbar;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.baseui.ProgressTextView;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxTaskManager;
import com.mx.calnovan.StringUtils;

import java.util.Hashtable;

public class MxGfanClientViewBase extends MxBrowserClientView implements
        GfanAsyncTaskHandler{

    protected GfanHelper  mStore;
    protected String         mTitle;
    protected GfanHelper.RequsetArgs    mRequestArgs;
    /**
     * Created with the looper of the constructing thread. Subclasses pass it to request tasks so
     * their replies arrive here.
     */
    protected Handler        mHandler = new DefaultHandler();
    
    public MxGfanClientViewBase(MxActivity<?> context,
            BrowserTabCallback listener, int flag) {
        super(context, listener, flag);
    }
    
    public  MxGfanClientViewBase(MxActivity<?> context,
            BrowserTabCallback listener, GfanHelper.RequsetArgs args) {
        super(context, listener, 16);
        mRequestArgs = args;
        mTitle = args.title;
        mUrl = args.loadUrl;
        mStore = GfanHelper.getInstance();
        // setUp runs on the shared helper every time a view is built with args.
        mStore.setUp(context);
        getClientViewListener().onReceivedTitle(this, mTitle, false);
    }
    
    class DefaultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while this view is inactive are dropped.
            if (!isActive()) {
                return;
            }

            switch (msg.arg1) {
            // error response from a gfan task
            case 8388609:
                onResponseError();
                break;
            }
        }
    }
    
    @Override
    protected void doLoadUrl(String url) {
    }
    
    @Override
    public String getTitle() {
        Log.i("clientView","getTitle");
        // A null or empty title falls back to the superclass title.
        if(mTitle == null || "".equals(mTitle)) {
            return super.getTitle();
        } else {
            return mTitle;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    public void changeAddressPanel() {
        AddressPanel ap = (AddressPanel) getActivity()
                .getSearchComponentView();
        ap.setVisibility(View.VISIBLE);
        ap.setHint2(getString(R.string.gfan_search_hint));
        ap.setUrl(null);
        ap.setMode(3);
        ProgressTextView ptv = (ProgressTextView) ap
                .findViewById(R.id.address_editor_with_progress);
        TextView tv = ptv.getEditor();
        tv.setCursorVisible(true);
        tv.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(tv, InputMethodManager.SHOW_FORCED);
    }
    
    public String getString(int strId) {
        return getResources().getString(strId);
    }
    
    private void setupSearchButton()
    {
        FloatToolbar floatToolbar = (FloatToolbar) getActivity().findViewById(
                R.id.float_tool_bar);
        Log.e("clientView", "onActive ,toolBar's log" + (floatToolbar == null));
        if (null != floatToolbar) {
            // The drawable id doubles as the command id; handleCommand and onDeActive use the same
            // id.
            floatToolbar.addImageView(R.drawable.m_menu_find,
                    R.drawable.m_menu_find, R.drawable.tb_float_btn_bg, this,
                    2);
        }
    }
    
    @Override
    public void afterActive() {
        super.afterActive();
        this.requestFocusFromTouch();
    }
    
    @Override
    public void onActive() {
        super.onActive();
        setupSearchButton();
    }
    
    @Override
    public void onDeActive() {
        FloatToolbar floatToolbar = (FloatToolbar) getActivity().findViewById(
                R.id.float_tool_bar);
        if (null != floatToolbar) {
            floatToolbar.removeImageView(R.drawable.m_menu_find);
        }
    }
    
    @Override
    public void stopLoading() {
        super.stopLoading();
        // cancel the pending gfan request task
        MxTaskManager.getInstance()
                .tryCancelTask(
                        8388629,
                        true);
        // Ends the load indicator even though the task may already be gone.
        notifyLoadFinish();
    }

    @Override
    public void destory() {
        super.destory();
        MxTaskManager.getInstance()
                .tryCancelTask(
                        8388629,
                        true);

    }
    
    @Override
    public boolean handleCommand(int commandid, View view) {
        if(commandid == R.drawable.m_menu_find) {
            changeAddressPanel();
        }
        // Returns false even when the search command was handled.
        return false;
    }
    @Override
    public boolean consumeUrl(CharSequence keyword) {
        // A null or empty keyword counts as consumed without any action.
        boolean isConsume = true;
        if ((keyword != null) && !("").equals(keyword)) {
            // "shoes" opens a product search view and returns true. Text matching the URL pattern,
            // or starting with "mx:", returns false so the caller handles it.
            if (!StringUtils.URL_PATTERN.matcher(keyword).matches()) {
                if (!keyword.toString().startsWith("mx:")) {
                    GfanHelper.RequsetArgs args = mStore.getSearchRequestArgs(
                            String.valueOf(0),
                            keyword.toString(), false);
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    table.put("target", "search");
                    table.put("keyword", keyword.toString());
                    args.loadUrl = mStore.makeLoadUrl(table);
                    MxGfanProductClientView pview = new MxGfanProductClientView(
                            getActivity(), getClientViewListener(), args);
                    activeClientView(pview);
                } else {
                    isConsume = false;
                }
            } else {
                isConsume = false;
            }
        }
        return isConsume;
    }

    @Override
    public void onResponseError() {
        // Only ends the load; the list keeps whatever it already shows.
        notifyLoadFinish();
    }
    
    protected void  onFoundNoItems() {
        Runnable notifyUi = new Runnable() {
            public void run() {
                showToastMessage(getResources().getString(
                        R.string.haha_no_items));
            }
        };
        // The toast is shown on the UI thread, so this may be called from any thread.
        this.getActivity().runOnUiThread(notifyUi);
    }
    
    protected void activeClientView(MxBrowserClientView view) {
        // Activation is handed to the activity's view manager.
        getActivity().getViewManager().activeClientView(view);
    }
}
