/*
 * Starts dragging a quick-dial grid cell on a long press. It records the grid's top and bottom
 * edges, copies the pressed cell into a bitmap for the drag image, and shows the grid's popup menu
 * above the cell, or below it when there is no room above. The last cell in the adapter is never
 * dragged.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.tablet.R;

/**
 * 桌面拨号图标的拖拽监听
 *
 */
final class GridItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final DragGridView gridView;

  GridItemLongClickListener(DragGridView dragGridView)
  {
    this.gridView = dragGridView;
  }

  @Override
  public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id)
  {
    int[] location = new int[2];
    //获取控件在屏幕上的位置
    this.gridView.getLocationOnScreen(location);
    //获取widget顶部坐标值
    this.gridView.topEdge = this.gridView.getTop();
    /*
     * 获取widget底部坐标值：
     * 计算原理：本控件顶部坐标 + 距离父级控件底部距离 
     */
    this.gridView.bottomEdge = (this.gridView.topEdge + this.gridView.getBottom());
    // Returning true for the last cell consumes the press without dragging. Every other path
    // returns false.
    boolean ret = true;

    //最后一个图标不可拖拽
    if (position == ((QuickDialAdapter)adapterView.getAdapter()).getCount() - 1)
      return ret;
    
    //初始化拖拽相关资源
    this.gridView.beginDragging();
    //调用拖拽控件的监听
    if (this.gridView.dropListener != null)
      this.gridView.dropListener.onBegin();//拖拽开始
    this.gridView.dragPosition = position;

    int[] itemLocation = new int[2];
    view.getLocationInWindow(itemLocation);
    view.setDrawingCacheEnabled(true);
    // The drawing cache is copied into a new bitmap before the cache is destroyed, so the drag
    // image stays valid after the cache is freed.
    Bitmap localBitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.destroyDrawingCache();
    this.gridView.startDrag(localBitmap, itemLocation[0], itemLocation[1]);
    
    // Example: a cell at y=300 with popup height 120 and padding 10 gives popupY 170, so the popup
    // is shown at that point. A cell at y=100 gives -30, so the popup drops down below the cell
    // instead.
    int popupY = itemLocation[1] - (int)this.gridView.getResources().getDimension(R.dimen.wv_select_popwindow_height) - (int)this.gridView.getResources().getDimension(R.dimen.navigation_item_padding_right);
    
    if (popupY > 0)
    {
      // Both branches hand the pressed position to the popup provider before the popup is shown.
      this.gridView.popupProvider.setPosition(position);
      this.gridView.popupWindow.showAtLocation(this.gridView, 51, itemLocation[0], popupY);
    }
    else
    {
      this.gridView.popupProvider.setPosition(position);
      this.gridView.popupWindow.showAsDropDown(view);
    }

    ret = false;
    
    return ret;
  }
}
