/*
 * Fills the manual quick-dial form from a picked suggestion. An item with a url sets both the
 * title and url fields and moves focus to the title. An item without a url puts its title text
 * into the url field.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.SuggestionItem;

final class SuggestionItemClickListener
  implements AdapterView.OnItemClickListener
{
  final MxAddManuallyActivity activity;

  SuggestionItemClickListener(MxAddManuallyActivity mxAddManuallyActivity)
  {
    this.activity = mxAddManuallyActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The item is read from the url field's own adapter at the clicked position, so that adapter
    // must hold SuggestionItem objects.
    SuggestionItem localSuggestionItem = (SuggestionItem)this.activity.urlEdit.getAdapter().getItem(paramInt);
    if (!TextUtils.isEmpty(localSuggestionItem.url))
    {
      this.activity.titleEdit.setText(localSuggestionItem.title);
      this.activity.urlEdit.setText(localSuggestionItem.url);
      this.activity.titleEdit.requestFocus();
    }
    else
    {
      this.activity.urlEdit.setText(localSuggestionItem.title);
    }
  }
}
