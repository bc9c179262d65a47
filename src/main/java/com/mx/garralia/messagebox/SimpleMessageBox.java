/*
 * Shows an inflated message box inside a given frame, with text, an optional action button and a
 * close control, and can fire a stored intent through the host Activity. show() records the frame
 * in the view tag, which MessageBoxBase.dismiss() reads to detach the box. launchIntent reads the
 * intent and activity that show() stored.
 */
package com.mx.garralia.messagebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class SimpleMessageBox
  extends MessageBoxBase
{
  Activity activity;
  private View contentView;
  Intent intent = null;
  
  // Dispatches the pending intent as an activity, service or broadcast depending on its "type" extra.
  static void launchIntent(SimpleMessageBox box)
  {
    if (box.intent != null)
    {
      String type = box.intent.getStringExtra("type");
      // A missing or empty type falls back to starting an activity; any other unrecognized type
      // launches nothing.
      if (TextUtils.isEmpty(type)) {
        type = "activity";
      }
      if (type.equals("activity")) {
        box.activity.startActivity(box.intent);
      } else if (type.equals("service")) {
        box.activity.startService(box.intent);
      } else if (type.equals("broadcast")) {
        box.activity.sendBroadcast(box.intent);
      }
    }
  }
  
  public SimpleMessageBox(Context paramContext)
  {
    super(paramContext);
    this.contentView = View.inflate(paramContext, R.layout.simple_message_box, null);
    dismiss();
  }
  
  public final void show(FrameLayout paramFrameLayout, CharSequence paramCharSequence1, CharSequence paramCharSequence2, Intent paramIntent)
  {
    removeAllViews();
    addView(this.contentView);
    setVisibility(View.VISIBLE);
    this.intent = paramIntent;
    // The frame's context must be an Activity or this cast throws; launchIntent later calls into
    // it.
    this.activity = ((Activity)paramFrameLayout.getContext());
    TextView localTextView = (TextView)this.contentView.findViewById(R.id.message_box_text);
    Button localButton = (Button)findViewById(R.id.message_box_action);
    this.contentView.setOnClickListener(new DismissClickListener(this));
    // An empty or null action label hides the button instead of showing it blank.
    if (!TextUtils.isEmpty(paramCharSequence2))
    {
      localButton.setVisibility(View.VISIBLE);
      localButton.setEnabled(true);
      localButton.setText(paramCharSequence2);
      localButton.setOnClickListener(new ActionClickListener(this));
    }
    else
    {
      localButton.setVisibility(View.GONE);
    }
    this.contentView.findViewById(R.id.message_box_close).setOnClickListener(new CloseClickListener(this));
    ((ImageView)this.contentView.findViewById(R.id.message_box_icon)).setImageResource(R.drawable.message_box_icon);
    // An empty message leaves the text view's previous contents in place.
    if (!TextUtils.isEmpty(paramCharSequence1)) {
      localTextView.setText(paramCharSequence1);
    }
    // Removing first lets show() run again on the same frame without the box already having that
    // parent when it is added back.
    paramFrameLayout.removeView(this);
    setTag(paramFrameLayout);
    paramFrameLayout.addView(this);
  }
}
