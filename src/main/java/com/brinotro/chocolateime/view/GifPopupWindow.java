/*
 * Shows a scrollable grid of GIFs for a matched word above the keyboard: tapping a ready GIF
 * shares it and long-pressing shows an enlarged preview. GifAdapter binds each name to a cell.
 * GIFs already on disk come from GifManager's drawable cache. Missing ones are downloaded through
 * DownloadManager on Wi-Fi or when auto_download_gif is set; otherwise the cell waits for a tap.
 * Download callbacks post MSG_REFRESH to handler2, which records the name in pendingDownloads and
 * re-binds the grid. The owner calls setupListeners so that a tap without dragging closes the
 * popup, and dismiss releases caches and cancels downloads.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.database.DbManager;
import com.brinotro.chocolateime.dbentity.GifEntity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class GifPopupWindow extends BasePopupWindow2 implements View.OnClickListener {
	private static final int MSG_REFRESH = 0;
	private static final int MSG_SHOW_DOWNLOAD_DIALOG = 1;
	/**
	 * Eight density-independent pixels: at density 2.0 this is 16 px, and movement beyond it on
	 * either axis counts as a drag.
	 */
	static final int TOUCH_SLOP = (int) (UiUtils.scaleByDensity(1.0F) * 8.0F);
	Context context2;
	private CustomGridview gridView;
	private ScrollView scrollView;
	private int columnCount;
	private GifAdapter adapter;
	private List<String> gifNames;
	LatinIME ime3;
	private View contentView;
	private TextView noGifText;
	/**
	 * Stay -1 until the first ACTION_DOWN seen by the touch interceptor.
	 */
	int touchDownX = -1, touchDownY = -1;
	String matchWord;
	public GifPopupWindow(Context context, String matchWord, LatinIME ic, List<String> gifNames, int screenWidth, int screenHeight) {
		super(context, ic, screenWidth, screenHeight);
		this.context2 = context;
		this.matchWord = matchWord;
		this.gifNames = gifNames;
		this.ime3 = ic;
		this.availableWidth = screenWidth;
		// Read once here and later added into the preview's vertical offset in showDetailPopup.
		keyboardHeight = ime3.getInputView().getHeight();

		LayoutInflater inflater = KeyboardTheme.createInflater(context);
		contentView = inflater.inflate(R.layout.gif_popupwindow, null);
		initViews();
		setContentView(contentView);

	}

	private void initViews() {
		scrollView = (ScrollView) contentView.findViewById(R.id.popgif_scrollview_id);
		scrollView.smoothScrollTo(0, 0);
		noGifText = (TextView) contentView.findViewById(R.id.popgif_noSupportGif);
		noGifText.setVisibility(View.GONE);
		// This notice's visibility also shifts the preview position computed in showDetailPopup.
		updateNoGifTextVisibility();
		gridView = (CustomGridview) contentView.findViewById(R.id.gif_gridview);
		// Columns are the count of whole cells (spacing plus width) that fit the width: 1080 px
		// with 8 + 100 px cells gives 10, and the remainder is dropped.
		columnCount = availableWidth / (this.context2.getResources().getDimensionPixelSize(R.dimen.gif_row_space) + this.context2.getResources().getDimensionPixelSize(R.dimen.gif_row_width));
		gridView.setNumColumns(columnCount);
		adapter = new GifAdapter(gifNames);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// isDragging is static, so it is shared by every popup instance and is reset here.
		isDragging = false;
	}

	public void setupListeners() {
		setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A tap without dragging closes the popup
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Once a drag is detected, the flag stays set until the gesture's UP or
					// CANCEL.
					if (!isDragging) {
						int xOffset = Math.abs(touchDownX - (int) event.getX());
						int yOffset = Math.abs(touchDownY - (int) event.getY());
						if (xOffset > TOUCH_SLOP || yOffset > TOUCH_SLOP) {
							isDragging = true;
						}
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					if (!isDragging) {
						// Returning true consumes the release, so the tap is not also dispatched
						// into the popup.
						ime3.closeGifPopup();
						return true;
					}
					// Reset after a drag so the next gesture starts as a possible tap.
					isDragging = false;
				}
				return false;
			}
		});
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				ime3.closeGifPopup();
			}
		});
	}

	final void refreshGifList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Stored so that long-press previews can be placed relative to this view; it stays null
		// until the popup is shown.
		anchorView = parent;
	}

	@Override
	public void onInputModeChanged(boolean isSymbols) {

	}

	@Override
	public void onDataChanged() {

	}

	@Override
	public void onClick(View v) {

	}

	public void dismiss() {
		super.dismiss();
		// Releases cached drawables, cancels downloads, hides any open preview and clears
		// GifView's cache.
		GifManager.getInstance().clearDrawableCache();
		DownloadManager.getInstance().cancelAll();
		if (detailPopup != null) {
			detailPopup.dismiss();
		}
		GifView.clearCache();
	}

	public static class GifViewHolder {
		ImageView progressView;
		GifImageView gifView;
		View rootView;
	}

	/**
	 * Wraps the caller's list directly; a null list gives a count of zero.
	 */
	class GifAdapter extends BaseAdapter {
		List<String> items;

		public GifAdapter(List<String> gifNames) {
			this.items = gifNames;
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			GifViewHolder holder;
			if (convertView == null) {
				view = ChocolateIME.layoutInflater.inflate(R.layout.gif_item, parent, false);
				holder = new GifViewHolder();
				holder.rootView = view;
				holder.rootView.setSoundEffectsEnabled(false);
				holder.progressView = (ImageView) view.findViewById(R.id.gif_progress_id);
				holder.progressView.startAnimation(GifManager.rotationAnimation);
				holder.gifView = (GifImageView) view.findViewById(R.id.gif_item_id);
				GifManager.getInstance().evictDrawable(StoragePaths.getGifPath() + items.get(position));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GifViewHolder) view.getTag();
			}

			// A cell is in one of three states: the file is on disk (loadComplete), a download is
			// already active (a disabled cell with a spinner), or neither (start a download or
			// wait for a tap).
			File gifFile = new File(StoragePaths.getGifPath() + items.get(position));
			if (gifFile.exists()) {
				loadComplete(position, holder);
			} else {
				if (!DownloadManager.getInstance().isActive("http://cdn.example/gifs/" + items.get(position))) {
					// An automatic download starts only for names not yet refreshed by a download
					// callback, and only on Wi-Fi or when the auto_download_gif setting is on.
					if (pendingDownloads.get(items.get(position)) == null && (NetworkState.isWifi() || AppSettings.getBoolean("auto_download_gif", false))) {
						if (holder.progressView.getAnimation() == null) {
							holder.progressView.startAnimation(GifManager.rotationAnimation);
						}
						holder.progressView.setVisibility(View.VISIBLE);
						holder.gifView.setVisibility(View.GONE);
						// The cell is disabled while loading; loadComplete re-enables it once the
						// file exists.
						holder.rootView.setEnabled(false);

						DownloadManager.getInstance().enqueueDownload(
								"http://cdn.example/gifs/" + items.get(position), StoragePaths.getGifPath(),
								items.get(position), "", "", 0L, false, false, false, new StatusListener() {
									public void onStatus(int state, int priority, String[] files) {
										// Any state other than 4097 preloads the drawable and
										// posts the name. UI work goes through handler2, which
										// handles messages on the Looper of the thread that built
										// it.
										if (state != 4097) {
											GifManager.getInstance().preloadDrawable(StoragePaths.getGifPath() + items.get(position));
											handler2.sendMessage(handler2.obtainMessage(MSG_REFRESH, items.get(position)));
										}
									}

								});
					} else {
						// Static spinner and an enabled cell. This branch also covers names
						// already in pendingDownloads whose file is still missing.
						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.clearAnimation();
						holder.gifView.setVisibility(View.GONE);
						holder.rootView.setEnabled(true);
						holder.rootView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// On mobile data with auto-download off, the user is asked to
								// enable it instead of downloading.
								if (!AppSettings.getBoolean("auto_download_gif", false) && NetworkState.isConnected() && !NetworkState.isWifi()) {
									handler2.sendEmptyMessage(MSG_SHOW_DOWNLOAD_DIALOG);
								} else {
									// The refresh is handled after this click returns, so the
									// re-bind finds the download active and shows the rotating
									// spinner.
									handler2.sendEmptyMessage(MSG_REFRESH);
									DownloadManager.getInstance().enqueueDownload(
											"http://cdn.example/gifs/" + items.get(position), StoragePaths.getGifPath(),
											items.get(position), "", "", 0L, false, false, false, new StatusListener() {
												public void onStatus(int state, int priority, String[] files) {
													if (state != 4097) {
														GifManager.getInstance().preloadDrawable(StoragePaths.getGifPath() + items.get(position));
														handler2.sendMessage(handler2.obtainMessage(MSG_REFRESH, items.get(position)));
													}
												}
											});
								}
							}
						});
					}
				} else {
					holder.rootView.setEnabled(false);
					holder.progressView.setVisibility(View.VISIBLE);
					if (holder.progressView.getAnimation() == null) {
						holder.progressView.startAnimation(GifManager.rotationAnimation);
					}
					holder.gifView.setVisibility(View.GONE);
				}
			}
			// ACTION_DOWN on a cell sets the shared drag flag, so the interceptor does not treat
			// the release as a tap that closes the popup. The release also hides a preview opened
			// by a long press.
			holder.rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isDragging = true;
					}

					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (detailPopup != null) {
							detailPopup.dismiss();
						}
					}
					return false;
				}
			});
			return view;
		}

		/**
		 * Turns a cell into a ready GIF: it is enabled, shows the cached drawable if there is one,
		 * shares on click and previews on long press.
		 */
		private void loadComplete(final int position, GifViewHolder holder) {
			holder.gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.rootView.setEnabled(true);
			Drawable cachedDrawable = GifManager.getInstance().getCachedDrawable(StoragePaths.getGifPath() + items.get(position));
			if (cachedDrawable != null) {
				holder.gifView.setImageDrawable(cachedDrawable);
			}
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						ime3.prepareGifShare();
						// Moves the tapped index to the front of the stored list for this word.
						// For example, [a, b, c] with position 2 becomes [c, a, b]. Reorder
						// failures are swallowed so that sharing still proceeds.
						GifEntity entity = (GifEntity) DbManager.getInstance(context2).findFirstBySelector(Selector.from(GifEntity.class).where("match_word", "=", matchWord));
						List<String> gifNames = entity != null ? entity.getGifNames() : null;
						if (entity != null && gifNames != null && gifNames.size() > 0) {
							// Move the chosen gif to the front of the stored list
							try {
								String gifPath = gifNames.get(position);
								gifNames.remove(position);
								gifNames.add(0, gifPath);
								entity.setGifNames(gifNames);
								DbManager.getInstance(context2).updateEntity(entity);
							} catch (Exception e2) {
							}
						}

						// The shared path comes from the adapter's list, not from the reordered
						// stored list; the popup closes after sharing.
						GifManager.shareGif(ime3, ime3.getTargetPackage(), StoragePaths.getGifPath() + items.get(position), matchWord, -1);
						dismiss();
					} catch (Exception e3) {
						Log.e("GifPopupWindow", "share gif failed", e3);
					}
				}
			});
			holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Returning true keeps the click listener from also firing after a long press.
					showDetailPopup(anchorView, v.getLeft(), v.getTop(), v.getRight(), v.getBottom(), StoragePaths.getGifPath() + items.get(position));
					return true;
				}
			});
			holder.progressView.setVisibility(View.GONE);
			holder.progressView.clearAnimation();
			holder.gifView.setVisibility(View.VISIBLE);
		}
	}

	PopupWindow detailPopup;
	private GifImageView detailImage;
	/**
	 * Names whose download callback reached handler2; getView does not auto-download these again.
	 */
	Map<String, Boolean> pendingDownloads = new HashMap<String, Boolean>();
	View anchorView;
	/**
	 * Created at field initialisation, so it is bound to the Looper of the thread that constructs
	 * the popup.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH:
					String refreshGif = String.valueOf(msg.obj);
					pendingDownloads.put(refreshGif, true);
					refreshGifList();
					break;
				case MSG_SHOW_DOWNLOAD_DIALOG:
					showAutoDownloadDialog();
					break;
			}
		}
	};

	/**
	 * OK turns on auto-download and refreshes the grid, so getView then downloads missing names
	 * that are not in pendingDownloads. The dialog uses the keyboard view's window token.
	 */
	void showAutoDownloadDialog() {
		final CustomDialog alert = new CustomDialog(context2);
		alert.setTitle(R.string.prompt);
		alert.showMessageRes(R.string.hint_auto_download_gif);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppSettings.putBoolean("auto_download_gif", true);
				handler2.sendEmptyMessage(MSG_REFRESH);
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setWindowToken(ime3.getInputView().getWindowToken());
		alert.show();
	}

	static boolean isDragging = false;

	/**
	 * The preview popup is built once as a square of gif_detail_width. Any showing preview is
	 * dismissed first. If loading fails, the drawable from the previous preview is kept.
	 */
	void showDetailPopup(View anchorView, int l, int t, int r, int b, String path) {
		if (detailPopup == null) {
			View detailView = LayoutInflater.from(context2).inflate(R.layout.gif_detail, null);
			detailImage = (GifImageView) detailView.findViewById(R.id.gif_detail_id);
			detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			detailPopup = new PopupWindow(detailView);
			detailPopup.setWindowLayoutMode(0, 0);
			detailPopup.setWidth(ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_detail_width));
			detailPopup.setHeight(ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_detail_width));
		}
		detailPopup.dismiss();
		Drawable drawable = GifManager.getInstance().loadDrawable(path);
		if (drawable != null) {
			detailImage.setImageDrawable(drawable);
		}
		int detailWidth = ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_detail_width);
		// 计算合适的窗口xoffset和yoffset，记得balance两侧的距离
		int xOffset = l + (r - l - detailWidth) / 2 + LatinIME.getKeyboardOffsetX();
		if (xOffset < 0) {
			xOffset = 0;
		}
		if (xOffset + detailWidth > ChocolateIME.screenWidth) {
			xOffset = ChocolateIME.screenWidth - detailWidth;
		}
		// This places the preview above the cell with a 10 dp gap. For example, t=300, scroll 100,
		// width 400, 10 dp = 20 px and keyboardHeight 600 give 380 before the anchor's window y is
		// added.
		int yOffset = t - scrollView.getScrollY() - detailWidth - UiUtils.dpToPixels(10.0F) + keyboardHeight;
		if (noGifText.getVisibility() == View.VISIBLE) {
			int scrollValue = scrollView.getScrollY();
			// The shift is the notice height minus the scroll while the scroll is at most that
			// height (height 50, scroll 20 adds 30), and otherwise the full height.
			if (scrollValue <= noGifText.getHeight()) {
				yOffset += noGifText.getHeight() - scrollValue;
			} else {
				yOffset += noGifText.getHeight();
			}
		}
		int[] loc = new int[2];
		anchorView.getLocationInWindow(loc);
		detailPopup.showAtLocation(anchorView, 0, xOffset, yOffset + loc[1]);
	}

	private int availableWidth;
	private int keyboardHeight;

	private void updateNoGifTextVisibility() {
		// The notice shows unless GifManager.isSharePackage accepts the current target package.
		if (GifManager.isSharePackage(ime3.getTargetPackage())) {
			noGifText.setVisibility(View.GONE);
		} else {
			noGifText.setVisibility(View.VISIBLE);
		}
	}
}
