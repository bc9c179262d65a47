/*
 * Handles page-loading events for one MxWebClientView. It routes link clicks to the tab listener
 * and resets progress, read mode and the next-page URL on each load. It also answers HTTP
 * authentication, SSL error and form-resubmission requests. Requests that need a dialog are shown
 * only for the active tab; a background tab declines them at once. The dialog buttons are separate
 * listener classes that call back into this client or its view, and the form-resubmission
 * listeners share the two Message fields below.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.tablet.R;
import com.mx.cyvonor.JsControl;

class MxWebViewClient extends WebViewClient
{
    /**
     * Holds the don't-resend message while a resubmission dialog is open. A non-null value blocks
     * any further dialog, and the dialog listeners null it once they answer.
     */
    Message resubmitDontMessage;

    /**
     * Holds the resend message paired with resubmitDontMessage; it is always set and cleared
     * together with that field.
     */
    Message resubmitMessage;

    final MxWebClientView clientView;

    MxWebViewClient(MxWebClientView clientView)
    {
        this.clientView = clientView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // about: URLs and URLs with the fixed host prefix always load in this WebView (false).
        // Other URLs go to the listener: through shouldOverrideUrl before a title or page finish
        // has set mHashLoad, and through onTabUrlLoading after that.
        if (!url.startsWith("about:") && !url.startsWith("http://haha.mx"))
        {
            if (!this.clientView.mHashLoad)
            {
                return this.clientView.getClientViewListener().shouldOverrideUrl(url);
            } else
            {
                return this.clientView.getClientViewListener().onTabUrlLoading(this.clientView, url);
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Each new load resets progress to zero and drops the next-page URL found on the previous
        // page.
        this.clientView.mLoadingProgress = 0;
        this.clientView.nextPageUrl = null;
        // Read mode carries over to the next page only while the keepReadMode preference is on.
        if (!BrowserPreferences.getInstance().keepReadMode)
        {
            this.clientView.mInReadMode = false;
        }
        boolean bgtab = !this.clientView.isActive();
        // When WebView supplies no favicon, the view's own favicon is reported instead.
        if (favicon == null)
        {
            favicon = this.clientView.getFavicon();
        }
        String startpage = "page load start current view:" + this.clientView.toString();
        // The listener receives the URL as returned by revertSourceUrl, not the raw loaded URL.
        String revertURL = this.clientView.revertSourceUrl(url);
        this.clientView.getClientViewListener().onUrlIconUpdated(revertURL, favicon, bgtab);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Finishing forces progress to 100 and sets mHashLoad, so later link clicks go through
        // onTabUrlLoading.
        this.clientView.mLoadingProgress = 100;
        this.clientView.mHashLoad = true;
        String finished = "=======page finish===: " + view.copyBackForwardList().getSize() + " WebView" + this.clientView.mWv.toString();
        boolean bgtab = !this.clientView.isActive();
        this.clientView.revertSourceUrl(url);
        this.clientView.getClientViewListener().onFullscreenChanged(bgtab);
        // The view is registered again as the read-mode detection listener before the page scripts
        // for this URL are injected.
        clientView.mReadModeDetectObj.setReadModeDetectListener(this.clientView);
        JsControl jscontrol = JsControl.getInstance();
        jscontrol.injectJsWithUrl(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, String url, final boolean isReload)
    {
        this.clientView.revertSourceUrl(url);
        this.clientView.getClientViewListener().onTabSelected(this.clientView);
        // Each history update records the URL together with the WebView's current title.
        com.mx.garralia.HistoryManager.addVisit(url, view.getTitle());
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        String username = null;
        String password = null;
        // Stored credentials are used only when the handler allows it and the lookup returns
        // exactly two entries, user and password. Otherwise the active tab shows the dialog and a
        // background tab cancels the request.
        if (handler.useHttpAuthUsernamePassword() && view != null)
        {
            String[] users = view.getHttpAuthUsernamePassword(host, realm);
            if (users != null && users.length == 2)
            {
                username = users[0];
                password = users[1];
            }
        }
        if (username != null && password != null)
        {
            handler.proceed(username, password);
        } else
        {
            if (this.clientView.isActive())
            {
                this.clientView.showHttpAuthentication(handler, host, realm, null, null, null, 0);
            } else
            {
                handler.cancel();
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
        // A background tab cancels the SSL error at once, so the load stops without any prompt.
        if (!this.clientView.isActive())
        {
            handler.cancel();
            return;
        }
        // With security warnings off, the error is ignored and loading proceeds. With them on, one
        // warning row is added for each flagged error code, checked from 3 down to 0, and the
        // dialog offers continue, view certificate and cancel.
        if (BrowserPreferences.getInstance().showSecurityWarnings())
        {
            final SslError errorf = error;
            final WebView viewf = view;
            LayoutInflater factory = LayoutInflater.from(this.clientView.getContext());
            View layout = factory.inflate(R.layout.ssl_warnings, null);
            LinearLayout placeholder = (LinearLayout) layout.findViewById(R.id.placeholder);
            if (error.hasError(3))
            {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                TextView warningType = (TextView) ll.findViewById(R.id.warning);
                warningType.setText(R.string.ssl_untrusted);
                placeholder.addView(ll);
            }
            if (error.hasError(2))
            {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                TextView warningType = (TextView) ll.findViewById(R.id.warning);
                warningType.setText(R.string.ssl_mismatch);
                placeholder.addView(ll);
            }
            if (error.hasError(1))
            {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                TextView warningType = (TextView) ll.findViewById(R.id.warning);
                warningType.setText(R.string.ssl_expired);
                placeholder.addView(ll);
            }
            if (error.hasError(0))
            {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                TextView warningType = (TextView) ll.findViewById(R.id.warning);
                warningType.setText(R.string.ssl_not_yet_valid);
                placeholder.addView(ll);
            }
            new AlertDialog.Builder(this.clientView.getContext()).setTitle(R.string.security_warning).setIcon(android.R.drawable.ic_dialog_alert).setView(
                    layout).setPositiveButton(R.string.ssl_continue, new SslContinueListener(this, handler)).setNeutralButton(R.string.view_certificate,
                    new SslCertViewListener(this, viewf, handler, errorf)).setNegativeButton(R.string.cancel, new SslErrorNegativeListener(this, handler))
                    .setOnCancelListener(new SslErrorCancelListener(this, handler)).show();
        } else
        {
            handler.proceed();
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, final Message resend)
    {
        // A background tab refuses resubmission outright by sending the don't-resend message.
        if (!this.clientView.isActive())
        {
            dontResend.sendToTarget();
            return;
        }
        // While an earlier dialog still holds its messages, a new request is refused instead of
        // replacing them, so only one resubmission dialog is open at a time.
        if (this.resubmitDontMessage != null)
        {
            dontResend.sendToTarget();
            return;
        }
        // Both messages are stored before the dialog is shown, because its button and cancel
        // listeners read them from these fields.
        this.resubmitDontMessage = dontResend;
        this.resubmitMessage = resend;
        new AlertDialog.Builder(this.clientView.getContext()).setTitle(R.string.browserFormResubmitLabel).setMessage(R.string.browserFormResubmitMessage).setPositiveButton(
                R.string.ok, new FormResubmitPositiveListener(this)).setNegativeButton(R.string.cancel, new FormResubmitNegativeListener(this)).setOnCancelListener(
                new FormResubmitCancelListener(this)).show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        String errormsg = "onReceivedError(); " + "\n" + "view = " + view.toString() + "\n" + "errorCode = " + errorCode + "\n" + "description = "
                + description + "\n" + "failingUrl = " + failingUrl;
    }

}
