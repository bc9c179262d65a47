/*
 * Swaps a toolbar button's images between normal and hover versions as its toggled state changes,
 * with the view's id choosing which set. Four of the five handled ids are image views whose source
 * is swapped. Id 32866 is a group whose children with ids 1 and 2 are an image and a label, and
 * both change. For id 32865 the toolbar's shouldShowPrereader picks between two image pairs; any
 * other id is ignored.
 */
package com.mx.garralia.baseui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

final class ToolbarStateListener implements ViewToggleListener {

   final FullScreenPanel toolbar;
   ToolbarStateListener(FullScreenPanel toolbar){
       this.toolbar = toolbar;
   }
   
   public final void onViewToggled(View view, boolean checked) {
       switch (view.getId()) {
       case 32864: {
               // checked selects the hover drawable and unchecked the normal one; the same rule
               // holds in every case below.
               if (!checked) {
                   ((ImageView) view).setImageResource(R.drawable.tb_btn_backward);
               } else {
                   ((ImageView) view).setImageResource(R.drawable.tb_btn_backward_hover);
               }
               break;
           }
       case 32865: {
               // The prereader check runs on each toggle, so the image follows the toolbar's
               // current state.
               if (!checked) {
                   ((ImageView) view).setImageResource(toolbar.shouldShowPrereader() ? R.drawable.tb_btn_prereader_forward
                           : R.drawable.tb_btn_forward);
               } else {
                   ((ImageView) view).setImageResource(toolbar.shouldShowPrereader() ? R.drawable.tb_btn_prereader_forward_hover
                           : R.drawable.tb_btn_forward_hover);
               }
               break;
           }
       case 32866: {
               ImageView image = (ImageView) ((ViewGroup) view).findViewById(1);
               TextView tv = (TextView) ((ViewGroup) view).findViewById(2);
               if (!checked) {
                   // The label color is parsed from a hex string, one fixed color when unchecked
                   // and another when checked, alongside the image swap.
                   tv.setTextColor(Color.parseColor("#e6e6e2"));
                   image.setImageResource (R.drawable.piemenu_multi_windows_upward_normal);
               } else {
                   tv.setTextColor(Color.parseColor("#1885f1"));
                   image.setImageResource(R.drawable.piemenu_multi_windows_upward_pressed);
               }
               break;
           }
       case 32870: {
               if (!checked) {
                   ((ImageView) view).setImageResource(R.drawable.tb_btn_main_menu);
               } else {
                   ((ImageView) view).setImageResource(R.drawable.tb_btn_main_menu_hover);
               }
               break;
           }
       case 32867: {
               if (!checked) {
                   ((ImageView) view).setImageResource(R.drawable.tb_btn_home);
               } else {
                   ((ImageView) view).setImageResource(R.drawable.tb_btn_home_hover);
               }
               break;
           }
       default:
           break;
       }

   }
}
