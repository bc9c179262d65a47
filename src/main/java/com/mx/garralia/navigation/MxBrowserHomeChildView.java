/*
 * Grid view that adds an editing flag, set by beginEditing or startEditing and cleared by
 * endEditing, and holds a click listener that callers can read back.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MxBrowserHomeChildView
  extends DragGridView
{
  private boolean editing = false;
  private View.OnClickListener clickListener;
  
  public MxBrowserHomeChildView(Context paramContext)
  {
    super(paramContext);
  }
  
  public MxBrowserHomeChildView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public void beginEditing()
  {
    this.editing = true;
  }
  
  public void startEditing()
  {
    this.editing = true;
  }
  
  public void endEditing()
  {
    this.editing = false;
  }
  
  /**
   * Empty hook; nothing here calls it when the editing flag changes.
   */
  public void onEditingChanged() {}
  
  public final boolean isEditing()
  {
    return this.editing;
  }
  
  public final void setClickListener(View.OnClickListener listener)
  {
    this.clickListener = listener;
  }
  
  public final View.OnClickListener getClickListener()
  {
    return this.clickListener;
  }
  
  /**
   * Reports every position as disabled.
   */
  public boolean isPositionEnabled(int paramInt)
  {
    return false;
  }
}
