/*
 * Web view for the navigation page that passes touches to the hosting activity first and builds
 * its own long-press context menu. getContextMenuInfo captures the hit test into a
 * HitTestContextInfo. onCreateMxContextMenu reads that info and inflates the link menu only over
 * anchors. onMxMenuItemClick receives the same info back and acts on the hit result's extra, the
 * link URL. It can open the link in a new tab, in a background tab or in a tab with a gate
 * parameter added, or save it as a quick dial.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.tablet.R;
import com.mx.braretro.ContextMenuListener;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MenuItem;
import com.mx.braretro.MxMenuInflater;

final class NavigationWebView extends WebView implements View.OnLongClickListener, ContextMenuListener
{

    /**
     * Hosting navigation view, which supplies the activity and the openNewUrl calls.
     */
    final MxWebNavigationView navigationView;

    public NavigationWebView(MxWebNavigationView mxwebnavigationview, Context context) {
        super(context);
        navigationView = mxwebnavigationview;
    }

    /**
     * Returning true marks every long click as handled, so no further long-click handling runs.
     */
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }

    /**
     * Captures the hit test at the moment the menu is requested; the code allows for a null
     * result.
     */
    @Override
    protected final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        HitTestContextInfo hittestcontextinfo = new HitTestContextInfo(this, (byte)0);
        hittestcontextinfo.hitTestResult = getHitTestResult();
        if (hittestcontextinfo.hitTestResult != null)
        {
            android.webkit.WebView.HitTestResult hittestresult = hittestcontextinfo.hitTestResult;
            StringBuilder stringbuilder = new StringBuilder("HitTestResult.Type=");
            String s = stringbuilder.append(hittestresult.getType()).append("\n").append("HitTestResult.Extra=").append(hittestcontextinfo.hitTestResult.getExtra()).toString();
        }
        return hittestcontextinfo;
    }

    /**
     * The activity sees each event first, and the web view handles the event only when the
     * activity does not consume it.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent) {
        return navigationView.getActivity().onTouchEvent(motionevent) || super.dispatchTouchEvent(motionevent);
    }

    @Override
    public final boolean onCreateMxContextMenu(ContextMenuView contextmenuview, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        MxMenuInflater mxmenuinflater = new MxMenuInflater(navigationView.getActivity());
        view.toString();
        // The cast requires the info to be the HitTestContextInfo built by getContextMenuInfo.
        android.webkit.WebView.HitTestResult hittestresult = ((HitTestContextInfo)contextmenuinfo).hitTestResult;
        // type 7 is a plain anchor link
        if (hittestresult != null && hittestresult.getType() == 7)
        {
            mxmenuinflater.inflate(R.xml.nav_web_contextmenu_link, contextmenuview);
        }
        // Other hit types leave the menu view empty.
        return true;
    }

    @Override
    public final void onMxMenuItemClick(MenuItem menuitem, ContextMenu.ContextMenuInfo contextmenuinfo) {
        HitTestContextInfo hittestcontextinfo = (HitTestContextInfo)contextmenuinfo;
        android.webkit.WebView.HitTestResult hittestresult;
        String s;
        // A null info or a null hit result both give a null URL, which every command below treats
        // as empty and ignores.
        if (hittestcontextinfo != null)
        {
            hittestresult = hittestcontextinfo.hitTestResult;
        } else
        {
            hittestresult = null;
        }
        if (hittestresult != null)
        {
            s = hittestresult.getExtra();
        } else
        {
            s = null;
        }
        // Unknown command ids return without doing anything; each known command acts only on a
        // non-empty URL.
        switch (menuitem.getCommandId())
        {
        default:
            return;

        case R.id.open_newtab_context_menu_id:
            if (!TextUtils.isEmpty(s))
            {
                navigationView.openNewUrl(s, true);
                return;
            }
            break;

        case R.id.open_newtab_background_context_menu_id:
            if (!TextUtils.isEmpty(s))
            {
                // Unlike the two-argument call above, this passes a third argument of false and
                // shows a toast saying the page opened in the background.
                navigationView.openNewUrl(s, true, false);
                Toast.makeText(navigationView.getActivity(), R.string.open_url_in_background_tip, 0).show();
                return;
            }
            break;

        case R.id.open_newtab_wap_open:
            if (!TextUtils.isEmpty(s))
            {
                // Appends the gate parameter with '&': for example, a.com/p?x=1 becomes
                // a.com/p?x=1&_gate_=_mygate_.
                navigationView.openNewUrl((new StringBuilder()).append(s).append("&_gate_=_mygate_").toString(), true);
                return;
            }
            break;

        case R.id.add_quick_open:
            if (!TextUtils.isEmpty(s))
            {
                // The link URL serves as both title and URL of the new quick dial; addQuickDial
                // rejects duplicates.
                QuickDialDao.addQuickDial(getContext(), s, s);
                return;
            }
            break;
        }
    }
}
