/*
 * Toggles a category item's content panel open or closed on each click, then refreshes the item's
 * title icons. It reads and writes the expanded flag and content view held by the
 * NavCategoryItemView it was built with, so that item view and this listener share state.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class CategoryToggleClickListener
    implements android.view.View.OnClickListener
{

    final NavCategoryItemView categoryItemView;

    CategoryToggleClickListener(NavCategoryItemView navcategoryitemview)
    {
        super();
        categoryItemView = navcategoryitemview;
    }

    @Override
    public final void onClick(View view)
    {
        if (categoryItemView.contentView != null)
        {
            int i;
            NavCategoryItemView navcategoryitemview;
            NavCategoryItemView navcategoryitemview1;
            // Visibility comes from the state before the toggle: an expanded item hides with 8
            // (View.GONE), and a collapsed one shows with 0 (View.VISIBLE).
            if (categoryItemView.expanded)
            {
                i = 8;
            } else
            {
                i = 0;
            }
            categoryItemView.contentView.setVisibility(i);
            if (categoryItemView.categoryListener != null && !categoryItemView.expanded)
            {
                NavCategoryCallback navcategorycallback = categoryItemView.categoryListener;
                navcategoryitemview = categoryItemView;
            }
            navcategoryitemview1 = categoryItemView;
            boolean flag;
            if (!categoryItemView.expanded)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            navcategoryitemview1.expanded = flag;
        }
        // Runs even without a content view, so the icons refresh on every click.
        NavCategoryItemView.updateTitleIcons(categoryItemView);
    }
}
