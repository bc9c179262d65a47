/*
 * Form for creating or editing a bookmark or folder, with a title field, a url field that is
 * hidden for folders, and a spinner that picks the parent folder. bind fills the fields from a
 * Bundle and rebuilds the spinner list by walking the folder tree depth-first from the root, so
 * one instance can be rebound for each request. onActive installs this view's own bottom bar and
 * title bar into the activity. Static helpers check the database for a folder name or a bookmark
 * that already exists under a parent.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.net.BrowserUtils;
import com.mx.garralia.statistics.PageViewTracker;
import com.mx.garralia.tablet.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.SkinManager;
import com.mx.braretro.ViewHistory;

public class BookmarkEditView extends MxClientView {
    /**
     * Bundle from the last bind; bind replaces null with an empty Bundle, so onActive and
     * loadFolderTree can read it.
     */
    Bundle arguments;
    private View bottomBar;
    private View okButton;
    private View titleBar;
    EditText titleEdit;
    EditText urlEdit;
    private View cancelButton;
    Runnable refreshRunnable = new FolderReloadRunnable(this);
    MxSpinner spinner;
    /**
     * Parent folder chosen for the item; 0 is the root. bind takes it from the "parent" extra,
     * then overrides it with BookmarkClientView.currentFolderId when that is non-zero.
     */
    long parentId = 0;

    public BookmarkEditView(MxActivity activity, Bundle args) {
        super(activity);
        View v = View.inflate(getContext(), R.layout.bm_item_edit_view, this);
        // The night-mode flag picks the app's night background; otherwise the background comes
        // from the current skin's resources.
        if (BrowserPreferences.getInstance().favouriteMenu) {
            BrowserUtils.applyBackground(getResources(), R.drawable.list_bg_night, v);
        } else {
            BrowserUtils.applyBackground(SkinManager.getInstance().getResources(), SkinManager.getInstance().getResourceId(R.drawable.list_bg), v);
        }
        this.titleEdit = (EditText) findViewById(R.id.bm_title_edit);
        this.urlEdit = (EditText) findViewById(R.id.bm_url_edit);
        this.spinner = (MxSpinner) findViewById(R.id.list_fav_folder);
        this.spinner.setOnItemClickListener(new SpinnerItemClickListener2(this));
        this.okButton = findViewById(R.id.bm_ok);
        this.cancelButton = findViewById(R.id.bm_cancel);
        this.okButton.setOnClickListener(new EditViewOkClickListener(this));
        this.cancelButton.setOnClickListener(new EditViewCancelClickListener(this));
        // The fields must be assigned before this call, because bind writes to them.
        bind(args);
    }

    @Override
    public void onActive() {
        // The bars are inflated once and reused; only the title text is reset on each activation,
        // based on "isFolder".
        getActivity().showTopContent();
        if (this.bottomBar == null) {
            this.bottomBar = View.inflate(getContext(), R.layout.bm_edit_bottom, null);
            this.bottomBar.findViewById(R.id.tb_btn_return).setOnClickListener(new EditViewBackClickListener(this));
            this.bottomBar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_bg));
            this.bottomBar.findViewById(R.id.tb_btn_return).setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tb_btn_bg));
        }
        getActivity().setBottomContentView(this.bottomBar);
        if (this.titleBar == null) {
            this.titleBar = View.inflate(getContext(), R.layout.top_panel, null);
        }
        if (this.arguments.getBoolean("isFolder", false)) {
            ((TextView) this.titleBar.findViewById(R.id.title)).setText(R.string.bm_editview_title_new_folder);
        } else {
            ((TextView) this.titleBar.findViewById(R.id.title)).setText(R.string.bm_editview_title);
        }
        getActivity().setTopContentView(this.titleBar);
    }

    @Override
    public void destory() {
        super.destory();
    }

    public final BookmarkEditView bind(Bundle args) {
        // After this step arguments is never null, so the later null check always passes.
        if (args == null) {
            args = new Bundle();
        }
        this.arguments = args;
        if (args != null) {
            boolean isFolder = args.getBoolean("isFolder", false);
            if (isFolder) {
                // 8 is View.GONE and 0 is View.VISIBLE; folders have no url.
                this.urlEdit.setVisibility(8);
                PageViewTracker.getInstance();
                PageViewTracker.trackView("view://bookmark_folder_detail");
            } else {
                this.urlEdit.setVisibility(0);
                PageViewTracker.getInstance();
                PageViewTracker.trackView("view://bookmark_item_detail");
            }
            String title = args.getString("title");
            this.titleEdit.setText(title);
            String url = args.getString("url");
            if (!isFolder) {
                this.urlEdit.setText(url);
            }
            // A missing "parent" gives 0, the root.
            this.parentId = args.getLong("parent", 0);
        }
        MxSpinner mxSpinner = this.spinner;
        BookmarkEditAdapter adapter = new BookmarkEditAdapter(this, getContext());
        FolderItem defaultFolderItem = new FolderItem();
        defaultFolderItem.id = 0;
        defaultFolderItem.level = 0;
        defaultFolderItem.title = getContext().getString(R.string.bm_default_folder);
        // When the list is inside a folder, that folder wins; for example "parent" 3 with
        // currentFolderId 7 leaves parentId 7.
        if (BookmarkClientView.currentFolderId == 0) {
            this.spinner.setSelectedText(defaultFolderItem.title);
        } else {
            this.spinner.setSelectedText(BookmarkClientView.currentFolderTitle);
            this.parentId = BookmarkClientView.currentFolderId;
        }
        // The root entry is added first at level 0, and each folder is then followed by its
        // subfolders. loadFolderTree may replace the spinner text when a folder id equals
        // parentId.
        adapter.add(defaultFolderItem);
        loadFolderTree(adapter, defaultFolderItem.id, defaultFolderItem.level);
        mxSpinner.setAdapter(adapter);
        return this;
    }

    /**
     * Checks only the direct subfolders of parentId for an exact, case-sensitive title match and
     * skips null titles; the finally block closes the cursor even on the early return.
     */
    static boolean hasFolderNamed(long parentId, String name) {
        Cursor cursor = BookmarkDb.queryFolders(parentId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String folderTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        if (folderTitle != null) {
                            if (folderTitle.equals(name)) {
                                return true;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * A match needs both title and url to be non-null and equal; for example a null url never
     * matches.
     */
    static boolean hasBookmark(long parent, String title, String url) {
        Cursor folder = BookmarkDb.queryChildrenByPosition(parent);
        if (folder != null) {
            try {
                if (folder.moveToFirst()) {
                    int titleIndex = folder.getColumnIndexOrThrow("title");
                    int urlIndex = folder.getColumnIndexOrThrow("url");
                    do {
                        String t = folder.getString(titleIndex);
                        String u = folder.getString(urlIndex);
                        if (title != null) {
                            if (title.equals(t) && url != null && url.equals(u)) {
                                return true;
                            }
                        }
                    } while (folder.moveToNext());
                }
            } finally {
                folder.close();
            }
        }
        return false;
    }

    /**
     * Depth-first: each folder is added, then its children at level + 1, so root is 0, top folders
     * are 1 and their children are 2.
     */
    private void loadFolderTree(BookmarkEditAdapter data, long parent, int level) {
        Cursor cursor = BookmarkDb.queryFolders(parent);
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int parentIndex = cursor.getColumnIndexOrThrow("parent");
                int titleIndex = cursor.getColumnIndexOrThrow("title");
                if (cursor.moveToFirst()) {
                    int lv = level + 1;
                    do {
                        FolderItem item = new FolderItem();
                        item.id = cursor.getLong(idIndex);
                        item.parentId = cursor.getLong(parentIndex);
                        item.title = cursor.getString(titleIndex);
                        item.level = lv;
                        long editBookmarkId = 0;
                        if (this.arguments != null) {
                            // getLong gives 0 when "_id" is absent.
                            editBookmarkId = this.arguments.getLong("_id");
                        }
                        // A folder being edited must not be offered as its own parent
                        if (item.id != editBookmarkId) {
                            data.add(item);
                            // Recursion only runs for kept folders, so the descendants of the
                            // excluded folder are left out as well.
                            loadFolderTree(data, item.id, lv);
                        }
                        // This runs even for the excluded folder, and the last folder whose id
                        // equals parentId sets the shown text.
                        if (item.id == this.parentId) {
                            this.spinner.setSelectedText(item.title);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void goBack() {
        // Returns to the previous view in the view manager history, such as the list, and clears
        // focus first; with no history the activity closes.
        ViewHistory viewHistory = getActivity().getViewManager().getHistory();
        if (viewHistory.canGoBack()) {
            clearFocus();
            viewHistory.goBack();
            return;
        }
        getActivity().finish();
    }
}
