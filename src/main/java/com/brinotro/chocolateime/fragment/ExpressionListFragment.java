/*
 * Lists downloadable animated-expression (GIF) packs and tracks their download state per row.
 * onCreateView binds the list and asks the host activity for a login-state task;
 * fetchExpressionList starts the GifList request, whose callback receives the results. A broadcast
 * receiver registered in onActivityCreated handles download events. progressMap keeps a percentage
 * per zip URL, and viewUrlMap links each recycled row holder to the URL it currently shows, so
 * updateButtonState can restyle only that row. Depending on its state, each row shows Download,
 * Cancel with a progress bar, Update, or Downloaded.
 */
package com.brinotro.chocolateime.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ProtocolThread;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.net.request.GifList.GifItem;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.chocolateime.view.RoundedCornersImage;
import com.brinotro.octopusime.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * fetchExpressionList sends "true" to GifList for TYPE_ALTERNATE and "false" for any other
	 * value.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ALTERNATE = 1;
	/**
	 * Returned by getDownloadProgress when no progress has been recorded for a URL.
	 */
	private static final int NOT_DOWNLOADED = -1;
	private static final String EXTRA_KEY_TYPE = "theme.expression.key-type";
	private static final int STATE_NONE = 0;
	private static final int STATE_DONE = 1;
	private int expressionType;
	TextView loadResultText;
	ProgressBar loadingBar;
	ListView listView;
	/**
	 * Passed to the adapter when the views are bound; after that the adapter keeps its own
	 * reference, which setItems replaces.
	 */
	List<GifItem> expressions;
	ExpressionAdapter adapter;

	private BroadcastReceiver receiver;
	/**
	 * Download percentage keyed by zip URL; every read and write synchronizes on the map itself.
	 */
	private Map<String, Integer> progressMap = new HashMap<String, Integer>();
	/**
	 * Maps each row holder to the URL it was last bound to. ListView reuses holders, so getView
	 * overwrites the entry, and findViewHolder searches the map in reverse, by value.
	 */
	private Map<ExpressionViewHolder, String> viewUrlMap = new HashMap<ExpressionViewHolder, String>();

	Handler handler = new ExpressionListHandler(this);

	/**
	 * The type goes into the arguments Bundle, which the framework restores when the fragment is
	 * recreated, so onCreate can read it back.
	 */
	public static ExpressionListFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_KEY_TYPE, type);
		ExpressionListFragment fragment = new ExpressionListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments, expressionType keeps its default of 0, which is TYPE_DEFAULT.
			expressionType = args.getInt(EXTRA_KEY_TYPE, TYPE_DEFAULT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.expression_list, container, false);
		bindViews(view);
		// Runs each time the view is created, so returning to the fragment loads the list again.
		loadExpressions();// 加载表情数据
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.DOWNLOAD_GIF_INFO");
		filter.addAction("android.intent.action.SYNCH_GIF_INFO");
		// Registered here once and unregistered in onDestroy. Both actions go to the same receiver.
		if (receiver == null) {
			receiver = new GifDownloadReceiver(this);
			GifManager.broadcastManager.registerReceiver(receiver, filter);
		}
	}

	private void bindViews(View view) {
		loadResultText = (TextView) view.findViewById(R.id.expression_load_result);
		loadResultText.setOnClickListener(this);
		loadingBar = (ProgressBar) view.findViewById(R.id.expression_loading);
		listView = (ListView) view.findViewById(R.id.expression_list_id);
		listView.setOnItemClickListener(new ExpressionItemClickListener(this));
		// expressions may still be null here; getCount treats a null list as 0 rows.
		adapter = new ExpressionAdapter(expressions);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载动态表情列表
	 */
	private void loadExpressions() {
		final BaseActivity activity = getBaseActivity();
		// When requestLoginState returns null, nothing is shown or run and the views keep their
		// current state; runTask also drops the thread if the fragment is detached.
		final ProtocolThread thread = activity
				.requestLoginState(new ExpressionActivityCallback(this));
		if (thread != null) {
			// do reset
			loadResultText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			runTask(thread);
		}
	}

	/**
	 * Shows the spinner and hides the other views, then starts the request. For example,
	 * TYPE_ALTERNATE produces GifList("true").
	 */
	final void fetchExpressionList() {
		loadResultText.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		GifList thread = new GifList(
				String.valueOf(expressionType == TYPE_ALTERNATE));
		ProtocolRunner.start(thread, new GifLoadCallback(this, thread));
	}

	/**
	 * With no items, only the result text is shown, and tapping it retries through onClick;
	 * otherwise the list is shown and redrawn.
	 */
	final void updateEmptyState() {
		if (adapter.getCount() == 0) {
			loadResultText.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			loadResultText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			refreshList();
		}
	}

	@Override
	public void onResume() {
		// Redraws the rows so they reflect download progress that changed while the fragment was
		// paused.
		refreshList();
		super.onResume();
	}

	private void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Also cancels every download in the shared DownloadManager and clears
		// GifManager.currentGif.
		GifManager.broadcastManager.unregisterReceiver(receiver);
		DownloadManager.getInstance().cancelAll();
		GifManager.currentGif = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.expression_load_result:// 重新加载表情列表
				loadExpressions();
				break;
			default:
				break;
		}
	}
/**
 * Caches the child views of one row. It has no equals or hashCode, so viewUrlMap compares holders
 * by identity.
 */
private static class ExpressionViewHolder {
	TextView nameText;
	TextView sizeText;
	TextView countText;
	RoundedCornersImage thumbnail;
	ProgressBar progressBar;
	Button actionButton;
	RelativeLayout itemLayout;
}
	class ExpressionAdapter extends BaseAdapter {
		final ExpressionListFragment fragment = ExpressionListFragment.this;
		List<GifItem> items;
		Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

		public ExpressionAdapter(List<GifItem> gifItems) {
			items = gifItems;
		}

		public void setItems(List<GifItem> gifItems) {
			items = gifItems;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Matches by substring: a URL that contains the item's raw zip URL, for example one with a
		 * scheme in front, returns that item's index. Returns -1 when nothing matches or items is
		 * null.
		 */
		public int findPosition(String url) {
			if (items != null) {
				for (int i = 0; i < items.size(); ++i) {
					if (url.contains(items.get(i).getZipUrl()))
						return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpressionViewHolder viewHolder;
			String imageUrl;
			String zipUrl;
			String title;
			long size;
			long downloadCount;
			long version;
			int gifDownloadProgress;
			// A recycled row reuses the holder stored in its tag; only a new row inflates the
			// layout and looks up its views.
			if (convertView == null) {
				viewHolder = new ExpressionViewHolder();
				convertView = ChocolateIME.layoutInflater.inflate(R.layout.expression_item, null);
				viewHolder.thumbnail = (RoundedCornersImage) convertView
						.findViewById(R.id.expression_thumb);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.expression_name);
				viewHolder.sizeText = (TextView) convertView.findViewById(R.id.expression_size);
				viewHolder.countText = (TextView) convertView
						.findViewById(R.id.expression_download_count);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.expression_progress);
				viewHolder.actionButton = (Button) convertView.findViewById(R.id.expression_bt);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.gif_download_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ExpressionViewHolder) convertView.getTag();
			}
			imageUrl = UiUtils.prependBaseUrl(items.get(position).getImageUrl(), "http://");
			zipUrl = UiUtils.prependBaseUrl(items.get(position).getZipUrl(), "http://");
			title = items.get(position).getTitle();
			size = items.get(position).getSize();
			downloadCount = items.get(position).getCount();
			version = items.get(position).getVersion();

			// Rebinding a recycled holder overwrites its old URL, so later progress updates for
			// the old URL no longer restyle this row.
			bindViewUrl(viewHolder, zipUrl);
			ThemeImageLoader.getInstance(ChocolateIME.appContext).display(viewHolder.thumbnail, imageUrl, R.drawable.gif_default_for_candidate);
			viewHolder.itemLayout.setOnClickListener(new GifDownloadClickListener(this, position, zipUrl));

			// Is -1 (NOT_DOWNLOADED) when no progress has been recorded for this URL.
			gifDownloadProgress = getDownloadProgress(zipUrl);
			bindItem(viewHolder, title, zipUrl, size, downloadCount, version, gifDownloadProgress);
			return convertView;
		}

		/**
		 * Sets the text, then picks one of four states: Update, Downloaded, queued with Cancel, or
		 * Download. Clickability is reset to true first, so only the Downloaded case leaves the
		 * row disabled.
		 */
		private synchronized void bindItem(ExpressionViewHolder viewHolder, String title, String zipUrl, long size, long downloadCount, long version, int gifDownloadProgress) {
			viewHolder.nameText.setText(title);
			viewHolder.sizeText.setText(GifManager.formatSize(size));
			viewHolder.countText.setText(ChocolateIME.appContext.getString(R.string.download) + " " + String.valueOf(downloadCount));
			viewHolder.itemLayout.setClickable(true);
			// Installed: an update is offered when the item's version is greater than the version
			// stored for this title. Otherwise the row is marked downloaded and stops taking clicks.
			if(GifManager.getInstance().containsGif(title)){
				if(version > GifManager.getInstance().getGifSize(title)) {
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.actionButton.setText(R.string.update);
					viewHolder.actionButton.setBackgroundResource(R.drawable.undownlaod);
					viewHolder.actionButton.setTextColor(0xFF67D5E8);
				} else {
					viewHolder.itemLayout.setClickable(false);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.actionButton.setText(R.string.downloaded);
					viewHolder.actionButton.setTextColor(0xFFACACAC);
					viewHolder.actionButton.setBackgroundResource(R.drawable.downloaded);
				}
			}else {
				// A queued download shows the bar at its stored percentage; if nothing is stored
				// yet, the value is -1, which ProgressBar clamps to an empty bar.
				if(DownloadManager.getInstance().isQueued(zipUrl)) {
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setProgress(gifDownloadProgress);
					viewHolder.actionButton.setTextColor(0xFF00AFCD);
					viewHolder.actionButton.setBackgroundResource(R.drawable.undownlaod);
					viewHolder.actionButton.setText(R.string.cancel);
				}else {
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.actionButton.setText(R.string.download);
					viewHolder.actionButton.setTextColor(0xFF67D5E8);
					viewHolder.actionButton.setBackgroundResource(R.drawable.undownlaod);
				}
			}
		}
	}

	/**
	 * Restyles only the row currently bound to url, and does nothing when no row is bound to it,
	 * for example after it has scrolled away. A value of -1 gives Download and 100 gives
	 * Downloaded with the row disabled; any other value, such as 45, shows the bar at 45 with
	 * Cancel.
	 */
	synchronized void updateButtonState(String url) {
		ExpressionViewHolder viewHolder = findViewHolder(url);

		if (viewHolder != null) {
			int downloadProgress = getDownloadProgress(url);
			if (downloadProgress == NOT_DOWNLOADED) {
				viewHolder.itemLayout.setClickable(true);
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.actionButton.setText(R.string.download);
				viewHolder.actionButton.setBackgroundResource(R.drawable.undownlaod);
				viewHolder.actionButton.setTextColor(0xFF67D5E8);
			} else if (downloadProgress == 100) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.actionButton.setText(R.string.downloaded);
				viewHolder.actionButton.setBackgroundResource(R.drawable.downloaded);
				viewHolder.actionButton.setTextColor(0xFFACACAC);
				viewHolder.itemLayout.setClickable(false);
			} else {
				viewHolder.itemLayout.setClickable(true);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setProgress(getDownloadProgress(url));
				viewHolder.actionButton.setVisibility(View.VISIBLE);
				viewHolder.actionButton.setBackgroundResource(R.drawable.undownlaod);
				viewHolder.actionButton.setText(R.string.cancel);
				viewHolder.actionButton.setTextColor(0xFF00AFCD);
			}
		}
	}

	final void setDownloadProgress(String url, int progress) {
		synchronized (progressMap) {
			progressMap.put(url, progress);
		}
	}

	private int getDownloadProgress(String url) {
		synchronized (progressMap) {
			int i = NOT_DOWNLOADED;
			try {
				// An absent key makes get return null, and unboxing it throws; the catch keeps the
				// result at NOT_DOWNLOADED.
				i = progressMap.get(url);
			} catch (Exception e) {
			}
			return i;
		}
	}

	private void bindViewUrl(ExpressionViewHolder holder, String url) {
		synchronized (viewUrlMap) {
			viewUrlMap.put(holder, url);
		}
	}

	/**
	 * Scans the map linearly and returns the first holder whose URL equals url. It returns null
	 * when none match or when an exception occurs, such as a null stored URL.
	 */
	private ExpressionViewHolder findViewHolder(String url) {
		synchronized (viewUrlMap) {
			try {
				for (ExpressionViewHolder key : viewUrlMap.keySet()) {
					String u = viewUrlMap.get(key);
					if (u.equals(url)) {
						return key;
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
	}
}
