/*
 * Spinner-like control that shows the chosen folder as a line of text. Clicking it is handled by
 * SpinnerClickListener, and a PopupWindow holds a ListView that setAdapter fills. A hint view
 * shares the same row and starts hidden. dismissPopup closes the popup and shows the selected text
 * again instead of the hint. setOnItemClickListener only stores the listener in a field, while
 * clicks on list items go to a SpinnerItemClickListener.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class MxSpinner extends LinearLayout {
    PopupWindow popup;
    TextView selectedView;
    AdapterView.OnItemClickListener itemClickListener;
    private ListView dropdownList;
    TextView hintView;
    private int paddingLeft;

    /**
     * 8 is View.GONE and 0 is View.VISIBLE, which restores the selected text in place of the hint.
     */
    final void dismissPopup() { MxSpinner spinner = this;
        spinner.popup.dismiss();
        spinner.hintView.setVisibility(8);
        spinner.selectedView.setVisibility(0);
    }

    public final void setSelectedText(String text) {
        this.selectedView.setText(text);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public MxSpinner(Context context) {
        this(context, null);
    }

    public MxSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.bookmark_list_fav_folder_title_padding_left);
        this.selectedView = new TextView(context);
        this.selectedView.setPadding(this.paddingLeft, 0, 0, 0);
        // Gravity 16 is Gravity.CENTER_VERTICAL; the up arrow is drawn on the right and the text
        // is kept to one line.
        this.selectedView.setGravity(16);
        this.selectedView.setTextColor(context.getResources().getColor(R.color.bm_folder_list_title_color));
        this.selectedView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_up), null);
        this.selectedView.setLines(1);
        initHintView(context);
        initPopup();
    }

    private void initHintView(Context context) {
        this.hintView = new TextView(context);
        this.hintView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);
        this.hintView.setText(R.string.bm_select_folder);
        this.hintView.setPadding(this.paddingLeft, 0, 0, 0);
        this.hintView.setGravity(16);
        this.hintView.setTextColor(context.getResources().getColor(R.color.bm_folder_list_title_color));
        this.hintView.setLines(1);
        this.hintView.setVisibility(8);
    }

    /**
     * Uses the caller's TextView as is; paddingLeft stays 0 on this path, so the hint has no left
     * padding.
     */
    public MxSpinner(TextView selectedView, Context context) {
        super(context);
        this.selectedView = selectedView;
        initHintView(context);
        initPopup();
    }

    /**
     * Must run after selectedView and hintView are assigned, because it adds both as children. The
     * popup is MATCH_PARENT wide, WRAP_CONTENT high and focusable.
     */
    private void initPopup() {
        FrameLayout dropdownContainer = new SpinnerDropDownLayout(this, getContext());
        this.popup = new PopupWindow(dropdownContainer, -1, -2, true);
        this.dropdownList = new ListView(getContext());
        // A cache color hint of 0 and no divider let the list background resource show through
        // unchanged.
        this.dropdownList.setCacheColorHint(0);
        this.dropdownList.setDivider(null);
        this.dropdownList.setBackgroundResource(R.drawable.list_bg);
        this.dropdownList.setOnItemClickListener(new SpinnerItemClickListener(this));
        dropdownContainer.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.bm_spinner_popup_padding), 0, getContext().getResources().getDimensionPixelSize(R.dimen.bm_spinner_popup_padding), 0);
        dropdownContainer.addView(this.dropdownList, new ViewGroup.LayoutParams(-1, -2));
        this.selectedView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.selectedView.setOnClickListener(new SpinnerClickListener(this));
        // Both children get weight 1 in the same row.
        addView(this.selectedView, new LinearLayout.LayoutParams(-1, -1, 1.0f));
        addView(this.hintView, new LinearLayout.LayoutParams(-1, -1, 1.0f));
    }

    /**
     * bind in BookmarkEditView calls this on every bind with a freshly built folder list.
     */
    public final void setAdapter(ListAdapter adapter) {
        this.dropdownList.setAdapter(adapter);
    }
}
