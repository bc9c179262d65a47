/*
 * Builds the form for adding or editing a quick-dial entry, with a title field and an
 * auto-completing URL field. The constructor reads the action and the current entry's title, URL
 * and id from static getters on QuickDialActivity, and pre-fills the fields when the action is the
 * edit action. The OK handler checks the fields, normalises the URL, then updates or inserts
 * through QuickDialDbWrapper and finishes the activity. onActive installs custom top and bottom
 * bars, inflating each only on the first activation and reusing it afterwards.
 */
package com.mx.garralia.quickdial;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.UrlSuggestionProvider;
import com.mx.garralia.tablet.R;
import com.mx.garralia.utils.AppUtils;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.SkinResource;

public class QuickDialEditView extends MxClientView {
	
	private EditText mTitleEd;
	private AutoCompleteTextEditor mUrlEd;
	private View mOK;
	private View mCancel;
	
	private MxActivity mActivity;
	
	private String mAction;

    //custom top/bottom bar
    private View mBottomBar;
    private View mTopBar;

	public QuickDialEditView(MxActivity activity) {
		super(activity);
        // The layout must be inflated into this view before the findViewById calls below,
        // otherwise those lookups find no children and return null.
        View.inflate(this.getContext(), R.layout.quickdial_add_view,this);
        AppUtils.setTileBackground(getContext().getResources(), R.drawable.bg, this);
        
		mActivity = activity;
        mTitleEd = (EditText) findViewById(R.id.qd_title_edit);
        mUrlEd = (AutoCompleteTextEditor) findViewById(R.id.qd_url_edit);
        
        // The action is read once, at construction; both the OK handler and onActive reuse
        // mAction, so a view built in add mode stays in add mode.
        mAction = QuickDialActivity.getQuickDialAction();
        if ((mAction != null) && (mAction.equals("com.mx.quickdial.EDIT_QUICKDIAL"))) {
            //when action in edit,set the view value.
            mTitleEd.setText(QuickDialActivity.getQuickDialTitle());
            mUrlEd.setText(QuickDialActivity.getQuickDialUrl());
        }
        
        mUrlEd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked suggestion comes from the adapter at that position; when it carries
                // a URL, both fields are filled and focus moves to the title so it can be
                // adjusted, otherwise only its first text line goes into the URL field.
                UrlSuggestionProvider.UrlSuggestion sug = (UrlSuggestionProvider.UrlSuggestion) mUrlEd.getAdapter().getItem(position);
                if(!TextUtils.isEmpty(sug.url)) {
                    mTitleEd.setText(sug.textLine1);
                    mUrlEd.setText(sug.url);
                    mTitleEd.requestFocus();
                } else {
                    mUrlEd.setText(sug.textLine1);                  
                }
            }
        });
        
        mOK = findViewById(R.id.qd_ok);
        mCancel = findViewById(R.id.qd_cancel);
        
        mOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String title = mTitleEd.getText().toString();
                String url = mUrlEd.getText().toString();
                // The title is checked before the URL, so with both fields empty only the title
                // shows an error and takes focus.
                if (TextUtils.isEmpty(title)) {
                    mTitleEd.setError(getContext().getString(R.string.bm_error_title_empty));
                    mTitleEd.requestFocus();
                } else if (TextUtils.isEmpty(url)) {
                    mUrlEd.setError(getContext().getString(R.string.bm_error_url_empty));
                    mUrlEd.requestFocus();
                } else {
                    if (!url.startsWith("http") && !url.startsWith("mx://")) {
                        url = "http://" + url;
                    }

                    if ((mAction != null) && (mAction.equals("com.mx.quickdial.EDIT_QUICKDIAL"))) {
                        // The five-argument update, with the extra values 2 and null, is used only
                        // when the saved URL differs from the entry's current URL; an unchanged
                        // URL takes the three-argument form.
                        if (!QuickDialActivity.getQuickDialUrl().equals(url)) {
                            QuickDialDbWrapper.updateQuickDial(title, url, 2, null, QuickDialActivity.getQuickDialId());
                        } else {
                            QuickDialDbWrapper.updateQuickDial(title, url, QuickDialActivity.getQuickDialId());
                        }
                    } else {
                        QuickDialDbWrapper.addQuickDial(getContext(),title, url);
                    }

                    // The activity finishes only after a successful save; on a validation error
                    // the form stays open with the error shown.
                    mActivity.finish();
                }              
            }
        });
        
        mCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               mActivity.finish();                
            }
        });
        
	}
	
	@Override
	public void onActive() {
	    
        //custom the bottom bar.
        mActivity.showTopContent();
        // Each bar is built at most once and cached in its field, but it is handed to the activity
        // again on every activation.
        if(mBottomBar == null) {
            View bottomBar = View.inflate(this.getContext(), R.layout.quickdial_edit_bottom ,null);
            bottomBar.findViewById(R.id.tb_btn_return).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                   mActivity.finish();
                }
            });
            bottomBar.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tb_bg));
            bottomBar.findViewById(R.id.tb_btn_return).setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tb_btn_bg));
            
            mBottomBar = bottomBar;
        }
        mActivity.setBottomContentView(mBottomBar);
        
        if(mTopBar == null) {
            View topBar = View.inflate(this.getContext(), R.layout.top_panel,null);
            // The top bar title is chosen by mode when the bar is first inflated, matching the
            // edit-or-add choice made in the OK handler.
            if ((mAction != null) && (mAction.equals("com.mx.quickdial.EDIT_QUICKDIAL"))) {
                //when action in edit,set the value in top bar
                ((TextView) topBar.findViewById(R.id.title)).setText(R.string.quick_dial_edit_qucik_dial);
            } else {
                ((TextView) topBar.findViewById(R.id.title)).setText(R.string.bp_contextmenu_add_quick_dial);            
            }
            mTopBar = topBar;
        }
        mActivity.setTopContentView(mTopBar);

		
	}

}
