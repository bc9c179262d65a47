/*
 * Connects the nextpage script object to a V8 client view. The constructor registers the binder as
 * that object's listener. Each URL found is then stored as the view's next-page URL and reported
 * together with the view's state.
 */
package com.mx.garralia.multiplesdk;

import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjNextPage;

final class NextPageBinder implements JsObjNextPage.NextPageListener
{
    final MxWebClientViewV8 clientView;

    public NextPageBinder(MxWebClientViewV8 clientView)
    {
        this.clientView = clientView;
        JsInterface jsinterface = JsInterface.getInstance();
        ((JsObjNextPage)jsinterface.getJsObject("nextpage")).setNextPageListener(this);
    }

    @Override
    public final void onFoundNextPage(String url)
    {
        clientView.nextPageUrl = url;
        clientView.getClientViewListener().onUrlProgress(url, clientView.getActivity().getViewManager().getViewState(clientView));
    }
}
