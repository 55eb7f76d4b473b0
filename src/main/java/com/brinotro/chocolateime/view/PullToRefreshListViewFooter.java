/*
 * The footer row for the pull-to-refresh list. It wraps an inflated layout whose content view's
 * bottom margin the list grows as the user pulls up. setState switches between a hint text and a
 * progress bar.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.octopusime.R;

/**
 * 下拉刷新-footer
 * 
 */
public class PullToRefreshListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NO_MORE = 3;

	private Context context;

	private View contentView;
	private View progressBar;
	private TextView hintText;

	private String loadMoreHint;

	public PullToRefreshListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Hides both widgets first, so exactly one shows afterwards. STATE_NORMAL, STATE_NO_MORE and
	 * any unknown value all show loadMoreHint.
	 */
	public void setState(int state) {

		hintText.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		hintText.setVisibility(INVISIBLE);

		if (state == STATE_READY) {
			hintText.setVisibility(VISIBLE);
			hintText.setText(R.string.refresh_release_label);

		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(VISIBLE);

		} else {
			hintText.setVisibility(VISIBLE);
			hintText.setText(loadMoreHint);
		}
	}

	public void setBottomMargin(int height) {
		// Negative values are ignored, so the margin never drops below 0 through this method.
		if (height < 0)
			return;
		// The cast requires contentView to sit directly in a LinearLayout in the inflated layout.
		// Otherwise it throws ClassCastException.
		LayoutParams lp = (LayoutParams) contentView
				.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView
				.getLayoutParams();
		return lp.bottomMargin;
	}

	public void setLoadMoreHint(String hint) {
		loadMoreHint = hint;
	}
	
	public void setFooterTextLargerFont(float delta) {
		// getTextSize is in pixels, so the pixel value plus delta is set as pixels.
		float sizeOfRefreshingHint = hintText.getTextSize() + delta;
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOfRefreshingHint);
	}

	private void init(Context context) {
		this.context = context;
		LinearLayout footerView = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.pull_to_refresh_listview_footer, null);
		addView(footerView);
		
		footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// The default hint, used until setLoadMoreHint replaces it.
		loadMoreHint = context.getResources()
				.getString(R.string.refresh_footer_more);
		contentView = footerView.findViewById(R.id.refresh_footer_content);
		progressBar = footerView.findViewById(R.id.refresh_footer_progressbar);
		hintText = (TextView) footerView
				.findViewById(R.id.refresh_footer_hint_textview);
	}
}
