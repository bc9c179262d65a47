/*
 * Image view that shows a half-size snapshot of a ClientView. setClientView takes the snapshot
 * once: on sdkInt 14 and above it becomes a scaled bitmap set as the image, below that it is kept
 * as a Picture that onDraw paints at half scale.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;
import com.mx.braretro.ClientView;

public class MultiWindowItemView extends ImageView {


    public final ClientView getClientView() {
        return clientView;
    }

    private ClientView clientView;
    private Object snapshot;

    public MultiWindowItemView(Context context) {
        this(context, null);
    }

    public MultiWindowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWindowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.clientView != null) {
            canvas.save();
            if (AppConfig.sdkInt < 14) {
                // Half scale, matching the bitmap path used on newer platforms.
                canvas.scale(0.5F, 0.5F);
                Picture picshot = (Picture) snapshot;
                canvas.drawPicture(picshot);
            }
            canvas.restore();
        }
    }

    /**
     * Once a non-null view is stored, later calls are ignored; a null view leaves the slot open
     * for a later call.
     */
    public final void setClientView(ClientView view) {
        if (clientView == null) {
            clientView = view;
            setDrawingCacheEnabled(true);
            if (this.clientView != null) {
                if (AppConfig.sdkInt >= 14) {
                    Bitmap bitmap = null;

                    int snapshotWidth = getResources().getDimensionPixelSize(R.dimen.multiwindow_item_snap_width);
                    int snapshotHeight = getResources().getDimensionPixelSize(R.dimen.multiwindow_item_snap_height);
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.5f, 0.5f);
                    try {
                        snapshot = clientView.clientSnapshot(false);
                        // Crops twice the configured snapshot size from the top-left and halves
                        // it, so the bitmap matches the configured dimensions: a 100 by 80 setting
                        // crops 200 by 160 and yields 100 by 80. If the cast or crop throws, the
                        // stack trace is printed and the image stays as it was.
                        bitmap = Bitmap.createBitmap((Bitmap) snapshot, 0, 0, snapshotWidth * 2, snapshotHeight * 2, matrix, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                } else {
                    snapshot = this.clientView.clientSnapshot(false);
                }
            }
        }
    }
}
