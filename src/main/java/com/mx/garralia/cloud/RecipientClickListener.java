/*
 * On a suggestion click, finds contacts whose account equals the input view's replaced text and
 * adds them to the recipient list, then clears the input.
 */
package com.mx.garralia.cloud;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;

final class RecipientClickListener
  implements AdapterView.OnItemClickListener
{
  final MxCloudSendActivity activity;

  RecipientClickListener(MxCloudSendActivity paramMxCloudSendActivity)
  {
    this.activity = paramMxCloudSendActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    String str1 = this.activity.inputContactView.getReplacedText();
    ArrayList localArrayList = this.activity.loadContacts();
    Iterator localIterator = localArrayList.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        this.activity.inputContactView.setText(null);
        return;
      }
      ContactItem localContactItem = (ContactItem)localIterator.next();
      if (!localContactItem.account.equals(str1))
        continue;
      // A contact with a country is added as country, hyphen, account, e.g. "44-user1", and one
      // without as the bare account. The loop does not stop at the first match, so every contact
      // with that account is added.
      String str2 = localContactItem.hasCountry ? localContactItem.country + "-" + localContactItem.account : localContactItem.account;
      this.activity.contactListAdapter.addContact(str2);
    }
  }
}
