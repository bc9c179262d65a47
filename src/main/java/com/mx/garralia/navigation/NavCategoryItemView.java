/*
 * A vertical LinearLayout that shows a clickable title row with at most one content view placed
 * below it. Clicks on the title go to a CategoryToggleClickListener built with this view. The
 * content's visibility follows the expanded flag. updateTitleIcons draws the title icons from
 * leftIconRes and that same flag.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class NavCategoryItemView extends LinearLayout {
    View contentView;
    NavCategoryCallback categoryListener;
    int leftIconRes;
    TextView titleView;
    boolean expanded = false;
    private Context context;
    private LinearLayout.LayoutParams contentParams;

    // Shows the category icon on the left and an arrow matching the expanded state on the right.
    static void updateTitleIcons(NavCategoryItemView view) {
        int iconRes = view.leftIconRes;
        int arrowRes = view.expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right;
        view.titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, arrowRes, 0);
        view.titleView.setCompoundDrawablePadding(10);
    }

    public NavCategoryItemView(Context ctx) {
        super(ctx);
        context = ctx;
        // Overrides the field default, so every new category starts expanded.
        expanded = true;

        // Shared default layout, applied only to content views that arrive without their own
        // layout params.
        contentParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;

        this.setOrientation(VERTICAL);
        int titleHeight = getResources().getDimensionPixelSize(
                R.dimen.nav_category_title_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, titleHeight);
        // The title row is given a fixed height from resources and a 5-pixel gap above it.
        params.topMargin = 5;
        titleView = new TextView(context);
        titleView.setBackgroundResource(R.drawable.navigation_title_bg);
        titleView.setTextSize(16);
        // The color resource is read as a string and parsed, so it must resolve to a form like
        // "#RRGGBB".
        titleView.setTextColor(Color.parseColor(getResources().getString(R.color.tv_ui)));
        titleView.setPadding((int)getResources().getDimension(R.dimen.navigation_item_padding_left), 0, (int)getResources().getDimension(R.dimen.navigation_item_padding_right), 0);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setOnClickListener(
                new CategoryToggleClickListener(this));
        this.addView(titleView);

    }

    public final void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public final void setTitle(String title) {
        // A null or empty title is ignored, and the previous text stays.
        if (title == null || "".equals(title.toString())) {
            return;
        }
        this.titleView.setText(title);
    }

    public final void setContentView(View contentView) {
        // Removes the old content first, so only one content view sits under the title; passing
        // null just clears it.
        this.removeView(this.contentView);
        this.contentView = contentView;
        if (contentView != null) {
            if (this.contentView.getLayoutParams() == null) {
                this.contentView.setLayoutParams(contentParams);
            }
            // A content view set while collapsed is added hidden.
            contentView.setVisibility(expanded ? VISIBLE : GONE);
            this.addView(contentView);
        }
    }
}
