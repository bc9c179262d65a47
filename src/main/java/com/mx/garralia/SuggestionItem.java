package com.mx.garralia;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class SuggestionItem extends BrowserPlaceholder{
	/**
	 * The query represented by the given item
	 */
	public String query;
	/**
	 * The title of an item
	 */
	public String title;
	/**
	 * The second line of text of an item  
	 */
	public String subtitle;
	/**
	 * The associated URL of the suggestion item
	 */
	public String url;
	/**
	 * Optional weak reference to the bitmap icon
	 */
	public WeakReference icon = null;
	/**
	 * 0 means no resource icon.
	 */
	public int iconResId = 0;
    /**
     * Sets the bitmap icon for this item
     */
	public final SuggestionItem withBitmap(Bitmap b){
		// Setting one kind of icon clears the other so getView cannot show a stale one. A null
		// bitmap or a 0 id leaves the item unchanged.
		if(b != null){
			this.icon = new WeakReference(b);
			iconResId = 0;
		}
		return this;
	}
    /**
     * Sets the resource ID as icon for this item
     */
	public final SuggestionItem withIconResource(int resId){
		if(resId != 0){
			this.iconResId = resId;
			this.icon = null;
		}
		return this;
	}

	@Override
	public final boolean equals(Object obj) {
		// Equality is by url, ignoring case. An item with a null url equals nothing, not even
		// itself.
		return (obj != null && obj instanceof SuggestionItem
				&& url != null && url.equalsIgnoreCase(((SuggestionItem) obj).url));
	}
}
