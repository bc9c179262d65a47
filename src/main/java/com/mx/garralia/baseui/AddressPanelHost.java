package com.mx.garralia.baseui;

import com.mx.garralia.OnStateChangeListener;

/**
 * The host can accept the state change
 *
 */
public interface AddressPanelHost extends OnStateChangeListener {

    /**
     * called when text is changed and no suggestions will show
     *
     * @param s text
     */
    public void setText2(CharSequence s);

    /**
     * called when the focus is changed
     *
     * @param focused focused
     */
    public void onFocusChanged(boolean focused);

    /**
     * ask host to show suggestions
     */
    public void showSuggestions();

    /**
     * ask host to hide suggestions
     */
    public void hideSuggestions();

    /**
     * ask host to show context menu
     */
    public void toggleMenu();

    /**
     * Receives the editor content as an Editable rather than a plain CharSequence.
     */
    public void onAddressChanged(android.text.Editable text);

    /**
     * newTab chooses between opening the url in a new tab and loading it in place.
     */
    public void loadUrl(String url, boolean newTab);
}
