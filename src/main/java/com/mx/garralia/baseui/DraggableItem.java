/*
 * Gallery item that can be dragged: during a drag it hides itself, hands out a new overlay copy
 * showing the same client view and title, and shows itself again when the drag ends.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class DraggableItem extends FrameLayout implements DragSource {
    public DraggableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public final void reset() {
        setVisibility(View.INVISIBLE);
    }


    public final DragView getDragView() {

        MultiWindowItemView snaphotView = (MultiWindowItemView) findViewById(R.id.mw_snapshot);

        TextView titleView = (TextView) findViewById(R.id.mw_title);
        DragView dragView = new DragView(getContext());



        // Each call builds a fresh copy from the delete-item layout, so the overlay has its own
        // delete tip and background for the gallery to restyle.
        View itemView = View.inflate(this.getContext(), R.layout.multiwindow_delete_item, null);




        ((MultiWindowItemView) itemView.findViewById(R.id.mw_snapshot)).setClientView(snaphotView.getClientView());

        ((TextView) itemView.findViewById(R.id.mw_title)).setText(titleView.getText());

        dragView.addView(itemView);





        return dragView;
    }

    public final void onDragEnd() {
        setVisibility(View.VISIBLE);
    }
}
