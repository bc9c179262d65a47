/*
 * Homepage text preference whose value is normalized through AppConfig after the dialog is
 * confirmed. Its dialog gets an extra button that restores the default homepage into the edit
 * field through RestoreHomepageClickListener.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.tablet.R;

public class DefaultHomePagePreference extends EditTextPreference {
   public DefaultHomePagePreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public DefaultHomePagePreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public DefaultHomePagePreference(Context context) {
      super(context);
   }

   @Override
   protected void onDialogClosed(boolean positiveResult) {
      // super runs first so the typed text is saved, then setText replaces it with its normalized
      // form; a cancelled dialog leaves the value untouched.
      super.onDialogClosed(positiveResult);
      if(positiveResult) {
    	 AppConfig.getInstance();
    	 String url = this.getText();
         String text = AppConfig.normalizeUrl(url);
         this.setText(text);
      }

   }

   @Override
   protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
      super.onAddEditTextToDialogView(dialogView, editText);
      // The button goes into the edit text's parent after super has placed the field, so it
      // follows the field in that container.
      ViewGroup container = (ViewGroup)editText.getParent();
      Context context = this.getContext();
      Button resetButton = new Button(context);
      resetButton.setText(R.string.pref_restore_default_homepage);
      resetButton.setOnClickListener(new RestoreHomepageClickListener(this, editText));
      if(container instanceof LinearLayout)
      {
    	  LinearLayout parentLinearLayout = (LinearLayout)container;
          // 17 is Gravity.CENTER, applied only when the parent is a LinearLayout.
          parentLinearLayout.setGravity(17);
      }

      // -2 is WRAP_CONTENT for both width and height.
      container.addView(resetButton, -2, -2);
   }
}
