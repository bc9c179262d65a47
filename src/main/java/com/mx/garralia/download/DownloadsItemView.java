/*
 * Row view for the downloads lists. It inflates download_list_item into itself, and bind fills in
 * the name and size of a cloud file and hides the transfer widgets. dispatchDraw overlays a
 * translucent bar whose width follows progress over maxProgress.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.tablet.R;

public class DownloadsItemView extends RelativeLayout {
    private float        progress    = 0;
    private float        maxProgress = 100;
    private Drawable     background;

    public DownloadsItemView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.download_list_item, this);
        
        background = getContext().getResources().getDrawable(R.drawable.download_item_focused_bg);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the bar covers them. For example, progress 50 of 100 in a
        // drawing rect from 0 to 400 gives right = 0 + 0.5 * 400 = 200, covering the left half.
        if(progress > 0) {//draw the progress cover layer
            float k = progress/maxProgress;
            Rect r = new Rect();
            getDrawingRect(r);
            int right = r.left + (int)(k * r.right);
            background.setBounds(r.left, r.top, right, r.bottom);
            // Alpha 100 of 255 keeps the row content visible under the bar.
            background.setAlpha(100);
            background.draw(canvas);
        } 
    }

    // a cloud file: its name and size, no transfer controls
    public void bind(FileEntry entry) {
        ((TextView) findViewById(R.id.download_title)).setText(entry.path.substring(entry.path.lastIndexOf('/') + 1));
        ((TextView) findViewById(R.id.download_size_text)).setText(Formatter.formatFileSize(getContext(), entry.size));
        // The title above is the text after the last '/', so 'docs/a.txt' shows 'a.txt', and a
        // path with no '/' shows whole because lastIndexOf gives -1. The button is INVISIBLE,
        // keeping its layout space, while the other transfer widgets are GONE.
        findViewById(R.id.download_btn).setVisibility(INVISIBLE);
        findViewById(R.id.download_state_icon).setVisibility(GONE);
        findViewById(R.id.download_progress_bar_normal).setVisibility(GONE);
        findViewById(R.id.download_progress_bar_suspend).setVisibility(GONE);
        findViewById(R.id.download_progress_text).setVisibility(GONE);
        findViewById(R.id.download_time_text).setVisibility(GONE);
    }
}
