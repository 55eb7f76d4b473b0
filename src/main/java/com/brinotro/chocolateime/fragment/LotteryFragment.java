/*
 * Shows lottery events in a list, loading them with a LuckDrawRequest whose result is handled by
 * LotteryLoadCallback. Loading runs only when the fragment is both resumed and visible, checked by
 * whichever of onResume or onVisible comes second. Both paths also ask the hosting
 * PointsLotteryTabActivity to refresh. Each row is drawn as running or ended by comparing its end
 * time with the local clock plus the stored lottery_time_diff offset.
 */
package com.brinotro.chocolateime.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.activity.PointsLotteryTabActivity;
import com.brinotro.chocolateime.net.request.LuckDrawRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.DateFormatter;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.octopusime.R;

import java.util.ArrayList;

public class LotteryFragment extends BaseFragment {

	public static LotteryFragment newInstance() {
		return new LotteryFragment();
	}
	
	private ListView lotteryList;
	private Button myLotteryButton;
	
	/**
	 * The adapter reads this list directly, so it shows whatever the list holds at the time it
	 * redraws.
	 */
	ArrayList<Lottery> lotteries = new ArrayList<Lottery>();
	/**
	 * Added to System.currentTimeMillis() before end times are compared; it is 0 when the setting
	 * is absent.
	 */
	long timeDiff;
	LotteryAdapter adapter;
	
	/**
	 * Null when the fragment is attached to any other activity, which is why every use checks it
	 * first.
	 */
	PointsLotteryTabActivity pointsActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.lair_lottery_fragment_layout, container, false);
		lotteryList = (ListView) ret.findViewById(R.id.lottery_lists);
		myLotteryButton = (Button) ret.findViewById(R.id.btn_my_lottery);
		myLotteryButton.setOnClickListener(new LotteryOpenClickListener(this));
		timeDiff = AppSettings.getLong("lottery_time_diff", 0L);
		return ret;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PointsLotteryTabActivity) {
			pointsActivity = (PointsLotteryTabActivity) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This path loads only if the fragment is already visible, and it asks the activity to
		// refresh every time.
		if(visible){
			loadLotteries();
			if ( pointsActivity != null ) {
				pointsActivity.refresh();
			}
		}
	}
	
	@Override
	public void onVisible() {
		super.onVisible();
		if(isResumed()){
			loadLotteries();
			if ( pointsActivity != null ) {
				// Unlike onResume, this path skips the activity refresh once the activity reports
				// it has already refreshed.
				if(!pointsActivity.isRefreshed()){
					pointsActivity.refresh();
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// lotteryList was already set in onCreateView, so the adapter can be attached here with
		// the base activity as its context.
		adapter = new LotteryAdapter(getBaseActivity());
		lotteryList.setAdapter(adapter);
		lotteryList.setOnItemClickListener(new LotteryItemClickListener(this));
	}
	
	private void loadLotteries() {
		// Without an account no request is made and the list keeps its current contents.
		if (Account.getInstance() != null) {
			LuckDrawRequest request = new LuckDrawRequest();
			ProtocolRunner.ProtocolThread thread = ProtocolRunner.start(request, new LotteryLoadCallback(this, request));
			runTask(thread);
		}
	}
	
	private class LotteryItemHolder {
		ImageView symbolImage;
		TextView periodText;
		TextView productNameText;
		TextView endTimeText;
		View dividerLine;
	}
	
	class LotteryAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		private ThemeImageLoader imageLoader;
		
		public Object getItem(int position) {
			return getLottery(position);
		}
		
		public LotteryAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.imageLoader = ThemeImageLoader.getInstance(ChocolateIME.appContext);
			
		}
		
		public int getCount() {
			return lotteries.size();
		}

		public Lottery getLottery(int position) {
			return lotteries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LotteryItemHolder item;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lair_lottery_product_item, parent, false);
				item = new LotteryItemHolder();
				item.symbolImage = (ImageView) convertView.findViewById(R.id.iv_lottery_symbol);
				item.periodText = (TextView) convertView.findViewById(R.id.lottery_period);
				item.productNameText = (TextView) convertView.findViewById(R.id.product_name);
				item.endTimeText = (TextView) convertView.findViewById(R.id.lottery_end_time);
				item.dividerLine = convertView.findViewById(R.id.divider_line);
				convertView.setTag(item);
			} else {
				item = (LotteryItemHolder) convertView.getTag();
			}
			
			final Lottery lottery = getLottery(position);
			
			item.periodText.setText(lottery.getTitle());
			item.productNameText.setText(lottery.getPrize());
			
			// A row counts as running when its end time is at or after the adjusted now and it is
			// not flagged over. With an end time 5000 ms ahead of the local clock and timeDiff
			// 6000, for example, the adjusted now is already past it and the row shows as ended.
			if(lottery.getEndTime() >= (System.currentTimeMillis() + timeDiff) && !lottery.isOver()){
				item.endTimeText.setText(getString(R.string.lair_lottery_end_time, DateFormatter.formatLongDate(lottery.getEndTime())));
				// Enabled flags are set in both branches because a recycled row keeps the state of
				// the item it showed before.
				item.periodText.setEnabled(true);
				item.productNameText.setEnabled(true);
				imageLoader.display(item.symbolImage, lottery.getExtImageUrl1(), R.drawable.lair_lottery_default_image, true);
				item.symbolImage.setEnabled(true);
			}else{
				item.endTimeText.setText(getString(R.string.lair_lottery_end_event));
				item.periodText.setEnabled(false);
				item.productNameText.setEnabled(false);
				imageLoader.display(item.symbolImage, lottery.getExtImageUrl1(), R.drawable.lair_lottery_default_image, false);
				item.symbolImage.setEnabled(false);
			}
			
			// The divider is hidden only on the last row and reset to visible on the others, since
			// rows are recycled.
			if ( position == getCount() - 1) {
				item.dividerLine.setVisibility(View.INVISIBLE);
			} else {
				item.dividerLine.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
	
}
