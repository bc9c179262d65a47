/*
 * One parsed entry of the special user agent list. It holds a host, a ua type where iPad selects
 * the iPad agent and anything else the iPhone one, and a scope where "1" means substring host
 * matching.
 */
package com.mx.garralia;

final class UaSiteItem
{
    String host;
    String uaType;
    String uaScope;
    final SpecialUaManager manager;

    UaSiteItem(SpecialUaManager specialuamanager, String host, String uaType, String uaScope)
    {
        super();
        manager = specialuamanager;
        this.host = host;
        this.uaType = uaType;
        this.uaScope = uaScope;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("UaSiteItem [mHost=")).append(host).append(", mUaType=").append(uaType).append(", mUaScope=").append(uaScope).append("]").toString();
    }
}
