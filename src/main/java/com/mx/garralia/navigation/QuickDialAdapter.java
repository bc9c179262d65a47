/*
 * Cursor adapter for the quick dial grid that shows one tile per cursor row plus a trailing add
 * tile. Column indices are looked up once in the constructor. bindView fills each
 * MxHomeView.QuickDialItemView from its row and decodes the stored icon, using the shared
 * MxHomeView.itemCache keyed by row _id. When a source 2 row has no icon, it asks
 * homeView.thumbnailLoader for a capture, and a ThumbnailSaveCallback stores the result. refresh
 * only calls homeView.reloadCursor.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;

import com.mx.garralia.tablet.R;

import java.util.HashMap;

public final class QuickDialAdapter extends CursorAdapter {
    final MxHomeView homeView;
    /**
     * Default thumbnail size in pixels; source 6 tiles use the plugin size instead.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int pluginThumbWidth;
    private int pluginThumbHeight;
    /**
     * Column indices taken from the constructor's cursor; bindView uses them on any later cursor.
     */
    private int urlColumn;
    private int idColumn;
    private int iconColumn;
    private int titleColumn;
    private int positionColumn;
    private int sourceColumn;
    private int screenColumn;
    private int deletableColumn;
    
    public QuickDialAdapter(MxHomeView _homeView, Context context, Cursor c) {
        super(context, c);
        homeView = _homeView;
        thumbWidth = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_width);
        thumbHeight = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_height);
        pluginThumbWidth = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_plugin_width);
        pluginThumbHeight = homeView.getResources().getDimensionPixelSize(R.dimen.quick_dial_thumail_plugin_height);
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
        // cursor must contain all eight columns.
        urlColumn = c.getColumnIndexOrThrow("url");
        idColumn = c.getColumnIndexOrThrow("_id");
        iconColumn = c.getColumnIndexOrThrow("icon");
        titleColumn = c.getColumnIndexOrThrow("title");
        positionColumn = c.getColumnIndexOrThrow("position");
        sourceColumn = c.getColumnIndexOrThrow("source");
        screenColumn = c.getColumnIndexOrThrow("screen");
        deletableColumn = c.getColumnIndexOrThrow("deletable");
    }

    @Override
    public final int getCount() {
        int super_count = super.getCount();
        // One more than the row count. With 5 rows the count is 6 and position 5 is the add tile;
        // with an empty cursor the grid still shows the add tile.
        return super_count + 1;
    }

    public final void refresh() {
        homeView.reloadCursor();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View view2;
        int count = getCount();
        // The last position has no cursor row, so a new add tile is built each time and the passed
        // view is not reused. Its id is set to -1 instead of a row _id.
        if (position == count - 1) {
            view = new MxHomeView.QuickDialItemView(homeView, homeView.getContext()); 
            view2 = view;
            MxHomeView.QuickDialItemView itemView = (MxHomeView.QuickDialItemView) view;
            itemView.thumbnail.setImageResource(R.drawable.qd_icon_add);
            itemView.titleView.setText(R.string.bp_add_item);
            itemView.id = -1;
        } else {
            // Other positions take CursorAdapter's normal path, which moves the cursor to the
            // position and calls newView when needed, then bindView.
            view2 = super.getView(position, view, parent);
        }
        view = view2;
        return view;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new MxHomeView.QuickDialItemView(homeView, homeView.getContext());
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        Cursor innerc;
        MxHomeView.QuickDialItemView qdView = (MxHomeView.QuickDialItemView) view;
        // Background, window visibility and thumbnail size are reset on every bind, because a
        // reused view may still carry a source 6 tile's settings.
        qdView.setBackgroundResource(R.drawable.qd_item_bg);
        qdView.window.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) qdView.thumbnail.getLayoutParams();
        lps.width = thumbWidth;
        lps.height = thumbHeight;
        int position = cursor.getPosition();
        // A position past the last row returns before any row data or layout params are applied.
        if (position >= cursor.getCount()) {
            return;
        } else {
            innerc = cursor;
        }

        innerc.moveToPosition(position);

        String url = cursor.getString(urlColumn);
        int id = cursor.getInt(idColumn);
        byte[] bitmapBytes = cursor.getBlob(iconColumn);
        int pos = cursor.getInt(positionColumn);
        // These three values come from homeView.cursor, not from the cursor passed in.
        int source = homeView.cursor.getInt(sourceColumn);
        String screen = homeView.cursor.getString(screenColumn);
        boolean deletable = homeView.cursor.getInt(deletableColumn) > 0;

        qdView.titleView.setText(cursor.getString(titleColumn));
        qdView.url = url;
        qdView.id = id;
        // Values cross over between fields: source takes the position column, quickDialId takes
        // the source column and title takes the screen column. QuickDialItemClickListener reads
        // title and quickDialId.
        qdView.source = pos;
        qdView.quickDialId = source;
        qdView.title = screen;
        qdView.deletable = deletable;
        // Source 4 becomes quickDialId 2 with title fullh. Source 5 keeps quickDialId 5 with title
        // fullv. Both titles make a click open the fullscreen activity.
        if (qdView.quickDialId == 4) {
            qdView.title = "fullh";
            qdView.quickDialId = 2;
        } else if (qdView.quickDialId == 5) {
            qdView.title = "fullv";
        }
        // Source 6 tiles hide the window view and use the plugin thumbnail size.
        if (qdView.quickDialId == 6) {
            qdView.window.setVisibility(View.GONE);
            lps.width = pluginThumbWidth;
            lps.height = pluginThumbHeight;
        }

        // A non-empty blob is decoded only when the cache has no bitmap for this id. If the cache
        // already holds one, it is shown even when the blob has changed.
        if ((bitmapBytes != null) && (bitmapBytes.length != 0)) {
            try {
                HashMap<Integer, Bitmap> cache = MxHomeView.itemCache;
                Bitmap cachedBitmap = cache.get(id);   
                if (cachedBitmap != null) {
                    qdView.thumbnail.setImageBitmap(cachedBitmap);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            bitmapBytes, 0, bitmapBytes.length);
                    if (bitmap != null) {
                        qdView.thumbnail.setImageBitmap(bitmap);
                    }
                    // The decode result is stored even when it is null. A null entry reads back as
                    // a cache miss, so the next bind decodes again.
                    cache.put(id, bitmap);
                }
            } catch (Exception e) {
                // Any decode or cache error falls back to the default icon.
                e.printStackTrace();
                qdView.thumbnail.setImageResource(R.drawable.qd_icon_default);
            }
        } else {
            qdView.thumbnail.setImageResource(R.drawable.qd_icon_default);
            // Only source 2 rows without an icon start a page capture of url. The callback gets
            // the tile's row _id and the shared cache.
            if (source == 2) {
                String tag = "bindview:  title: ";
                String title = cursor.getString(titleColumn);
                tag = tag + title;
                ThumbnailSaveCallback callback = new ThumbnailSaveCallback(
                        homeView, qdView.id, MxHomeView.itemCache);
                homeView.thumbnailLoader.captureThumbnail(homeView.getContext(), 
                        url, callback);
            }
        }

        // The params are set again so the width and height chosen above take effect.
        qdView.thumbnail.setLayoutParams(lps);
    }
}
