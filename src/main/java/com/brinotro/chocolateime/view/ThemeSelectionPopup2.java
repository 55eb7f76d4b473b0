/*
 * Full-screen popup that shows one theme with its title, sound and animation icons, price, preview
 * and share grid, plus one action button that buys, downloads, upgrades or applies it. bindTheme
 * fills the views and stores the theme, and onActionButtonClick repeats the same state tests to
 * choose the action. The flows chain through callbacks: a successful purchase leads to
 * tryDownload, a successful download to applyCurrentTheme, and a successful apply to dismiss. The
 * downloading, applying and buying flags are shared with those callback classes, which clear them.
 * While work runs, the flags disable the action, sharing and dismissal.
 */
package com.brinotro.chocolateime.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.activity.SharingBaseActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.net.request.ShopBuyRequest;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ProtocolThread;
import com.brinotro.chocolateime.net.task.ProtocolRunner.ResultCallback;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ThemeImageLoader;
import com.brinotro.octopusime.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectionPopup2 extends ShowOnlyPopup {

    private TextView titleText;

    private ImageView musicIcon;

    private ImageView animationIcon;

    private TextView priceText;

    private ImageView previewImage;

    /**
     * Determinate bar for download progress; DownloadProgressCallback updates it and
     * DownloadCallback2 hides it.
     */
    ProgressBar downloadProgress;

    /**
     * Indeterminate spinner shared by the applying and buying states.
     */
    ProgressBar applyProgress;

    private TextView actionButton;

    /**
     * Current confirm or buy dialog; both cancel listeners dismiss whatever it holds at the time.
     */
    CustomDialog dialog;

    /**
     * Set only at the end of bindTheme and read by the action, apply, download, purchase and share
     * paths, so bindTheme must run before any of them.
     */
    CustomThemeEntity theme;

    /**
     * True from setDownloadingState until DownloadCallback2 finishes; while it is set, the action
     * button does nothing and dismiss interrupts the download.
     */
    boolean downloading = false;

    /**
     * Set by setApplyingState and cleared by ApplyCallback; it blocks dismiss and sharing.
     */
    boolean applying = false;

    /**
     * Set by setBuyingState and cleared by PurchaseCallback; it blocks dismiss and sharing.
     */
    boolean buying = false;

    private ThemeImageLoader imageLoader;

    private ViewGroup shareContent;

    private GridView shareGrid;

    /**
     * Handle from the last theme.download call, kept so that dismiss can interrupt it.
     */
    private ProtocolThread downloadTask;

    /**
     * Created once per popup and reused for every apply; the download callback below is reused the
     * same way.
     */
    private ResultCallback applyListener = new ApplyCallback(this);

    private ResultCallback downloadListener = new DownloadCallback2(this);

    public ThemeSelectionPopup2(BaseActivity activity) {
        super(activity);
        imageLoader = ThemeImageLoader.getInstance(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.theme_selection_popup_window, null);
        titleText = (TextView) contentView.findViewById(R.id.theme_popup_title_text);
        musicIcon = (ImageView) contentView.findViewById(R.id.theme_popup_title_music);
        animationIcon = (ImageView) contentView.findViewById(R.id.theme_popup_title_animation);
        priceText = (TextView) contentView.findViewById(R.id.theme_popup_title_price);
        previewImage = (ImageView) contentView.findViewById(R.id.theme_popup_preview);
        downloadProgress = (ProgressBar) contentView.findViewById(R.id.theme_popup_progress_bar);
        applyProgress = (ProgressBar) contentView.findViewById(R.id.theme_popup_indeterminate_progress);
        actionButton = (TextView) contentView.findViewById(R.id.theme_popup_button);
        shareContent = (ViewGroup) contentView.findViewById(R.id.theme_popup_share_content);
        shareGrid = (GridView) contentView.findViewById(R.id.theme_selection_popup_share_grid);
        shareGrid.setAdapter(new ShareAdapter(this.activity));

        View actionButtonContainer = contentView.findViewById(R.id.theme_popup_button_container);
        // The listener sits on the container, so clicks anywhere in it count, not only on the
        // button text.
        actionButtonContainer.setOnClickListener(new ActionClickListener(this));

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // A background drawable is set because PopupWindow needs one to react to outside touches
        // on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        View overlay = contentView.findViewById(R.id.theme_popup_overlay);
        // A tap on the overlay goes through dismiss, so it is ignored during an apply or a
        // purchase.
        overlay.setOnClickListener(new DismissClickListener2(this));

        View content = contentView.findViewById(R.id.theme_popup_content);
        content.setOnClickListener(new NoopClickListener(this));

        setAnimationStyle(R.style.theme_selection_popup_window_animation);
    }

    /**
     * downloading is checked first, so a running download is interrupted and the popup closes even
     * if applying is also set. Otherwise an apply or purchase in progress makes this call do
     * nothing. Callbacks therefore clear their flag before calling dismiss.
     */
    @Override
    public void dismiss() {
        if (downloading) {
            if (downloadTask != null) {
                downloadTask.interrupt();
            }
            super.dismiss();
        } else if (!applying && !buying) {
            super.dismiss();
        }
    }

    /**
     * A theme counts as current when its signature equals ThemeManager's current theme name;
     * TextUtils.equals also treats two nulls as equal.
     */
    private boolean isCurrentUserTheme(CustomThemeEntity theme) {
        return TextUtils.equals(ThemeManager.currentThemeName(), theme.getSignature());
    }

    /**
     * Chooses the action with the same tests, in the same order, as bindTheme's label. Not bought
     * means buy; marked downloaded but the package is missing means download again; downloaded
     * means apply; anything else means download. Example: a downloaded theme whose package is gone
     * gives packageExists false and needsUpdate true, so it is downloaded even when it is the
     * current theme.
     */
    final void onActionButtonClick() {
        CustomThemeEntity customTheme = this.theme;
        final boolean currentUserTheme = isCurrentUserTheme(customTheme);
        final boolean downloaded = customTheme.isDownloaded();
        final boolean packageExists = downloaded && customTheme.isPackageExists();

        final boolean needsUpdate = downloaded && !packageExists;
        // The current theme counts as bought even when needBuy reports true.
        final boolean bought = currentUserTheme || !customTheme.needBuy();

        if (!downloading) {
            if (!bought) {
                this.onBuyClick();
            } else if (needsUpdate) {
                tryDownload();
            } else if (downloaded) {
                // Clicking the Applied label of the current theme does nothing.
                if (!currentUserTheme) {
                    applyCurrentTheme();
                }
            } else {
                tryDownload();
            }
        }
    }

    private void onBuyClick() {
        this.showBuyDialog();
    }

    /**
     * Enters the applying state before starting, so the button stays disabled and dismiss is
     * blocked until ApplyCallback runs. It is called from the action button and from
     * DownloadCallback2 after a successful download.
     */
    final void applyCurrentTheme() {
        setApplyingState();
        theme.applyTheme(applyListener);
    }

    /**
     * The download starts here only on Wi-Fi. On mobile data confirmMobileDownload returns false,
     * and the download starts later from the dialog's positive button.
     */
    private void tryDownload() {
        if (!downloading && confirmMobileDownload()) {
            startDownload();
        }
    }

    /**
     * Fills the views from customTheme and picks the button label with the same tests as
     * onActionButtonClick, so the label and the click action agree. If a download is already
     * running, the label is the disabled downloading text instead. The price shows when getPrice
     * is positive, but the text comes from getCurrentPrice.
     */
    public void bindTheme(CustomThemeEntity customTheme) {
        this.titleText.setText(customTheme.getDisplayName());
        imageLoader.display(previewImage, customTheme);
        this.musicIcon.setVisibility(customTheme.getMusicType() == 0 ? View.GONE : View.VISIBLE);
        this.animationIcon.setVisibility(customTheme.hasAnimation() ? View.VISIBLE : View.GONE);
        if (customTheme.getPrice() > 0) {
            this.priceText.setVisibility(View.VISIBLE);
            this.priceText.setText(String.valueOf(customTheme.getCurrentPrice()));
        } else {
            // INVISIBLE rather than GONE keeps the price's space in the layout.
            this.priceText.setVisibility(View.INVISIBLE);
        }

        final String buttonText;
        final boolean currentUserTheme = isCurrentUserTheme(customTheme);
        final boolean downloaded = customTheme.isDownloaded();
        final boolean packageExists = downloaded && customTheme.isPackageExists();

        final boolean needsUpdate = downloaded && !packageExists;
        final boolean bought = currentUserTheme || !customTheme.needBuy();

        final boolean shared = customTheme.isSharable();
        if (!downloading) {
            if (!bought) {
                buttonText = activity.getString(R.string.btn_label_buy);
            } else if (needsUpdate) {
                buttonText = activity.getString(R.string.btn_label_upgrade);
            } else if (downloaded) {
                buttonText = currentUserTheme ? activity.getString(R.string.btn_label_applied)
                        : activity.getString(R.string.btn_label_apply);
            } else {
                buttonText = activity.getString(R.string.btn_label_download);
            }
            actionButton.setText(buttonText);
            actionButton.setEnabled(true);
        } else {
            actionButton.setText(R.string.btn_label_downloading);
            actionButton.setEnabled(false);
        }

        this.shareContent.setVisibility(shared ? View.VISIBLE : View.GONE);

        // Stored last; everything above works from the argument, not from the previously bound
        // theme.
        theme = customTheme;
    }

    /**
     * Applying uses the indeterminate spinner rather than the percent bar.
     */
    private void setApplyingState() {
        applying = true;
        actionButton.setText(R.string.btn_label_applying);
        actionButton.setEnabled(false);
        applyProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the keyboard is hidden, the popup is showing and the network is
     * Wi-Fi. With no network it shows a toast; on mobile data it shows a confirm dialog with the
     * theme size and returns false, and the dialog's buttons then start the download or close. In
     * every other case nothing happens and the result is false.
     */
    private boolean confirmMobileDownload() {
        boolean canDownload = false;
        if (!LatinIME.isKeyboardVisible()) {
            if (isShowing()) {
                if (!NetworkState.isConnected()) {
                    UiUtils.showToastBottom(activity, activity.getString(R.string.theme_selection_no_network),
                            Toast.LENGTH_SHORT);
                } else if (NetworkState.isWifi()) {
                    canDownload = true;
                } else {
                    // Only one dialog is kept: an earlier one that is still showing is closed
                    // before it is replaced.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new CustomDialog(activity);
                    String title = theme.getName();
                    String message = activity.getString(
                            R.string.theme_selection_download_confirm_no_wifi_format,
                            theme.getFormattedSize());
                    dialog.setMessage(title);
                    dialog.showMessage(message);
                    dialog.setPositiveButton(R.string.btn_label_download, new DownloadConfirmListener2(this));
                    dialog.setNegativeButton(R.string.btn_label_back, new CancelDownloadListener2(this));
                    dialog.show();
                }
            }
        }
        return canDownload;
    }

    /**
     * Reached from tryDownload or directly from the no-Wi-Fi dialog. The state is set before the
     * request starts, and the returned thread is kept so that dismiss can interrupt it.
     */
    final void startDownload() {
        setDownloadingState();
        downloadTask = theme.download(new DownloadProgressCallback(this), downloadListener);
    }

    private void setDownloadingState() {
        downloading = true;
        actionButton.setText(R.string.btn_label_downloading);
        actionButton.setEnabled(false);
        downloadProgress.setVisibility(View.VISIBLE);
        // Reset to 0 so a new download doesn't start from the bar position of an earlier one.
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
    }

    /**
     * Shares the spinner with the applying state; onPurchaseSuccess hides it again.
     */
    private void setBuyingState() {
        buying = true;
        actionButton.setText(R.string.btn_label_buying);
        actionButton.setEnabled(false);
        applyProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Called after PurchaseCallback marks the theme bought; it goes straight into the download
     * flow, which applies the theme on success.
     */
    final void onPurchaseSuccess() {
        applyProgress.setVisibility(View.GONE);
        tryDownload();
    }

    /**
     * Shows nothing if the keyboard is visible, the popup isn't showing, or Account.getInstance
     * returns null; with no network it shows a toast instead.
     */
    private void showBuyDialog() {
        if (!LatinIME.isKeyboardVisible() && isShowing()) {
            if (!NetworkState.isConnected()) {
                UiUtils.showToastBottom(activity, activity.getString(R.string.theme_selection_no_network),
                        Toast.LENGTH_SHORT);
            } else {
                Account account = Account.getInstance();
                if (account != null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new CustomDialog(activity);

                    // Compares the account's total score with the current price. With a score of
                    // 120 and a price of 100 the dialog offers buy and cancel; with 80 it has only
                    // an ok button that closes it.
                    final boolean hasEnoughMoney = account.getTotalScore() >= theme.getCurrentPrice();
                    String message;
                    if (hasEnoughMoney) {
                        message = activity.getString(R.string.buy_dialog_product_info_format, theme.getName(),
                                theme.getCurrentPrice(), account.getTotalScore());
                    } else {
                        message = activity.getString(R.string.buy_dialog_insufficient_point_format, theme.getName(),
                                theme.getCurrentPrice(), account.getTotalScore());
                    }
                    dialog.setTitle(R.string.buy_dialog_title);
                    dialog.showMessage(message);

                    if (hasEnoughMoney) {
                        dialog.setPositiveButton(R.string.buy_dialog_button_buy, new BuyClickListener(this));
                    }
                    dialog.setNegativeButton(hasEnoughMoney ? R.string.cancel : R.string.ok, new CancelDialogListener3(this));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Ignored once the popup is no longer showing. Otherwise it disables the button and sends a
     * ShopBuyRequest for the theme's product id, and PurchaseCallback handles the result.
     */
    final void purchaseTheme() {
        if (isShowing()) {
            setBuyingState();
            ProtocolRunner.start(new ShopBuyRequest(theme.getProductId()), new PurchaseCallback(this));
        }
    }

    /**
     * Maps one share target to its icon and label resources; the constructor throws
     * RuntimeException for any SHARE_MEDIA other than the five handled.
     */
    private static class ShareItem {

        public ShareItem(SHARE_MEDIA media) {
            this.media = media;
            switch (media) {
                case WEIXIN:
                    iconRes = R.drawable.share_icon_wechat;
                    titleRes = R.string.common_share_media_wx;
                    break;

                case WEIXIN_CIRCLE:
                    iconRes = R.drawable.share_icon_wx_circle;
                    titleRes = R.string.common_share_media_wx_circle;
                    break;

                case QQ:
                    iconRes = R.drawable.share_icon_qq;
                    titleRes = R.string.common_share_media_qq;
                    break;
                case QZONE:
                    iconRes = R.drawable.share_icon_qzone;
                    titleRes = R.string.common_share_media_qzone;
                    break;
                case SINA:
                    iconRes = R.drawable.share_icon_weibo;
                    titleRes = R.string.common_share_media_weibo;
                    break;
                default:
                    throw new RuntimeException("Unsupport SHARE_MEDIA: " + media);
            }
        }

        public SHARE_MEDIA media;

        public int iconRes;

        public int titleRes;
    }

    /**
     * Click handler for one share grid cell; it holds the target platform.
     */
    private class ShareClickListener implements View.OnClickListener {

        private SHARE_MEDIA shareMedia;

        private ShareClickListener(SHARE_MEDIA shareMedia) {
            this.shareMedia = shareMedia;
        }

        @Override
        public void onClick(View view) {
            // Ignored while any flow is running. Otherwise the activity is cast to
            // SharingBaseActivity, which throws ClassCastException for any other BaseActivity, and
            // it receives the theme's share title, text, image URL and page URL.
            if (!applying && !buying && !downloading) {
                ((SharingBaseActivity) activity).shareContentTo(shareMedia, theme.getShareTitle(), theme.getShareText(),
                        theme.getSharingImageUrl(), theme.getSharingUrl());

            }
        }
    }

    /**
     * Fixed list of five targets in the order WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA.
     */
    private class ShareAdapter extends HolderAdapter<ShareItem> {

        public ShareAdapter(BaseActivity activity) {
            super(activity);
            List<ShareItem> shareItems = new ArrayList<ThemeSelectionPopup2.ShareItem>(5);
            shareItems.add(new ShareItem(SHARE_MEDIA.WEIXIN));
            shareItems.add(new ShareItem(SHARE_MEDIA.WEIXIN_CIRCLE));
            shareItems.add(new ShareItem(SHARE_MEDIA.QQ));
            shareItems.add(new ShareItem(SHARE_MEDIA.QZONE));
            shareItems.add(new ShareItem(SHARE_MEDIA.SINA));
            replaceItems(shareItems);
        }

        @Override
        protected void bindViewHolder(int position, Holder holder) {
            ShareItemHolder shareItemHolder = (ShareItemHolder) holder;
            ShareItem shareItem = (ShareItem) getItem(position);
            shareItemHolder.itemText.setText(shareItem.titleRes);
            shareItemHolder.itemIcon.setImageResource(shareItem.iconRes);
            // A new listener is attached on each bind, so a reused cell always shares to the item
            // it now shows.
            shareItemHolder.itemView.setOnClickListener(new ShareClickListener(shareItem.media));
        }

        @Override
        protected Holder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            ShareItemHolder holder = new ShareItemHolder();
            holder.itemView = inflater.inflate(R.layout.theme_selection_popup_share_item, parent, false);
            holder.itemText = (TextView) holder.itemView.findViewById(R.id.item_text);
            holder.itemIcon = (ImageView) holder.itemView.findViewById(R.id.item_icon);
            return holder;
        }

        private class ShareItemHolder extends Holder {

            View itemView;

            TextView itemText;

            ImageView itemIcon;

            public ShareItemHolder() {
                super(0);
            }

            @Override
            protected View getRootView() {
                return itemView;
            }
        }
    }

}
