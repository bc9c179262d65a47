/*
 * Address bar panel: an auto-complete URL editor placed inside a progress view, a control button
 * that goes, stops or refreshes, and clear, RSS and bookmark buttons. The control button's action
 * and image follow mState, which only changeState sets. Page progress (setProgresss), text edits
 * and callers of show all drive that state. Opening a URL goes through a weakly held
 * AddressPanelListener, while RSS and bookmark clicks go to the CommandHandler. Skin changes
 * arrive as "skin_broadcast" actions and reapply the drawables.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.SkinResource;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AddressPanel extends LinearLayout implements
        ActionReceiver {

    private static final String LOG_TAG = "AddressPanelWrapper";
    /**
     * These state numbers are also used as the control button's drawable level in changeState.
     */
    public static final int LOAD_FININSH_STATE = 2;
    public static final int LOADING_STATE = 1;
    public static final int PREPARE_GO_STATE = 0;
    public static final int SEARCH_STAT = 3;

    private static final String LOGTAG = "AddressPanel";

    public static interface AddressPanelListener extends OpenUrlListener {
        public void notifyRefresh();

        public void notifyPrepareInput();

        public void notifyTextChanged(CharSequence text);

        public void notifyStopLoad();
    }

    /**
     * Held weakly so the panel does not keep the listener alive; once it has been collected, every
     * notification below is skipped.
     */
    private java.lang.ref.WeakReference<AddressPanelListener> mListenerRef;
    /**
     * Starts at PREPARE_GO_STATE, so the first click on the control button tries to open the typed
     * text.
     */
    private int mState = PREPARE_GO_STATE;

    private ImageView mCtrBtn;
    private ImageView mCleanTextBtn;

    private ImageView mAddressRss;

    ProgressTextView mEditorWithPorgress;

    public AddressPanel(Context context, int id, AddressPanelListener l,
            final CommandHandler handler) {
        super(context);
        // Inflates the given layout into this panel; every findViewById below depends on ids from
        // that layout.
        View.inflate(context, id, this);
        mListenerRef = new WeakReference<AddressPanelListener>(l);

        // The editor must exist before the click listeners below use it and before the clear
        // button is added to it.
        initAddressEditor();

        mCtrBtn = (ImageView) findViewById(R.id.control_btn);
        mCtrBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // dismiss the dropdown suggestion list first
                AutoCompleteTextEditor editor = (AutoCompleteTextEditor) mEditorWithPorgress
                        .getTextView();
                editor.dismissDropDown();

                AddressPanelListener l = getAddressPanelListener();
                if (l != null) {
                    // SEARCH_STAT and any other value fall to default, so such a click only closes
                    // the drop-down.
                    switch (mState) {
                        case PREPARE_GO_STATE:
                            gotoUrl();
                            break;
                        case LOADING_STATE:
                            l.notifyStopLoad();
                            break;
                        case LOAD_FININSH_STATE:
                            l.notifyRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Built in code and hidden until the editor is tapped; it is attached to the progress view
        // further down.
        mCleanTextBtn = new ImageView(getContext());
        mCleanTextBtn
                .setBackgroundResource(R.drawable.search_back_delete);
        mCleanTextBtn.setVisibility(View.GONE);
        mCleanTextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which moves the state to
                // LOAD_FININSH_STATE unless a page is loading.
                mEditorWithPorgress.getTextView().setText(null);
                setFavIcon(null);
            }
        });
        mAddressRss = (ImageView) findViewById(R.id.address_rss);
        mAddressRss.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handler.handleCommand(R.id.address_rss, v);
            }
        });

        View bookmarkBtn = findViewById(R.id.address_add_bookmark);
        bookmarkBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                handler.handleCommand(R.id.address_add_bookmark, v);
            }
        });
        
        mEditorWithPorgress.addView(mCleanTextBtn);

        // Registers for skin broadcasts and then applies the current skin once, so the panel is
        // styled from the start.
        BroadcastManager.getInstance().register(
                "skin_broadcast", this);
        changeSkin();
    }

    private void initAddressEditor() {
        mEditorWithPorgress = (ProgressTextView) findViewById(R.id.address_editor_with_progress);

        final AutoCompleteTextEditor autoCompTextEdit = new AutoCompleteTextEditor(
                getContext());
        autoCompTextEdit.setBackgroundDrawable(null);
        autoCompTextEdit.setSingleLine();
        autoCompTextEdit
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI
                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // The drop-down is anchored to the editor container; onLayout adds the vertical offset
        // that moves it below the whole panel.
        autoCompTextEdit.setDropDownAnchor(R.id.address_editor_with_progress);

        autoCompTextEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                SuggestionItem item = (SuggestionItem) autoCompTextEdit
                        .getAdapter().getItem(position);
                AddressPanelListener listener = getAddressPanelListener();
                // A suggestion with a URL opens at once and locks the editor. One without a URL
                // puts its title into the editor with the caret at the end, so a title "news"
                // leaves the caret at index 4 and the user can keep typing.
                if (!TextUtils.isEmpty(item.url)) {
                    if (listener != null) {
                        setAddressEditable(false);
                        listener.notifyOpenUrlOrSearch(item.url, false);
                        hideSoftInputWindow();
                    }
                } else {
                    autoCompTextEdit.setText(item.title);
                    autoCompTextEdit.setSelection(item.title.length());
                }

            }

        });

        // Tapping the editor makes it editable: the cursor shows, suggestions are enabled and the
        // clear button appears.
        autoCompTextEdit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                mCleanTextBtn.setVisibility(View.VISIBLE);
                setAddressEditable(true);
            }

        });
        autoCompTextEdit.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                switch (keyCode) {
                    // Enter opens the typed text and returns true to consume the key; other keys
                    // return false and keep their default handling.
                    case KeyEvent.KEYCODE_ENTER:
                        gotoUrl();
                        result = true;
                        break;
                }
                return result;
            }
        });
        autoCompTextEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                notifyTextChanged(s);
            }
        });

        autoCompTextEdit.requestFocus();

        mEditorWithPorgress.setTextViewImpl(autoCompTextEdit);
        // The editor starts locked, with no cursor and no suggestions until the user taps it.
        setAddressEditable(false);

    }

    /**
     * Empty text only shows a toast. Otherwise the listener opens the URL or search and the
     * keyboard is hidden; setText then rewrites and locks the editor even if the listener is gone.
     */
    private void gotoUrl() {
        String url = mEditorWithPorgress.getTextView().getText().toString();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(),
                    getContext().getText(R.string.address_panel_error_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            AddressPanelListener l = getAddressPanelListener();
            if (l != null) {
                l.notifyOpenUrlOrSearch(url, false);
                hideSoftInputWindow();
            }
            setText(url);
        }
    }

    private void notifyTextChanged(Editable s) {
        AddressPanelListener l = getAddressPanelListener();
        if (null != l) {
            l.notifyTextChanged(s);
        }
        // While loading, edits leave the state alone so the control button keeps its stop role.
        if (mState != LOADING_STATE) {
            // For example, "" switches the button to refresh (LOAD_FININSH_STATE) and "abc"
            // switches it to go (PREPARE_GO_STATE).
            if (null == s || s.length() == 0) {
                changeState(LOAD_FININSH_STATE);
            } else {
                changeState(PREPARE_GO_STATE);
            }
        }
    }

    private AddressPanelListener getAddressPanelListener() {
        return mListenerRef != null ? mListenerRef.get() : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The offset is recomputed only when the bounds change while the panel is shown, because a
        // hidden panel has no on-screen rectangle to measure.
        if (changed) {
            if (getVisibility() == View.VISIBLE) {
                TextView textview = mEditorWithPorgress.getTextView();
                if (textview instanceof AutoCompleteTextEditor) {
                    AutoCompleteTextEditor autoCompTextEdit = (AutoCompleteTextEditor) textview;
                    Rect rootRect = new Rect();
                    Rect textRect = new Rect();
                    this.getGlobalVisibleRect(rootRect);
                    mEditorWithPorgress.getGlobalVisibleRect(textRect);
                    // This is the distance from the editor's bottom to the panel's bottom. For
                    // example, a panel bottom of 120 and an editor bottom of 100 give 20, so the
                    // drop-down opens at the panel's lower edge instead of overlapping it.
                    int offset = rootRect.bottom - textRect.bottom;
                    autoCompTextEdit.setDropDownVerticalOffset(offset);
                }
            }
        }
    }

    /**
     * Locked mode hides the cursor and sets a threshold no text can reach, so no suggestion list
     * appears. Editable mode uses 0, which AutoCompleteTextView treats as 1, so suggestions appear
     * from the first character.
     */
    private void setAddressEditable(boolean editable) {
        TextView view = mEditorWithPorgress.getTextView();
        view.setCursorVisible(editable);

        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view)
                    .setThreshold(editable ? 0 : Integer.MAX_VALUE);
        }
    }

    /**
     * Used for text set by code, such as a loaded page's URL: it hides the clear button and locks
     * the editor. Setting the text also fires afterTextChanged, so the state may switch to go or
     * refresh unless a page is loading.
     */
    public void setText(CharSequence text) {
        Log.d(LOGTAG, "set url:" + text);
        mCleanTextBtn.setVisibility(View.GONE);
        TextView view = mEditorWithPorgress.getTextView();
        view.setText(text);
        setAddressEditable(false);
    }

    public void setHintText(CharSequence text) {
        TextView view = mEditorWithPorgress.getTextView();
        view.setHint(text);
    }

    /**
     * Makes the panel visible and applies the given state, so visibility and the control button
     * change together.
     */
    public void show(int state) {
        setVisibility(View.VISIBLE);
        changeState(state);
    }

    /**
     * Replaces only the left compound drawable (index 0) and keeps the top, right and bottom ones;
     * a null bitmap removes the icon.
     */
    public void setFavIcon(Bitmap bitmap) {
        TextView view = mEditorWithPorgress.getTextView();
        Drawable drawables[] = view.getCompoundDrawables();
        drawables[0] = (bitmap == null) ? null : new BitmapDrawable(bitmap);
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Progress at or above the editor's maximum ends loading. A lower value enters loading once
     * and then shows that value. With a maximum of 100, 40 puts the panel in loading with the bar
     * at 40, and 100 finishes it with the bar reset to 0.
     */
    public void setProgresss(int progress) {
        if (progress >= mEditorWithPorgress.getMaxProgress()) {
            changeState(LOAD_FININSH_STATE);
        } else {
            if (mState != LOADING_STATE) {
                changeState(LOADING_STATE);
            }
            // This must come after changeState, because entering the loading state first resets
            // the progress to 0.
            mEditorWithPorgress.setProgress(progress);
        }
    }

    public void setRssVisibility(int visibility) {
        if (mAddressRss.getVisibility() != visibility)
            mAddressRss.setVisibility(visibility);
    }

    /**
     * Stores the state, then starts or stops the progress animation. Finally it sets the control
     * button's drawable level to the state number so the image follows; SEARCH_STAT only changes
     * the level.
     */
    public void changeState(int state) {
        mState = state;
        if (state == LOAD_FININSH_STATE || state == PREPARE_GO_STATE) {
            stopShowProgress();
        } else if (state == LOADING_STATE) {
            startShowProgress();
        }
        mCtrBtn.getDrawable().setLevel(state);
    }

    public final int getState() {
        return mState;
    }

    private void startShowProgress() {
        mEditorWithPorgress.setProgress(0);
        // The clear button is hidden while a page is loading.
        mCleanTextBtn.setVisibility(View.GONE);
        mEditorWithPorgress.startIndeterminateAnimation();
    }

    private void stopShowProgress() {
        mEditorWithPorgress.setProgress(0);
        mEditorWithPorgress.stopIndeterminateAnimation();
    }

    private void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditorWithPorgress.getTextView()
                .getWindowToken(), 0);
    }

    /**
     * Every drawable is fetched from SkinResource, so calling this again from onReceiveAction
     * restyles the panel for the current skin.
     */
    private void changeSkin() {

        setBackgroundDrawable(SkinResource.getInstance().getDrawable(
                R.drawable.addr_panel_bg));
        mEditorWithPorgress.setBackgroundDrawable(SkinResource.getInstance()
                .getDrawable(R.drawable.addr_input_bg));
        mCtrBtn.setImageDrawable(SkinResource.getInstance().getDrawable(
                R.drawable.addr_btn_change));
        mCtrBtn.setBackgroundDrawable(SkinResource.getInstance().getDrawable(
                R.drawable.addr_btn_go_bg));
    }

    public void onReceiveAction(Context context, Intent intent) {
        // Only "skin_broadcast" is handled; other actions are ignored.
        if (intent.getAction().equals("skin_broadcast")) {
            changeSkin();
            Log.e("AddressPanelWrapper", "AddressPanelWrapper change skin");
        }
    }

}
