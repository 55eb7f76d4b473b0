/*
 * Lists text entries for a cloud input choice and marks one row, chosen through
 * setHighlightPosition, with a visible indicator image. Each bound row is styled by its host:
 * inside an Activity it uses the dialog message color and an unfiltered indicator; otherwise it
 * takes the keyboard theme text color and UiUtils color filters.
 */
package com.brinotro.chocolateime.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

public class CloudInputAdapter extends BaseAdapter {
	
	static class CloudItemHolder {
		TextView label;
		ImageView indicator;
	}
	
	private List<String> status;
	private Context context;
	private Resources resources;
	/**
	 * Defaults to 0, so the first row shows the indicator until another position is set.
	 */
	private int highlightPosition;
	private boolean hostIsActivity = false;
	
	/**
	 * Uses the app-wide context, so rows get the keyboard styling unless that context is an
	 * Activity.
	 */
	public CloudInputAdapter(List<String> status) {
		this(ChocolateIME.appContext, status);
	}
	
	public CloudInputAdapter(Context context, List<String> status) {
		this.context = context;
		this.status = status;
		this.resources = context.getResources();
		this.hostIsActivity = (this.context instanceof Activity);
	}

	@Override
	public int getCount() {		
		return status.size();
	}

	@Override
	public Object getItem(int position) {
		return status.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setHighlightPosition(int position) {
		this.highlightPosition = position;
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CloudItemHolder holder;
		if (convertView == null) {
			// Inflates from ChocolateIME's shared inflater, not from the context given to the
			// constructor.
			convertView = ChocolateIME.layoutInflater.inflate(R.layout.cloud_input_item, null);
			holder = new CloudItemHolder();
			holder.label = (TextView) convertView.findViewById(R.id.cloud_input_status_id);
			holder.indicator = (ImageView) convertView.findViewById(R.id.focus_image_indicator);
			convertView.setTag(holder);
		} else {
			holder = (CloudItemHolder) convertView.getTag();
		}
		
		// Both branches set visibility because a recycled row may previously have been the
		// highlighted one.
		if(position == this.highlightPosition){
			if (context instanceof Activity) {			  				
				holder.indicator.getDrawable().clearColorFilter();
			} else {
		    	UiUtils.applyColorFilterToDrawable(holder.indicator.getDrawable());
			}
			holder.indicator.setVisibility(View.VISIBLE);
		}else{
			holder.indicator.setVisibility(View.GONE);
		}

		holder.label.setText(status.get(position));
		
		// The color is chosen on each bind, and the label paint gets a color filter only when the
		// host is not an Activity.
		int color = 0;
		if (!hostIsActivity) {
			color = KeyboardTheme.textColor;
			UiUtils.applyColorFilter(holder.label.getPaint());
		} else {			
			color = resources.getColor(R.color.dialog_message);
		}
		holder.label.setTextColor(color);
		return convertView;
	}
}
