/*
 * Address bar panel: an auto-complete URL editor set inside a progress view, with a search-engine
 * button on its left, a clear button and a read-mode button on its right, and refresh and menu
 * buttons beside it. Text changes reach the host through onAddressChanged, and Enter or
 * submitAddress hands the typed text to the host's loadUrl. setProgress moves the panel between
 * modes 1 and 2, and setMode copies the mode into the refresh icon's drawable level. Skin
 * broadcasts re-run applySkin, and the search engine manager supplies the context menu and the
 * search icon.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.addons.AddonHelper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.SkinManager;

import java.lang.ref.WeakReference;

public class AddressPanel extends LinearLayout implements ActionReceiver {

    /**
     * Held weakly so the panel never keeps its host alive; getCallback then yields null, and every
     * caller checks for that before use.
     */
    private WeakReference callbackRef;

    ProgressTextView addressEditor;
    private ImageView refreshButton;
    private ImageView menuButton;
    ImageView deleteButton;
    ImageView searchButton;
    ImageView readModeButton;
    private ContextMenuView functionMenu;
    ContextMenuView contextMenu;
    private MxMenuInflater menuInflater;
    /**
     * Current mode; setMode also copies it into the refresh drawable's level, so the two stay in
     * step.
     */
    int mode = 0;
    CommandHandler listener;

    public AddressPanel(Context context, AddressPanelHost callback, CommandHandler listener) {
        super(context);
        this.listener = listener;

        menuInflater = new MxMenuInflater(context);
        inflate(context, R.layout.address_panel_layout, this);
        callbackRef = new WeakReference(callback);
        addressEditor = (ProgressTextView) findViewById(R.id.address_editor_with_progress);

        // The editor is built in code and handed to the progress view; every later access goes
        // through addressEditor.getEditor().
        AutoCompleteTextEditor editor = new AutoCompleteTextEditor(getContext());
        editor.setBackgroundDrawable(null);
        editor.setSingleLine();
        editor.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI
                | EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        editor.setDropDownWidth(LayoutParams.MATCH_PARENT);
        // Anchoring the drop-down to the whole progress view, not the inner editor, lets it span
        // the full field; onLayout later corrects its vertical offset.
        editor.setDropDownAnchor(R.id.address_editor_with_progress);
        editor.setDropDownBackgroundResource(R.drawable.white);
        editor.setDrawingCacheBackgroundColor(R.drawable.translucent);
        editor.setOnItemClickListener(new SuggestionItemClickListener(this, editor));
        editor.setOnClickListener(new ExpandClickListener(this));
        editor.setOnFocusChangeListener(new AddressFocusListener(this));
        editor.setOnKeyListener(new AddressKeyListener(this));
        editor.addTextChangedListener(new AddressTextWatcher(this));
        addressEditor.setEditor(editor);
        // Starts with no cursor and an unreachable suggestion threshold, so no drop-down appears
        // until suggestions are turned on.
        setEditorCursorVisible(false);

        refreshButton = (ImageView) findViewById(R.id.address_panel_refresh);
        refreshButton.setOnClickListener(new AddressPanelClickListener(this));

        menuButton = (ImageView) findViewById(R.id.address_panel_menu);
        menuButton.setOnClickListener(new AddressVoiceClickListener(this));

        searchButton = (ImageView) inflate(context, R.layout.address_panel_search, null);
        searchButton.setOnClickListener(new SearchClickListener(this));

        deleteButton = new ImageView(getContext());
        deleteButton.setBackgroundResource(R.drawable.search_back_delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new ClearClickListener(this));

        readModeButton = new ImageView(getContext());
        readModeButton.setBackgroundResource(R.drawable.addr_readmode_bg);
        readModeButton.setVisibility(View.GONE);
        readModeButton.setOnClickListener(new AddressMenuClickListener(this));

        // Index 0 puts the search-engine icon before the editor; the clear and read-mode buttons
        // are appended after it, the latter sized from dimension resources.
        addressEditor.addView(searchButton, 0);
        addressEditor.addView(deleteButton);
        int w = this.getResources().getDimensionPixelSize(R.dimen.address_panel_readmode_width);
        int h = this.getResources().getDimensionPixelSize(R.dimen.address_panel_readmode_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        addressEditor.addView(readModeButton, params);

        // Registered before the first applySkin so that later skin changes re-run the same method
        // through onReceiveAction.
        BroadcastManager.getInstance().register("skin_broadcast", this);
        applySkin();

        SearchEngineManager.getInstance().loadSelectedEngine(context);

        // The function menu is filled here once and refilled on every showFunctionMenu call.
        this.functionMenu = new AddressCommandPanel(this, this, (int) getContext()
                .getResources().getDimension(R.dimen.addr_function_context_menu_width));
        this.menuInflater.inflate(R.xml.browser_address_function_menu, this.functionMenu);

        AddonHelper.populateIcons(this.functionMenu, "c_menu_addr");

        this.contextMenu = new AddressMenuPanel(this, this, (int) getContext()
                .getResources().getDimension(R.dimen.addr_context_menu_width));

        registerContextMenu();

        // Without a selected engine icon the button keeps the image from its layout.
        Drawable selectedIcon = SearchEngineManager.getInstance().getSelectedIcon();
        if (selectedIcon != null)
            searchButton.setImageDrawable(selectedIcon);
    }


    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            applySkin();
        }
    }

    final AddressPanelHost getCallback() {
        return callbackRef != null ? (AddressPanelHost) callbackRef.get() : null;
    }

    final void onAddressChanged(Editable text) {
        AddressPanelHost callback = getCallback();
        if (callback != null) {
            callback.onAddressChanged(text);
        }
    }

    /**
     * Only replaces the icon when the manager returns one for the item's command id; otherwise the
     * previous icon stays.
     */
    final void updateSearchIcon(com.mx.braretro.MenuItem item) {
        Drawable icon = SearchEngineManager.getInstance().selectItemIcon(item.getCommandId());
        if (icon != null) {
            searchButton.setImageDrawable(icon);
        }
    }

    /**
     * Closing the drop-down first keeps the suggestion list from staying open once submitAddress
     * hands the URL to the host.
     */
    final void onEnterPressed() {
        ((AutoCompleteTextEditor) addressEditor.getEditor()).dismissDropDown();
        submitAddress();
    }

    /**
     * Static entry points take the panel explicitly and only forward to its instance methods.
     */
    static void onMenuItemSelected(AddressPanel panel, com.mx.braretro.MenuItem item) {
        panel.updateSearchIcon(item);
    }

    static void clearInput(AddressPanel panel) {
        panel.addressEditor.getEditor().setText(null);
    }

    static void handleTextChange(AddressPanel panel, Editable text) {
        panel.onAddressChanged(text);
    }

    /**
     * Turning suggestions off also dismisses any open drop-down; turning them on only restores the
     * cursor and lowers the threshold.
     */
    static void setSuggestionsVisible(AddressPanel panel, boolean visible) {
        panel.setEditorCursorVisible(visible);
        if (!visible) {
            ((AutoCompleteTextEditor) panel.addressEditor.getEditor()).dismissDropDown();
        }
    }

    public final void showFunctionMenu() {
        // a chosen item empties the menu: filled again each time, with the add-ons of now
        functionMenu.clearItems();
        this.menuInflater.inflate(R.xml.browser_address_function_menu, this.functionMenu);
        AddonHelper.populateIcons(this.functionMenu, "c_menu_addr");
        // Offset by the panel's height so the menu opens just below the panel, aligned to its
        // right edge.
        functionMenu.show(android.view.Gravity.TOP | android.view.Gravity.RIGHT, 0, getHeight());
    }

    /**
     * Empty text only shows a toast. Otherwise the host loads the URL and the keyboard closes only
     * while the host still exists; setUrl and the visit count run either way, and setUrl also
     * hides the clear and search buttons and the cursor.
     */
    final void submitAddress() {
        String url = addressEditor.getEditor().getText().toString();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getContext().getText(R.string.address_panel_error_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            AddressPanelHost callback = getCallback();
            if (callback != null) {
                callback.loadUrl(url, false);
                hideKeyboard();
            }
            setUrl(url);
            StatisticsManager.getInstance().recordWebCount(1, url);
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs only on a size or position change while visible. The offset is the gap between the
        // panel's bottom and the field's bottom in screen coordinates, so the drop-down starts at
        // the panel's lower edge: panel bottom 120 and field bottom 100 give an offset of 20.
        if ((changed) && (getVisibility() == VISIBLE)) {
            View editor = addressEditor.getEditor();
            if ((editor instanceof AutoCompleteTextEditor)) {
                AutoCompleteTextEditor dropdownEditor = (AutoCompleteTextEditor) editor;

                Rect panelRect = new Rect();
                Rect dropdownEditorRect = new Rect();
                getGlobalVisibleRect(panelRect);
                addressEditor.getGlobalVisibleRect(dropdownEditorRect);
                dropdownEditor.setDropDownVerticalOffset(panelRect.bottom - dropdownEditorRect.bottom);
            }
        }
    }

    /**
     * Cursor and suggestion threshold move together: Integer.MAX_VALUE means typed text never
     * reaches the threshold, so no suggestions appear, while 0 asks for the lowest threshold the
     * widget allows.
     */
    private void setEditorCursorVisible(boolean beCursorVisible) {
        TextView editor = addressEditor.getEditor();
        editor.setCursorVisible(beCursorVisible);
        if ((editor instanceof AutoCompleteTextView)) {
            ((AutoCompleteTextView) editor).setThreshold(beCursorVisible ? 0 : Integer.MAX_VALUE);
        }
    }


    /**
     * Hides the clear and search buttons and the cursor, so a page address shows as plain text. A
     * URL with one fixed cloud-tab prefix is displayed as a fixed internal address instead; null
     * is passed straight to setText.
     */
    public final void setUrl(CharSequence url) {
        deleteButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        TextView editor = addressEditor.getEditor();
        if ((null != url) && (url.toString().startsWith("https://mytabs-u.maxthon.com/"))) {
            editor.setText("mx://cloudtab");
        } else {
            editor.setText(url);
        }

        setEditorCursorVisible(false);
    }

    public final void setHint2(CharSequence hint) {
        addressEditor.getEditor().setHint(hint);
    }

    /**
     * Progress at or below 0 and at or above the max both end in mode 2; anything between switches
     * to mode 1 only if not already there. With max 100: from mode 2, progress 40 sets mode 1
     * (resetting the bar) then shows 40; progress 100 sets mode 2 and returns with the bar at 0;
     * progress 0 sets mode 2 then stores 0.
     */
    public final void setProgress(int progress) {
        if (progress <= 0) {
            setMode(2);
        } else {
            int max = addressEditor.getMax();
            if (progress >= max) {
                setMode(2);
                return;
            }
            if (mode != 1) {
                setMode(1);
            }
        }
        addressEditor.setProgress(progress);
    }

    public final void setIcon(Bitmap icon) {
        TextView editor = addressEditor.getEditor();
        Drawable[] drawables = editor.getCompoundDrawables();
        // Replaces only the left compound drawable and re-applies the other three unchanged; a
        // null bitmap removes the icon.
        drawables[0] = (icon == null ? null : new BitmapDrawable(icon));
        editor.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public final void setReadModeVisible(boolean isReadMode) {
        if (isReadMode) {
            readModeButton.setVisibility(View.VISIBLE);
        } else {
            readModeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Also makes the panel visible. Modes 0, 1 and 2 reset the bar to 0, and mode 1 also hides the
     * clear and search buttons; any other value only changes the field and the drawable level.
     */
    public final void setMode(int md) {
        setVisibility(View.VISIBLE);
        mode = md;
        if ((mode == 2) || (mode == 0)) {
            addressEditor.setProgress(0);
        } else if (mode == 1) {
            addressEditor.setProgress(0);
            deleteButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
        refreshButton.getDrawable().setLevel(mode);
    }

    public final int getMode() {
        return mode;
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressEditor.getEditor().getWindowToken(), 0);
    }

    private void applySkin() {
        // On the "tablet10" source type the panel keeps its existing background, and the menu
        // button below gets a fixed resource instead of the skinned one.
        if (!AppConfig.sourceType.equals("tablet10")) {
            setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_panel_bg));
        }

        addressEditor.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_input_bg));

        // The skinned refresh drawable is a new object, so the old level, which holds the current
        // mode, is read first and re-applied; with no drawable yet it defaults to 2.
        int pos = ((refreshButton != null) && (refreshButton.getDrawable() != null) ? refreshButton.getDrawable().getLevel() : 2);
        refreshButton.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_refresh_change));
        refreshButton.getDrawable().setLevel(pos);
        refreshButton.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_btn_bg));

        menuButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.addr_function_bg));
        if (AppConfig.sourceType.equals("tablet10")) {
            menuButton.setBackgroundResource(R.drawable.addr_btn_function_bg);
        } else {
            menuButton.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_btn_bg));
        }
    }

    final void registerContextMenu() {
        // Lets the search engine manager fill the context menu with its entries.
        SearchEngineManager.getInstance().loadMenu(getContext(), this.contextMenu);
    }
}
