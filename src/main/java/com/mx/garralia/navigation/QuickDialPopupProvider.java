/*
 * Builds the popup menu for a quick dial tile and chooses which buttons it shows. getPopupWindow
 * inflates the layout and wires the edit, uninstall and delete buttons to listeners that read this
 * object's homeView and position. setPosition then records which item the popup is for and shows
 * the buttons that fit that item. getPopupWindow has to run before setPosition, because
 * setPosition uses the views it creates.
 */
package com.mx.garralia.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class QuickDialPopupProvider implements PopupMenuHolder {
    final MxHomeView homeView;
    /**
     * Index of the item the popup currently belongs to; the three button listeners read it when
     * clicked.
     */
    int position;
    private LinearLayout popupView;
    private TextView editButton;
    private TextView uninstallButton;
    private TextView deleteButton;
    
    QuickDialPopupProvider(MxHomeView _homeView) {
        super();
        homeView = _homeView;
    }

    @Override
    public final PopupWindow getPopupWindow() {
        // Each call inflates a new view and replaces the button fields, so setPosition acts on the
        // most recently built popup.
        popupView = (LinearLayout) LayoutInflater
                .from(homeView.getActivity()).inflate(R.layout.quickdial_pop_view, null);
        popupView.setBackgroundResource(R.drawable.nav_add_bg);
        // The window wraps its content in both directions.
        PopupWindow ppw = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        editButton = (TextView) popupView.findViewById(R.id.btn_quickdial_edit);
        editButton.setOnClickListener(new EditQuickDialClickListener(this));
        uninstallButton = (TextView) popupView.findViewById(R.id.btn_quickdial_plugin_uninstall);
        uninstallButton.setOnClickListener(new DeleteQuickDialClickListener(this));
        deleteButton = (TextView) popupView.findViewById(R.id.btn_quickdial_del);
        deleteButton.setOnClickListener(new RemoveQuickDialClickListener(this));

        return ppw;
    }

    @Override
    public final void setPosition(int position) {
        this.position = position;
        int id = homeView.getItemSource(position);
        String url = homeView.getItemUrl(position);
        boolean deletable = homeView.isItemDeletable(position);
        // Source 6 items show uninstall and delete but no edit.
        if (id == 6) {
            popupView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            uninstallButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else if (!deletable) {
            // For items that cannot be deleted, the popup's content view is hidden; the
            // PopupWindow itself is not dismissed here.
            popupView.setVisibility(View.GONE);
        } else {
            // Ordinary deletable items show edit and delete but no uninstall.
            popupView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            uninstallButton.setVisibility(View.GONE);
        }
    }
}
