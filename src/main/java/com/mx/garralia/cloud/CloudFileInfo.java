/*
 * Mutable holder that pairs a Uri with a text label; both start null.
 */
package com.mx.garralia.cloud;

import android.net.Uri;

public final class CloudFileInfo
{

    public CloudFileInfo()
    {
    }

    public Uri uri;
    public String label;
}
