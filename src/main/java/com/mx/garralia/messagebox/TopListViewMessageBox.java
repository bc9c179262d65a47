/*
 * Banner view with a message and a close control; it starts hidden, and show and hide only toggle
 * its visibility. Callers set the text, listener and intent separately, and click listeners for
 * the whole box and the close button are wired in the constructor. launchIntent dispatches the
 * stored intent through the view's own context, using the same type-extra rules as
 * SimpleMessageBox.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class TopListViewMessageBox
  extends FrameLayout
{
  private final long autoHideDelay = 600L;
  TopListListener listener;
  private View root;
  private int selectedIndex = -1;
  private View closeButton;
  private int hoverIndex = -1;
  private TextView messageText;
  Intent intent;
  
  // Dispatches the pending intent as an activity, service or broadcast depending on its "type" extra.
  static void launchIntent(TopListViewMessageBox box)
  {
    if (box.intent != null)
    {
      String type = box.intent.getStringExtra("type");
      // A missing or empty type means activity; unrecognized types do nothing.
      if (TextUtils.isEmpty(type)) {
        type = "activity";
      }
      if (type.equals("activity")) {
        box.getContext().startActivity(box.intent);
      } else if (type.equals("service")) {
        box.getContext().startService(box.intent);
      } else if (type.equals("broadcast")) {
        box.getContext().sendBroadcast(box.intent);
      }
    }
  }
  
  public TopListViewMessageBox(Context paramContext)
  {
    super(paramContext);
    setVisibility(View.GONE);
    // With attachToRoot true, inflate returns the parent passed in, so root is this view itself
    // and the click listener below covers the whole box.
    this.root = LayoutInflater.from(getContext()).inflate(R.layout.top_list_message_box, this, true);
    this.messageText = ((TextView)this.root.findViewById(R.id.top_list_message));
    this.closeButton = this.root.findViewById(R.id.top_list_close);
    this.root.setOnClickListener(new RootClickListener(this));
    this.closeButton.setOnClickListener(new CloseButtonClickListener(this));
  }
  
  public final void setListener(TopListListener paramTopListListener)
  {
    this.listener = paramTopListListener;
  }
  
  public final void setIntent(Intent paramIntent)
  {
    this.intent = paramIntent;
  }
  
  public final void setMessage(CharSequence paramCharSequence)
  {
    // The field is null only if the layout lacks that id, and then the text is dropped.
    if (this.messageText != null) {
      this.messageText.setText(paramCharSequence);
    }
  }
  
  public final void show()
  {
    setVisibility(View.VISIBLE);
  }
  
  public final void hide()
  {
    setVisibility(View.GONE);
  }
}
