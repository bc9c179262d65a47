/*
 * Pairs a quick-dial row id with the URL its icon should be fetched from.
 */
package com.mx.garralia.navigation;

public final class QuickDialIconUpdate
{
  public long id;
  public String iconUrl;

  public QuickDialIconUpdate(long paramLong, String paramString)
  {
    this.id = paramLong;
    this.iconUrl = paramString;
  }
}
