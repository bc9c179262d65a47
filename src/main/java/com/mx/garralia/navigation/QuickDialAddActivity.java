/*
 * Hosts a three-page ViewPager with a tab strip of three labels, each paired with an underline
 * view. Tapping a label scrolls the pager, and the pager's onPageSelected callback then restyles
 * the strip, so taps and swipes both end up in onPageSelected. The launching intent's action picks
 * the starting page: the edit-quickdial action opens page 2, and any other action opens page 0.
 */
package com.mx.garralia.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.calnovan.Logger;

public class QuickDialAddActivity extends FragmentActivity implements
		OnPageChangeListener, OnClickListener {

	private ViewPager viewPager;
	private TextView tab0Text;
	private TextView tab1Text;
	private TextView tab2Text;
	private View page0Line;
	private View page1Line;
	private View page2Line;

	private AddPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickdial_add_activity);

		viewPager = (ViewPager) findViewById(R.id.add_pager);
		pagerAdapter = new AddPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 is more than the two neighbours any page can have, so once created all
		// three fragments stay alive and none is torn down on a swipe.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);

		tab0Text = (TextView) findViewById(R.id.tab_text_0);
		tab0Text.setOnClickListener(this);
		tab1Text = (TextView) findViewById(R.id.tab_text_1);
		tab1Text.setOnClickListener(this);
		tab2Text = (TextView) findViewById(R.id.tab_text_2);
		tab2Text.setOnClickListener(this);

		page0Line = findViewById(R.id.page0_line);
		page1Line = findViewById(R.id.page1_line);
		page2Line = findViewById(R.id.page2_line);

		// getAction() is dereferenced directly, so the activity must be started with an action
		// set. The same action string is checked by the manual-add fragment to prefill its fields.
		if (getIntent().getAction().equals("com.mx.quickdial.EDIT_QUICKDIAL")) {
			viewPager.setCurrentItem(2);
		} else {
			viewPager.setCurrentItem(0);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

		String msg = "onPageScrollStateChanged state=" + arg0;
		Logger.debug();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		String msg = "onPageScrolled position=" + arg0 + ";positionOffset=" + arg1
				+ ";positionOffsetPixels=" + arg2;
		Logger.debug();
	}

	@Override
	public void onPageSelected(int arg0) {
		// Each branch shows one underline and hides the other two with INVISIBLE, which keeps
		// their layout space so the strip does not shift. It also turns that label white and the
		// others gray. Positions outside 0–2 change nothing.
		if (arg0 == 0) {
			page0Line.setVisibility(View.VISIBLE);
			page1Line.setVisibility(View.INVISIBLE);
			page2Line.setVisibility(View.INVISIBLE);

			tab0Text.setTextColor(Color.WHITE);
			tab1Text.setTextColor(getResources().getColor(R.color.gray_cccccc));
			tab2Text.setTextColor(getResources().getColor(R.color.gray_cccccc));
		} else if (1 == arg0) {
			page1Line.setVisibility(View.VISIBLE);
			page0Line.setVisibility(View.INVISIBLE);
			page2Line.setVisibility(View.INVISIBLE);

			tab1Text.setTextColor(Color.WHITE);
			tab0Text.setTextColor(getResources().getColor(R.color.gray_cccccc));
			tab2Text.setTextColor(getResources().getColor(R.color.gray_cccccc));

		} else if (2 == arg0) {
			page2Line.setVisibility(View.VISIBLE);
			page0Line.setVisibility(View.INVISIBLE);
			page1Line.setVisibility(View.INVISIBLE);

			tab2Text.setTextColor(Color.WHITE);
			tab1Text.setTextColor(getResources().getColor(R.color.gray_cccccc));
			tab0Text.setTextColor(getResources().getColor(R.color.gray_cccccc));
		}

		String msg = "onPageSelected position = " + arg0;
		Logger.debug();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		String msg = "onClick v.id" + vId;
		Logger.debug();

		// Smooth-scrolls to the matching page. The tab styling is applied afterwards by
		// onPageSelected, not here. Clicks on views with any other id are ignored.
		if (R.id.tab_text_0 == vId) {
			viewPager.setCurrentItem(0, true);
		} else if (R.id.tab_text_1 == vId) {
			viewPager.setCurrentItem(1, true);
		} else if (R.id.tab_text_2 == vId) {
			viewPager.setCurrentItem(2, true);
		}

	}

}
