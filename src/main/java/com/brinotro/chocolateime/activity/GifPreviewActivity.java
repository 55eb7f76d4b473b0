/*
 * Shows the preview screen for the GIF pack held in GifManager.currentGif, and lets the user
 * download, cancel or update it. onCreate copies the item's fields into this activity, builds the
 * views from them, and registers a receiver with GifManager.broadcastManager; onDestroy
 * unregisters it. The download button's look is recomputed by updateDownloadState from
 * GifManager's installed set and DownloadManager's queue. Each tag in the pack becomes a grid cell
 * whose preview file is fetched into the GIF preview path on demand, and a long press can open a
 * popup above the cell with the animated image.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.net.request.GifList.GifItem;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.chocolateime.view.CustomGridview;
import com.brinotro.chocolateime.view.RoundedCornersImage;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GifPreviewActivity extends BaseActivity implements View.OnClickListener {

	private RoundedCornersImage thumbView;
	private TextView nameView;
	private TextView sizeView;
	private TextView downloadCountView;
	private RelativeLayout downloadParent;
	private ProgressBar progressBar;
	private Button downloadButton;
	private CustomGridview previewGridView;

	/**
	 * Registered in registerDownloadReceiver and unregistered in onDestroy with the same broadcast
	 * manager, so each created activity adds exactly one registration.
	 */
	private BroadcastReceiver downloadReceiver;

	private static final int DEFAULT_VALUE = 0;

	private String thumbUrl;
	private String gifName;

	private long downloadCount;
	private long fileSize;
	private long latestVersion;

	String gifUrl;

	PopupWindow detailPopup;

	private GifImageView detailImageView;

	private ScrollView scrollView;
	GifAdapter adapter;

	Handler handler = new GifPreviewHandler(this);

	private static class ViewHolder {
		RoundedCornersImage thumb;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gif_preview);

		// initData must run first because the title, initViews and the adapter set there all read
		// the fields it fills from GifManager.currentGif.
		initData();
		setupActionBarWithTitle(false, gifName);
		initViews();
		registerDownloadReceiver();
	}

	@Override
	public void onDestroy() {
		// Drops drawables GifManager cached for the popup, then closes the popup so it does not
		// outlive the activity window.
		GifManager.getInstance().clearDrawableCache();
		if (detailPopup != null) {
			detailPopup.dismiss();
		}
		GifManager.broadcastManager.unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	private void initData() {
		GifItem gif = GifManager.currentGif;
		thumbUrl = UiUtils.prependBaseUrl(gif.getImageUrl(), "http://");
		gifName = gif.getName();
		downloadCount = gif.getCount();
		fileSize = gif.getSize();
		latestVersion = gif.getVersion();
		gifUrl = UiUtils.prependBaseUrl(gif.getZipUrl(), "http://");
		adapter = new GifAdapter(gif.getTags());
	}

	private void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.DOWNLOAD_GIF_INFO");
		downloadReceiver = new GifDownloadReceiver(this);
		GifManager.broadcastManager.registerReceiver(downloadReceiver,
				intentFilter);
	}

	private void initViews() {
		scrollView = (ScrollView)findViewById(R.id.gif_pre_scroll);

		thumbView = (RoundedCornersImage) findViewById(R.id.gif_preview_thumb);
		ThemeImageLoader.getInstance(ChocolateIME.appContext).display(thumbView, thumbUrl, R.drawable.gif_default_for_candidate);

		nameView = (TextView) findViewById(R.id.gif_preview_name);
		nameView.setText(gifName);

		sizeView = (TextView) findViewById(R.id.gif_preview_size);
		sizeView.setText(GifManager.formatSize(fileSize));

		downloadCountView = (TextView) findViewById(R.id.gif_preview_download_count);
		downloadCountView.setText(ChocolateIME.appContext.getString(R.string.download)
				+ " " + String.valueOf(downloadCount));

		downloadParent = (RelativeLayout) findViewById(R.id.gif_preview_download_parent);
		downloadParent.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.gif_preview_progress);
		downloadButton = (Button) findViewById(R.id.gif_preview_bt);
		// -1 is passed as the progress; it only reaches the progress bar when the pack is already
		// queued.
		updateDownloadState(-1);

		previewGridView = (CustomGridview) findViewById(R.id.gif_preview_gridview);
		previewGridView.setAdapter(adapter);

		// Resets the scroll position to the top once the grid has its adapter.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Picks one of three states. If the name is installed, it shows Update and stays clickable
	 * when latestVersion is greater than getGifSize(gifName); otherwise it shows Downloaded and
	 * turns clicks off. If not installed but gifUrl is queued, it shows the progress bar and
	 * Cancel. Otherwise it shows Download.
	 */
	void updateDownloadState(int progress) {
		// Clickable is set true up front, so only the Downloaded branch leaves it disabled.
		downloadParent.setClickable(true);

		if (GifManager.getInstance().containsGif(gifName)) {
			if (latestVersion > GifManager.getInstance().getGifSize(gifName)) {
				progressBar.setVisibility(View.GONE);
				downloadButton.setText(R.string.update);
				downloadButton.setBackgroundResource(R.drawable.undownlaod);
				downloadButton.setTextColor(0xff67d5e8);
			} else {
				downloadParent.setClickable(false);
				progressBar.setVisibility(View.GONE);
				downloadButton.setText(R.string.downloaded);
				downloadButton.setTextColor(0xffacacac);
				downloadButton.setBackgroundResource(R.drawable.downloaded);
			}
		} else if (DownloadManager.getInstance().isQueued(gifUrl)) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
			downloadButton.setTextColor(0xff00afcd);
			downloadButton.setBackgroundResource(R.drawable.undownlaod);
			downloadButton.setText(R.string.cancel);
		} else {
			progressBar.setVisibility(View.GONE);
			downloadButton.setText(R.string.download);
			downloadButton.setTextColor(0xff67d5e8);
			downloadButton.setBackgroundResource(R.drawable.undownlaod);
		}
	}

	/**
	 * Returns the second "_"-separated part, e.g. "a_b_c" gives "b". A name with no underscore
	 * makes index 1 out of bounds and throws.
	 */
	private String parseGifId(String name) {
		String[] arry = name.split("_");
		return arry[1];
	}

	/**
	 * Does nothing when picPath is missing. The popup and its image view are built once and
	 * reused, sized to a square of gif_detail_width.
	 */
	void showGifDetail(View anchor, String picPath) {
		File picFile = new File(picPath);
		if (picFile.exists()) {
			if (detailPopup == null) {
				View detailView = LayoutInflater.from(this).inflate(
						R.layout.gif_detail, null);
				detailImageView = (GifImageView) detailView
						.findViewById(R.id.gif_detail_id);
				detailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				detailPopup = new PopupWindow(detailView);
				detailPopup.setWindowLayoutMode(0, 0);
				detailPopup.setWidth(ChocolateIME.appContext.getResources()
						.getDimensionPixelSize(R.dimen.gif_detail_width));
				detailPopup.setHeight(ChocolateIME.appContext.getResources()
						.getDimensionPixelSize(R.dimen.gif_detail_width));
			}

			// Dismissing before reshowing lets the same popup move to a new anchor.
			detailPopup.dismiss();
			Drawable drawable = GifManager.getInstance().loadDrawable(picPath);
			if (drawable != null) {
				detailImageView.setImageDrawable(drawable);
			}

			int detailWidth = ChocolateIME.appContext.getResources()
					.getDimensionPixelSize(R.dimen.gif_detail_width);
			// Centres the popup over the anchor. With left 100, right 300 and width 240 the result
			// is (200 - 240) / 2 + 100 = 80. It is then clamped to between 0 and screenWidth -
			// width.
			int px = (anchor.getRight() - anchor.getLeft() - detailWidth) / 2
					+ anchor.getLeft();
			if (px < 0) {
				px = 0;
			}

			if (px + detailWidth > ChocolateIME.screenWidth) {
				px = ChocolateIME.screenWidth - detailWidth;
			}

			int py = 0;
			// A negative offset of one popup width, added to the anchor's window y, puts the popup
			// just above the cell.
			py -= detailWidth;

			int[] l = new int[2];
			anchor.getLocationInWindow(l);

			detailPopup.showAtLocation(anchor, 0, px, py + l[1]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gif_preview_download_parent:
			GifPreviewDownloadCallback callback = new GifPreviewDownloadCallback(
					this);
			// The same button toggles: a queued URL is cancelled, anything else is enqueued into
			// public storage under GifManager.getFileName(gifUrl).
			if (DownloadManager.getInstance().isQueued(gifUrl)) {
				DownloadManager.getInstance().cancelDownload(gifUrl, callback);
			} else {
				DownloadManager.getInstance().enqueueDownload(gifUrl,
						StoragePaths.getPublicStoragePath(),
						GifManager.getFileName(gifUrl), "", "",
						0L, false, false, false,
						callback);
			}
			break;
		default:
			break;
		}
	}

	class GifAdapter extends BaseAdapter {
		/**
		 * Keeps a handle on the outer activity for the listeners and callbacks built in getView.
		 */
		final GifPreviewActivity activity = GifPreviewActivity.this;
		private List<String> items;

		public GifAdapter(List<String> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			// A null tag list shows an empty grid instead of failing.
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

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// The ViewHolder stored as the view's tag avoids repeated findViewById on recycled
			// cells.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = ChocolateIME.layoutInflater.inflate(R.layout.gif_pre_item,
						parent, false);
				holder = new ViewHolder();
				convertView.setSoundEffectsEnabled(false);
				holder.thumb = (RoundedCornersImage) convertView
						.findViewById(R.id.gif_pre_item_id);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on every call because a recycled view may now show a
			// different tag.
			final String filepath = parseGifId(items.get(pos));
			convertView
					.setOnLongClickListener(new GifPreviewLongClickListener(this, filepath));
			convertView.setOnTouchListener(new GifPreviewTouchListener(this));
			final File gifFile = new File(StoragePaths.getGifPrePath()
					+ filepath);
			// A preview file already on disk is shown right away. Otherwise a download into the
			// preview path is started unless that URL is already active, so scrolling does not
			// start duplicate downloads.
			if (gifFile.exists()) {
				convertView.setEnabled(true);
				holder.thumb.setImageURI(Uri.parse(StoragePaths.getGifPrePath()
						+ filepath));
			} else {
				String downloadUrl = "http://cdn.example/gifs/"
						+ filepath;
				if (!DownloadManager.getInstance().isActive(downloadUrl)) {
					DownloadManager.getInstance().download(downloadUrl,
							StoragePaths.getGifPrePath(), filepath, "", "",
							0L, false, false, false,
							new GifPreviewCompleteCallback(this));
				} else {
					// 如果正在下载中，则设置为不可点击
					convertView.setEnabled(false);
				}
			}
			return convertView;
		}
	}
}
