/*
 * Lists the lotteries the current account has joined. onResume calls loadData on every visit. When
 * Account.getInstance() returns an account, loadData starts a LotteryRecordRequest, shows the
 * loading view and hides the empty view, and the result goes to MyLotteryListCallback, which holds
 * this activity. LotteryAdapter draws each lottery as a row whose text and image state depend on
 * whether the lottery is over and whether any of its numbers is lucky.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.account.LotteryNumber;
import com.brinotro.chocolateime.net.request.LotteryRecordRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class LairMyLotteryActivity extends BaseActivity {
    LotteryAdapter adapter;
    ListView listView;
    View loadingView;
    private Resources resources;
    TextView emptyView;
    TextView noDataView;
    /**
     * Starts empty here. The adapter keeps its own list reference, which is replaced through
     * setItems.
     */
    List<Lottery> lotteries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_my_join_layout);
        setupActionBar();
        resources = this.getResources();
        this.listView = (ListView) this.findViewById(R.id.my_lottery_result);
        emptyView = (TextView) this.findViewById(R.id.points_empty_view);
        loadingView = this.findViewById(R.id.points_loading_view);
        noDataView = (TextView) this.findViewById(R.id.points_no_data);
        lotteries = new ArrayList<Lottery>();
        adapter = new LotteryAdapter(this);
        listView.setAdapter(adapter);
        emptyView.setOnClickListener(new MyLotteryClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        // Set on every resume, replacing the previous listener with a new one bound to this
        // activity.
        listView.setOnItemClickListener(new MyLotteryItemClickListener(this));
    }

    final void loadData() {
        Account account = Account.getInstance();
        // With no account, nothing is requested and the loading and empty views keep their current
        // visibility.
        if (account != null) {
            LotteryRecordRequest request = LotteryRecordRequest.createUnchecked();
            // The running task is handed to addPendingTask along with its start.
            addPendingTask(ProtocolRunner.start(request, new MyLotteryListCallback(this, request)));
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    class LotteryAdapter extends BaseAdapter {

        /**
         * Starts empty, so getCount is 0 until setItems stores a list. setItems keeps the given
         * reference as is.
         */
        private List<Lottery> items = new ArrayList<Lottery>();
        private LayoutInflater inflater;
        private ThemeImageLoader imageLoader = ThemeImageLoader.getInstance(ChocolateIME.appContext);

        public LotteryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<Lottery> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getLottery(position);
        }

        public Lottery getLottery(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored in the view's tag, so the views are looked
         * up only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Lottery lottery = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lair_lottery_product_item, parent, false);
                holder = new ViewHolder();
                holder.symbolImage = (ImageView) convertView.findViewById(R.id.iv_lottery_symbol);
                holder.periodText = (TextView) convertView.findViewById(R.id.lottery_period);
                holder.productNameText = (TextView) convertView.findViewById(R.id.product_name);
                holder.endTimeText = (TextView) convertView.findViewById(R.id.lottery_end_time);
                holder.dividerLine = convertView.findViewById(R.id.divider_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // True when any of the lottery's numbers is lucky. The loop checks every number.
            boolean hasWon = false;
            ArrayList<LotteryNumber> numbers = lottery.getLotteryNumbers();
            for (int i = 0; i < numbers.size(); i++) {
                LotteryNumber number = numbers.get(i);
                if (number.isLucky()) {
                    hasWon = true;
                }
            }

            // Shows only the first number, so each lottery reaching here needs at least one
            // number.
            holder.productNameText.setText(getString(R.string.lair_lottery_number) + ":" + numbers.get(0).getNumber());
            holder.periodText.setText(lottery.getTitle());

            // Three cases. Over and won shows the win text with normal views. Over and lost shows
            // the lose text, disabled views and the image loaded with the flag false. Not over
            // shows the pending text with normal views.
            if (lottery.isOver()) {
                if (hasWon) {
                    holder.endTimeText.setText(resources.getString(R.string.lair_lottery_lucky_win));
                    imageLoader.display(holder.symbolImage, lottery.getThumbImageUrl(), R.drawable.lair_lottery_default_image);
                    holder.periodText.setEnabled(true);
                    holder.productNameText.setEnabled(true);
                    holder.endTimeText.setEnabled(true);
                } else {
                    holder.endTimeText.setText(resources.getString(R.string.lair_lottery_unlucky_win));
                    imageLoader.display(holder.symbolImage, lottery.getThumbImageUrl(), R.drawable.lair_lottery_default_image, false);
                    holder.periodText.setEnabled(false);
                    holder.productNameText.setEnabled(false);
                    holder.endTimeText.setEnabled(false);
                }
            } else {
                holder.endTimeText.setText(resources.getString(R.string.lair_lottery_has_not_yet));
                imageLoader.display(holder.symbolImage, lottery.getThumbImageUrl(), R.drawable.lair_lottery_default_image);
                holder.periodText.setEnabled(true);
                holder.productNameText.setEnabled(true);
                holder.endTimeText.setEnabled(true);
            }

            // Hides the divider on the last row only. With 5 items, position 4 gets INVISIBLE,
            // which keeps its space.
            holder.dividerLine.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            ImageView symbolImage;
            TextView productNameText;
            TextView periodText;
            TextView endTimeText;
            View dividerLine;
        }
    }
}
