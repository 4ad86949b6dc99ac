/*
 * Lays out a list screen: a lazily built vertical LinearLayout whose themed ListView fills the
 * space, with the banner ad placed below it when ads are enabled. Subclasses pass getContentView
 * to setContentView and fill getListView.
 */
package com.galviza.android;

import android.widget.LinearLayout;
import android.widget.ListView;

public class BaseListActivity extends BaseActivity {

	private LinearLayout mContentView;
	private ListView mListView;

	protected LinearLayout getContentView() {
		if (mContentView == null) {
			mContentView = new LinearLayout(this);
			mContentView.setOrientation(LinearLayout.VERTICAL);

			// A height of 0 with weight 1 lets the list take all the height the wrap_content ad
			// leaves free.
			final LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
			getListView().setLayoutParams(listLayoutParams);
			mContentView.addView(getListView());

			if (isAdEnabled()) {
				final LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				getAdView().setLayoutParams(adLayoutParams);
				mContentView.addView(getAdView());
			}
		}
		return mContentView;
	}

	protected ListView getListView() {
		if (mListView == null) {
			mListView = new ListView(this);
			Theme.setListViewBackground(mListView);
		}
		return mListView;
	}
}
