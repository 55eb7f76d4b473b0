/*
 * Full-screen share sheet. It lists social share targets in a grid and passes the chosen one, plus
 * the stored title, text, image and URL, to a ShareHelper. Callers open it through openShare2 or
 * openDefaultShare, which set the targets and content and then show the sheet at the bottom of the
 * activity's decor view. Tapping a grid item shares and closes with done true. Tapping elsewhere
 * on the root view closes with done false. The show and dismiss listeners are told after each
 * change. The plain PopupWindow show and dismiss entry points are overridden to throw, so every
 * open and close goes through these methods.
 */
package com.brinotro.chocolateime.view;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.ShareKeys;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.util2.ShareHelper;
import com.brinotro.octopusime.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardPopup extends PopupWindow {
    private BaseActivity activity;
    private ShareHelper shareCallback;
    /**
     * This list is reused across openings. setTargets clears it and refills it before each show,
     * and the same list is handed to the adapter.
     */
    private List<ShareTarget> targets = new ArrayList<>(5);
    /**
     * The share content fields are written by openShare2 before the sheet is shown and read by
     * ShareClickListener at tap time. Whatever was set by the last opening is what gets shared.
     */
    private String shareTitle;
    private String shareText;
    private UMImage shareImage;
    private String targetUrl;
    private ShareTargetAdapter adapter;
    private View titleBar;
    private TextView titleView;
    private GridView gridView;
    private CharSequence titleText;
    private OnShareShowListener showListener;
    private OnShareDismissListener dismissListener;
    /**
     * One shared ShareTarget exists per supported media for all instances. Together they make up
     * every entry of targetsByMedia.
     */
    private static final ShareTarget weixinTarget = new ShareTarget(SHARE_MEDIA.WEIXIN);
    private static final ShareTarget weixinCircleTarget = new ShareTarget(SHARE_MEDIA.WEIXIN_CIRCLE);
    private static final ShareTarget qqTarget = new ShareTarget(SHARE_MEDIA.QQ);
    private static final ShareTarget qzoneTarget = new ShareTarget(SHARE_MEDIA.QZONE);
    private static final ShareTarget sinaTarget = new ShareTarget(SHARE_MEDIA.SINA);
    /**
     * Maps a SHARE_MEDIA ordinal to its ShareTarget. It is filled by the static block at the end
     * of the class.
     */
    private static final SparseArray<ShareTarget> targetsByMedia = new SparseArray<ShareTarget>(5);

    private static class ShareTarget {
        public int labelRes;
        public SHARE_MEDIA media;
        public int iconRes;

        public ShareTarget(SHARE_MEDIA media) {
            this.media = media;

            // Maps each supported media to its icon and label resources. The five static instances
            // pass only these five values.
            switch (media) {
                case SINA:
                    iconRes = R.drawable.umeng_socialize_sina_on;
                    labelRes = R.string.umeng_socialize_text_sina_key;
                    break;
                case QZONE:
                    iconRes = R.drawable.umeng_socialize_qzone_on;
                    labelRes = R.string.umeng_socialize_text_qq_zone_key;
                    break;
                case QQ:
                    iconRes = R.drawable.umeng_socialize_qq_on;
                    labelRes = R.string.umeng_socialize_text_qq_key;
                    break;
                case WEIXIN:
                    iconRes = R.drawable.umeng_socialize_wechat;
                    labelRes = R.string.umeng_socialize_text_weixin_key;
                    break;
                case WEIXIN_CIRCLE:
                    iconRes = R.drawable.umeng_socialize_wxcircle;
                    labelRes = R.string.umeng_socialize_text_weixin_circle_key;
                    break;

                default:
                    throw new RuntimeException("Unsupport SHARE_MEDIA: " + media);
            }
        }
    }

    public ShareBoardPopup(BaseActivity activity, ShareHelper shareCallback) {
        super(activity);
        this.activity = activity;
        this.shareCallback = shareCallback;

        // The layout is inflated with no parent, so the popup supplies the root view's container
        // when shown.
        View view = LayoutInflater.from(activity).inflate(R.layout.octopus_shareboard, null);
        setContentView(view);

        titleBar = view.findViewById(R.id.octopus_shareboard_title_bar);
        titleView = (TextView) view.findViewById(R.id.octopus_shareboard_title_text);
        // This must come after titleBar and titleView are looked up. Passing null hides the title
        // bar until setTitle is called with text.
        setTitle((CharSequence) null);

        gridView = (GridView) view.findViewById(R.id.octopus_shareboard_grid);
        adapter = new ShareTargetAdapter(activity);
        gridView.setAdapter(adapter);

        // The sheet covers the whole window. Outside touches are not dispatched to it, so
        // dismissal comes from the root view click or a share.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setAnimationStyle(R.style.umeng_socialize_shareboard_animation);

        // A tap on the root view, outside any grid item, closes the sheet with done false.
        view.setOnClickListener(new ShareBoardCloseListener(this));
    }

    public void setTitle(CharSequence title) {
        this.titleText = title;

        // Both null and empty titles hide the bar. Any other title shows it and sets the text.
        if (TextUtils.isEmpty(this.titleText)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(this.titleText);
        }
    }

    public void setTargets(SHARE_MEDIA[] medias) {
        targets.clear();

        // Targets keep the order of the given array, and a repeated media appears twice.
        // SparseArray.get returns null for an ordinal that the static block did not register.
        for (SHARE_MEDIA media : medias) {
            targets.add(targetsByMedia.get(media.ordinal()));
        }

        adapter.replaceItems(targets);
        adapter.notifyDataSetChanged();
    }

    private void setShareContent(String title, String text, UMImage image, String targetUrl) {
        this.shareTitle = title;
        this.shareText = text;
        this.shareImage = image;
        this.targetUrl = targetUrl;
    }

    public void setDismissListener(OnShareDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setShowListener(OnShareShowListener showListener) {
        this.showListener = showListener;
    }

    public void openShare2(SHARE_MEDIA[] medias, BaseActivity currentActivity,
                           String shareTitle, String shareText, UMImage shareImage, String targetUrl) {
        // The activity is replaced on each opening, so the sheet anchors to whichever activity
        // opened it last.
        this.activity = currentActivity;
        setTargets(medias);
        setShareContent(shareTitle, shareText, shareImage, targetUrl);
        // This calls the superclass directly because this class's own showAtLocation override
        // throws.
        super.showAtLocation(this.activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        // The show listener runs only after the window has been shown.
        if (showListener != null) {
            showListener.onShow(this);
        }
    }

    public void openDefaultShare(BaseActivity currentActivity, String shareTitle,
                                 String shareText, UMImage shareImage, String targetUrl) {
        // Opens with the media list from ShareKeys.DEFAULT_MEDIAS.
        openShare2(ShareKeys.DEFAULT_MEDIAS, currentActivity, shareTitle,
                shareText, shareImage, targetUrl);
    }

    public void close2() {
        dismissWithResult(false);
    }

    public void dismissWithResult(boolean done) {
        // This dismisses through the superclass because the overridden dismiss throws. The
        // listener then gets done true after a share, or false after close2.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(this, done);
        }
    }

    /**
     * All the show overrides throw, so an opening cannot skip setting targets and content.
     */
    @Override
    public void showAsDropDown(View anchor) {
        throw new UnsupportedOperationException("Use openShare()");
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        throw new UnsupportedOperationException("Use openShare()");
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        throw new UnsupportedOperationException("Use openShare()");
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        throw new UnsupportedOperationException("Use openShare()");
    }

    @Override
    public void dismiss() {
        throw new UnsupportedOperationException("Use close()");
    }

    private class ShareClickListener implements View.OnClickListener {
        private SHARE_MEDIA media;

        private ShareClickListener(SHARE_MEDIA media) {
            this.media = media;
        }

        /**
         * Sharing runs before the sheet closes, using the content fields as they are at tap time.
         */
        public void onClick(View v) {
            shareCallback.shareToMedia(media, shareTitle, shareText, shareImage, targetUrl);
            dismissWithResult(true);
        }
    }

    private class ShareTargetAdapter extends HolderAdapter<ShareTarget> {
        public ShareTargetAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected void bindViewHolder(int pos, HolderAdapter.Holder holder) {
            ViewHolder vh = (ViewHolder) holder;
            ShareTarget target = (ShareTarget) getItem(pos);
            vh.titleView.setText(target.labelRes);
            vh.iconView.setImageResource(target.iconRes);
            vh.rootView.setOnClickListener(new ShareClickListener(target.media));
        }

        @Override
        protected HolderAdapter.Holder createViewHolder(int position, ViewGroup root, LayoutInflater layoutInflater) {
            ViewHolder vh = new ViewHolder();
            vh.rootView = layoutInflater.inflate(R.layout.shareboard_item, root, false);
            vh.titleView = (TextView) vh.rootView.findViewById(R.id.shareboard_item_text);
            vh.iconView = (ImageView) vh.rootView.findViewById(R.id.shareboard_item_icon);
            return vh;
        }

        private class ViewHolder extends HolderAdapter.Holder {
            View rootView;
            TextView titleView;
            ImageView iconView;

            public ViewHolder() {
                super(0);
            }

            @Override
            protected View getRootView() {
                return rootView;
            }
        }
    }

    public interface OnShareDismissListener {
        void onDismiss(ShareBoardPopup board, boolean done);
    }

    public interface OnShareShowListener {
        void onShow(ShareBoardPopup board);
    }

    static {
        targetsByMedia.put(weixinTarget.media.ordinal(), weixinTarget);
        targetsByMedia.put(weixinCircleTarget.media.ordinal(), weixinCircleTarget);
        targetsByMedia.put(qqTarget.media.ordinal(), qqTarget);
        targetsByMedia.put(qzoneTarget.media.ordinal(), qzoneTarget);
        targetsByMedia.put(sinaTarget.media.ordinal(), sinaTarget);
    }
}
