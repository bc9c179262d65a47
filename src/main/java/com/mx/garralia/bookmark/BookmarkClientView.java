/*
 * Lists the children of the current bookmark folder in a cursor adapter, with a top panel that
 * holds a search field and a sort bar. The folder being shown is kept in static fields that
 * BookmarkEditView also reads to preselect a parent. The sort string is loaded from default shared
 * preferences on construction and is passed to every folder query. Listener classes call the
 * static helpers to change or save the sort, open URLs and filter. Back first clears an active
 * search, then climbs to the parent folder, and at the root closes the activity.
 */
package com.mx.garralia.bookmark;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BehaviorStatistics;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.tablet.R;
import com.mx.braretro.BroadcastManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxEditText;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.SkinManager;

public class BookmarkClientView extends MxClientView {
    /**
     * Static, so it outlives view instances and is read by BookmarkEditView.bind; 0 means the root
     * folder.
     */
    public static long currentFolderId = 0;
    /**
     * Shown by the edit view's folder spinner whenever currentFolderId is not 0.
     */
    public static String currentFolderTitle;
    ImageView clearButton;
    CursorAdapter adapter;
    InputMethodManager inputMethodManager;
    /**
     * Sort strings passed to BookmarkDb.queryChildrenOrdered; setSortType writes the same
     * literals, and null requests no order.
     */
    private final String SORT_DATE_DESC = "last_modify desc";
    private final String SORT_NONE = null;
    private final String SORT_TITLE = "title";
    private final String SORT_TITLE_DESC = "title desc";
    private final String SORT_VISITS_DESC = "visits desc";
    private BottomBar bottomView;
    private MxListView listView;
    LinearLayout sortBar;
    ContextMenuView sortMenu;
    /**
     * Overwritten in the constructor by the saved preference.
     */
    String sortOrder = SORT_NONE;
    TextView searchInput;
    private View topPanel;

    /**
     * Only changes the field; the caller must reload the cursor before the list shows the new
     * order. Unknown ids clear the order.
     */
    static void setSortType(BookmarkClientView view, int itemId) {
        switch (itemId) {
            case R.id.bm_sort_alpha:
                // Choosing the title sort again flips it to descending
                if ("title".equals(view.sortOrder)) {
                    view.sortOrder = "title desc";
                    break;
                }
                // Any prior value other than "title" gives ascending, so "title desc" -> "title"
                // and "title" -> "title desc".
                view.sortOrder = "title";
                break;
            case R.id.bm_sort_date:
                view.sortOrder = "last_modify desc";
                break;
            case R.id.bm_sort_frequence:
                view.sortOrder = "visits desc";
                break;
            default:
                view.sortOrder = null;
                break;
        }
    }

    final void openInNewTab(String url) { BookmarkClientView view = this;
        BrowserUtils.openUrl(url, true, view.getActivity());
    }

    /**
     * Asks another component to open the url by broadcasting it through BroadcastManager with a
     * fixed appid extra, instead of opening it here.
     */
    static void openInBackgroundTab(String url) {
        Intent intent = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
        intent.putExtra("url", url);
        intent.putExtra("appid", "com.mx.garralia.local");
        BroadcastManager.getInstance().broadcast(intent);
    }

    /**
     * Only persists the sort string; commit writes it synchronously so the next constructor reads
     * it.
     */
    static void applySort(BookmarkClientView view, String sortType) {
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putString("bookmark_sort_type", sortType)
                .commit();
    }

    /**
     * Only the ascending title order changes a menu icon; other orders leave the icons as
     * inflated.
     */
    static void restoreSortSelection(BookmarkClientView view, String sortType) {
        if ("title".equals(sortType)) {
            view.sortMenu.findItem(R.id.bm_sort_alpha).setIconId(R.drawable.search_sort_list_name_z);
        }
    }

    /**
     * When the adapter provides no filter, typing in the search field does not change the list.
     */
    protected final void filterFolders(CharSequence filterText) {
        Filter filter = this.adapter.getFilter();
        if (filter != null) {
            filter.filter(filterText);
        }
    }

    /**
     * Requeries, records statistic code 128 for anonymous users or 64 otherwise, then reattaches
     * the list, the bottom bar (created once) and the top panel to the activity.
     */
    @Override
    public void afterActive() {
        refreshCursor();
        AccountManager.getInstance();
        if (AccountManager.isCurrentUserAnonymous()) {
            BehaviorStatistics.getInstance().record(128);
        } else {
            BehaviorStatistics.getInstance().record(64);
        }
        setContentView(this.listView);
        if (this.bottomView == null) {
            this.bottomView = new BottomBar(this);
        }
        getActivity().setBottomContentView(this.bottomView);
        getActivity().setTopContentView(this.topPanel);
    }

    public BookmarkClientView(MxActivity activity) {
        super(activity);
        // Null when no sort was ever saved.
        this.sortOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("bookmark_sort_type", this.SORT_NONE);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        this.listView = new MxListView(getContext());
        if (AppConfig.sourceType.equals("tablet10")) {
            int padding = getResources().getDimensionPixelSize(R.dimen.search_listview_padding);
            this.listView.setPadding(padding, 0, padding, 0);
        }
        setContentView(this.listView);
        // The first query uses whatever currentFolderId holds at construction; the activity then
        // manages the cursor so it follows the activity lifecycle.
        this.adapter = new BookmarkCursorAdapter(this, getContext(), BookmarkDb.queryChildrenOrdered(currentFolderId, this.sortOrder));
        getActivity().startManagingCursor(this.adapter.getCursor());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        this.listView.setContextMenuListener(new ContextMenuListener(this));
        LinearLayout fakeTop = (LinearLayout) View.inflate(getContext(), R.layout.top_panel, null);
        ((TextView) fakeTop.findViewById(R.id.title)).setText(R.string.bm_default_name);
        RelativeLayout topbar = (RelativeLayout) View.inflate(getContext(), R.layout.bm_top_searchsort, null);
        this.sortBar = (LinearLayout) topbar.findViewById(R.id.bm_sort);
        MxEditText mxSimpleText = (MxEditText) topbar.findViewById(R.id.bm_search_text);
        mxSimpleText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.search_view_bg));
        this.searchInput = mxSimpleText.getTextView();
        this.clearButton = mxSimpleText.getClearButton();
        this.searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_view_icon, 0, 0, 0);
        // -1 is MATCH_PARENT for the width; the height comes from a dimension resource.
        fakeTop.addView(topbar, new FrameLayout.LayoutParams(-1, (int) getContext().getResources().getDimension(R.dimen.search_listview_lyt1_height), 1));
        this.topPanel = fakeTop;
        if (this.searchInput != null) {
            this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
            this.searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        }
        if (this.listView != null) {
            this.listView.setOnTouchListener(new SearchTouchListener(this));
        }
        // The sort menu is anchored to the sort bar and must be inflated and populated before the
        // click listener can show it.
        SortMenuItemListener sortMenuListener = new SortMenuItemListener(this);
        this.sortMenu = new BookmarkContextMenu(this, this.sortBar, sortMenuListener, (int) getContext().getResources().getDimension(R.dimen.bookmark_sort_context_menu_width));
        MxMenuInflater menuInflater = new MxMenuInflater(getContext());
        menuInflater.inflate(R.xml.bookmark_contextmenu_sort, this.sortMenu);
        this.sortMenu.populate();
        if (this.sortBar != null) {
            this.sortBar.setOnClickListener(new SortClickListener(this, menuInflater));
        }
        this.sortBar.requestFocusFromTouch();
    }

    public final BookmarkClientView getThis() {
        return this;
    }

    /**
     * requery reruns the cursor's existing query, so folder and sort stay as they were;
     * reloadCursor is the path that applies a new folder or sort order.
     */
    public final void refreshCursor() {
        this.adapter.getCursor().requery();
        this.adapter.notifyDataSetChanged();
    }

    public final void reloadCursor() {
        // changeCursor closes the previous cursor; unlike goBack, the new cursor is not handed to
        // startManagingCursor.
        this.adapter.changeCursor(BookmarkDb.queryChildrenOrdered(currentFolderId, this.sortOrder));
    }

    @Override
    public void goBack() {
        // A non-empty search is cleared first; folder navigation only happens once the field is
        // empty.
        if (TextUtils.isEmpty(this.searchInput.getText())) {
            Cursor cursor;
            if (currentFolderId != 0) {
                long folderId = currentFolderId;
                // Reset to root before the lookup, so a missing folder row falls back to the root;
                // for example folder 12 with parent 5 becomes 5, but if row 12 is absent it
                // becomes 0.
                currentFolderId = 0;
                cursor = BookmarkDb.queryById(folderId);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            currentFolderId = cursor.getLong(cursor.getColumnIndexOrThrow("parent"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                cursor = BookmarkDb.queryChildrenOrdered(currentFolderId, this.sortOrder);
                // Stops managing the old cursor before changeCursor closes it, and then manages
                // the new one, so the activity never tracks a closed cursor.
                getActivity().stopManagingCursor(this.adapter.getCursor());
                this.adapter.changeCursor(cursor);
                getActivity().startManagingCursor(cursor);
                return;
            }
            // At the root with an empty search, back closes the whole activity.
            getActivity().finish();
            return;
        }
        this.searchInput.setText("");
        this.searchInput.clearFocus();
        // 8 is View.GONE and 0 is View.VISIBLE, which hides the clear button and shows the sort
        // bar again.
        this.clearButton.setVisibility(8);
        this.sortBar.setVisibility(0);
    }
}
