/*
 * Wraps an optional click listener for the auto-complete editor. Each click records behavior
 * statistic 1024 and is passed to the wrapped listener when one is set. The editor's drop-down is
 * then shown if it is hidden.
 */
package com.mx.garralia;

import android.view.View;

final class AutoCompleteClickListener
    implements android.view.View.OnClickListener
{
    final AutoCompleteTextEditor editor;
    final android.view.View.OnClickListener listener;

    AutoCompleteClickListener(AutoCompleteTextEditor autocompletetexteditor, android.view.View.OnClickListener onclicklistener)
    {
        super();
        editor = autocompletetexteditor;
        listener = onclicklistener;
    }

    @Override
    public final void onClick(View view)
    {
        String msg = (new StringBuilder("onClick(); isPopupShowing=")).append(editor.isPopupShowing()).toString();
        BehaviorStatistics.getInstance().record(1024);
        if (listener != null)
        {
            listener.onClick(view);
        }
        // This runs even when no listener is wrapped.
        AutoCompleteTextEditor.showDropDownIfHidden(editor);
    }
}
