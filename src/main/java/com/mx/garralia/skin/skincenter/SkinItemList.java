/*
 * Keeps the skin center's pages in order and passes refresh, stop and new-intent calls to each of
 * them. Each page holds its own selected state. findSelected returns the first page that reports
 * itself selected, or null.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

final class SkinItemList
{

	SkinItemList(MxSkinCenterClientView mxskincenterclientview)
	{
		clientView = mxskincenterclientview;
		items = new ArrayList();
	}

	public final SkinCenterPage findSelected()
	{
		Iterator iterator = items.iterator();
		SkinCenterPage page;
		while(iterator.hasNext())
		{
			page = (SkinCenterPage)iterator.next();
			if(page.isSelected())
				return page;
		}
		page = null;
		return page;
	}

	/**
	 * Null pages are dropped; with flag true the page is selected as it is added, without
	 * unselecting any other page.
	 */
	public final void addItem(SkinCenterPage page, boolean flag)
	{
		if(page != null)
		{
			if(flag)
				page.select();
			items.add(page);
		}
	}

	public final void refreshAll()
	{
		for(Iterator iterator = items.iterator(); iterator.hasNext();)
		{
			SkinCenterPage page = (SkinCenterPage)iterator.next();
			page.refreshData();
		}
	}

	public final void onNewIntent(Intent intent)
	{
		// The client view is prepared before any page receives the intent.
		clientView.prepareForNewIntent();
		for(Iterator iterator = items.iterator(); iterator.hasNext();)
		{
			SkinCenterPage page = (SkinCenterPage)iterator.next();
			page.onNewIntent(intent);
		}
	}

	public final void stopAll()
	{
		for(Iterator iterator = items.iterator(); iterator.hasNext();)
		{
			SkinCenterPage page = (SkinCenterPage)iterator.next();
			page.stop();
		}
	}

	public final void selectItem(int i)
	{
		SkinCenterPage page = findSelected();
		if(page != null)
			page.unselect();
		// An index outside 0 to size-1 throws IndexOutOfBoundsException after the old page has
		// already been unselected.
		page = (SkinCenterPage)items.get(i);
		if(page != null)
			page.select();
	}

	final MxSkinCenterClientView clientView;
	private ArrayList items;
}
