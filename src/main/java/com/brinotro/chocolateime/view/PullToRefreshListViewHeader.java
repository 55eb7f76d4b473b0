/*
 * The pull-down header for the list. Its inner container starts at height 0, and the list grows
 * that height as the user pulls. Bottom gravity keeps the content pinned to the lower edge while
 * it is revealed. setState moves between normal, release-to-refresh and refreshing: it flips the
 * arrow with rotate animations, swaps the arrow for a progress bar, and changes the hint text.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.octopusime.R;

/**
 * 下拉刷新的header，继承自LinearLayout
 * 
 */
public class PullToRefreshListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_RELEASE_TO_REFRESH = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout container;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	/**
	 * Duration in milliseconds of each half-turn of the arrow.
	 */
	private final int ROTATE_DURATION = 180;

	private int state = STATE_NORMAL;

	private String refreshingLabel;
	private String pullLabel;
	private String releaseLabel;

	public PullToRefreshListViewHeader(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_listview_header, null);
		addView(container, lp);
		// Anchors the content to the bottom, so the part nearest the list shows first as the
		// height grows.
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.refresh_header_arrow);
		hintText = (TextView) findViewById(R.id.refresh_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.refresh_header_progressbar);

		// Rotates the arrow about its centre from 0 to -180 degrees. setFillAfter keeps it flipped
		// once the animation ends.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(ROTATE_DURATION);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(ROTATE_DURATION);
		rotateDownAnimation.setFillAfter(true);

		pullLabel = getResources().getString(R.string.refresh_pull_label);
		refreshingLabel = getResources().getString(
				R.string.refresh_refreshing_label);
		releaseLabel = getResources()
				.getString(R.string.refresh_release_label);
	}
	
	/**
	 * New labels appear only on the next state change, or on a repeated STATE_NORMAL call.
	 */
	public void setLabels(String refreshing, String pull, String release) {
		refreshingLabel = refreshing;
		pullLabel = pull;
		releaseLabel = release;
	}

	public void setState(int state) {
		// A repeated state returns early to avoid restarting animations. For STATE_NORMAL the text
		// is refreshed, so updated labels still appear.
		if (state == this.state) {
			if (this.state == STATE_NORMAL)
				hintText.setText(pullLabel);
			return;
		}

		if (state == STATE_REFRESHING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Coming back from release-to-refresh, the arrow turns back down. Coming from
			// refreshing, the old animation is cleared so the arrow shows upright.
			if (this.state == STATE_RELEASE_TO_REFRESH) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_REFRESHING) {
				arrowImage.clearAnimation();
			}
			hintText.setText(pullLabel);
			break;
		case STATE_RELEASE_TO_REFRESH:
			if (this.state != STATE_RELEASE_TO_REFRESH) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText(releaseLabel);
			}
			break;
		case STATE_REFRESHING:
			hintText.setText(refreshingLabel);
			break;
		default:
		}

		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are treated as 0, so a header pushed too far just closes.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container
				.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height from the last layout pass, so a value just set through
		// setVisiableHeight shows up here only after the next layout.
		return container.getHeight();
	}
}
