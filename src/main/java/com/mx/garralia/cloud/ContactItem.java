/*
 * Contact account with a usage count, ordered by that count. Phone-number accounts that contain a
 * dash after the first character are split into a country part and an account part.
 */
package com.mx.garralia.cloud;

import android.text.TextUtils;

import com.mx.calnovan.StringUtils;

public final class ContactItem
    implements Comparable
{

    public ContactItem(String s, int i)
    {
        hasCountry = false;
        String s1 = (new StringBuilder("account: ")).append(s).append(" count: ").append(i).toString();
        account = s;
        count = i;
        // Accounts of the form "country-account" carry a country prefix.
        if(!TextUtils.isEmpty(account) && StringUtils.isPhoneNumber(account) && account.indexOf('-') > 0)
        {
            hasCountry = true;
            // Limit 2 splits at the first dash only, so any later dashes stay in account, and
            // hasCountry stays false when no split happens.
            String parts[] = account.split("-", 2);
            country = parts[0];
            account = parts[1];
            s1 = (new StringBuilder("country: ")).append(country).append("mAccount: ").append(account).toString();
        }
    }

    @Override
    public final int compareTo(Object obj)
    {
        // Ascending by count: 5 against 3 returns 1, equal counts return 0, and a smaller count or
        // a null argument returns -1. A non-ContactItem argument fails the cast.
        ContactItem contactitem = (ContactItem)obj;
        if(contactitem != null)
        {
            if(count > contactitem.count)
                return 1;
            if(count == contactitem.count)
                return 0;
        }
        return -1;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("ContactItem [mAccount=")).append(account).append(", mCount=").append(count).append("]").toString();
    }

    public String account;
    public int count;
    public boolean hasCountry;
    public String country;
}
