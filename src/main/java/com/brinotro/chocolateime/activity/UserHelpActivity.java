/*
 * Help-and-feedback screen. onCreate binds six clickable views, fills the about summary and the
 * experience-plan checkbox from AppSettings, and registers a SystemKeyObserver for
 * close-system-dialogs and screen-off broadcasts, which onStop unregisters. onClick sends each
 * view to a web page, the feedback screen, AboutActivity, the privacy statement dialog or a share
 * dialog. The share dialog shows a grid of send targets built from a fixed package list, and
 * tapping a cell sends plain-text share content to that exact activity. refresh and onStop both
 * use dismissPopups to close either popup.
 */
package com.brinotro.chocolateime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.broadcastreceiver.SystemKeyObserver;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.PrivacyStatementDialog;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class UserHelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the web page activities. openWebPage sets only EXTRA_WEBVIEW_URL, and
     * this class never uses the title key.
     */
    public static final String EXTRA_WEBVIEW_TITLE = "webview_title";

    public static final String EXTRA_WEBVIEW_URL = "webview_url";

    private Context context;

    private SettingsItemView shareItem;

    private SettingsItemView feedbackItem;

    private SettingsItemView introduceItem;

    private SettingsItemView aboutItem;

    private LinearLayout wifiLayout;

    private CheckBox wifiCheckBox;

    /**
     * Display size in pixels, measured by updateScreenSize before each share dialog is built. Only
     * the width is used, to size that dialog.
     */
    private int screenWidth;

    private int screenHeight;

    private TextView experienceText;

    /**
     * One share destination: the icon and label loaded from a resolved activity, plus the package
     * and activity names that address the send intent explicitly.
     */
    class ShareTarget {

        Drawable icon;

        String label;

        String packageName;

        String activityName;
    }

    /**
     * Targets of the latest share dialog. createProgressDialog indexes this list by grid position,
     * so it must be the same list the adapter shows.
     */
    private ArrayList<ShareTarget> shareTargets = new ArrayList<ShareTarget>();

    /**
     * Candidate share apps in the order checked, which is also their order in the grid. Only
     * packages the PackageManager can find produce targets.
     */
    private String[] sharePackages = new String[] {
            "com.tencent.mm", "com.sina.weibo",
            "com.tencent.mobileqq", "com.qzone", "com.tencent.WBlog",
            "com.android.email", "com.android.mms",
            "com.mediatek.bluetooth"
    };

    private String[] shareActivityNames = new String[] {
            "com.tencent.mm.ui.tools.ShareImgUI",
            "com.sina.weibo.EditActivity",
            "com.tencent.mobileqq.activity.JumpActivity",
            "com.qzone.ui.operation.QZonePublishMoodActivity",
            "com.tencent.WBlog.intentproxy.TencentWeiboIntent",
            "com.android.email.activity.MessageCompose",
            "com.android.mms.ui.ComposeMessageActivity",
            "com.mediatek.bluetooth.BluetoothShareGatewayActivity"
    };

    /**
     * Null until a share dialog is built, and null again after dismissPopups closes it. onClick
     * checks it so that a second dialog is not opened over a showing one.
     */
    Dialog shareDialog;

    private PrivacyStatementDialog experienceDialog;

    private SystemKeyObserver systemKeyObserver;

    private GridView shareGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        context = this;

        setupActionBar();

        bindViews();
        // refresh must come after bindViews because it writes to aboutItem and wifiCheckBox.
        refresh();
        registerKeyObserver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unregisters the observer, so coming back to this screen registers a new one.
        registerKeyObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the setting on every resume, so the checkbox shows changes made while another
        // window was on top.
        boolean useExp = AppSettings.isUserExpImprovePlans();
        wifiCheckBox.setChecked(useExp);
    }

    private void bindViews() {
        shareItem = (SettingsItemView)findViewById(R.id.res_help_and_feedback_share);
        introduceItem = (SettingsItemView)findViewById(R.id.res_help_and_feedback_introduce);
        feedbackItem = (SettingsItemView)findViewById(R.id.res_help_and_feedback_feedback);
        aboutItem = (SettingsItemView)findViewById(R.id.res_help_and_feedback_about);
        wifiLayout = (LinearLayout)findViewById(R.id.lin_help_and_feedback_wifi);
        wifiCheckBox = (CheckBox)findViewById(R.id.checkbox_help_and_feedback_wifi_valid);
        experienceText = (TextView)findViewById(R.id.text_help_and_feedback_user_exper);

        shareItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        introduceItem.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        experienceText.setOnClickListener(this);
    }

    /**
     * Puts the version with build and channel after the about summary text, resyncs the checkbox
     * from AppSettings and closes any open popup.
     */
    public void refresh() {
        String versionText = UiUtils.getVersionWithBuildAndChannel();
        aboutItem.setSummary(getString(R.string.help_and_feedback_about_summary) + versionText);

        boolean useExp = AppSettings.isUserExpImprovePlans();
        wifiCheckBox.setChecked(useExp);
        dismissPopups();
    }

    private void registerKeyObserver() {
        systemKeyObserver = new SystemKeyObserver(ChocolateIME.appContext);
        // The observer is built on the application context, and both of its listeners receive this
        // activity.
        systemKeyObserver.setCallback(new HelpKeyListener(this));
        systemKeyObserver.setScreenOffListener(new HelpKeyPressListener(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        systemKeyObserver.register(filter);
    }

    /**
     * Each field is set to null after its dialog is dismissed, so the next click builds a fresh
     * dialog. A dialog that exists but is not showing is left alone.
     */
    final void dismissPopups() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        if (experienceDialog != null && experienceDialog.isShowing()) {
            experienceDialog.dismiss();
            experienceDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.res_help_and_feedback_introduce:
                try {
                    // Opens the bundled introduction page from the app's assets. Any throwable is
                    // only logged, so the screen stays open.
                    openWebPage(HelpWebViewActivity.class, "file:///android_asset/introduceHtml/introduction.html");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lin_help_and_feedback_wifi:
                // Turning the option on is skipped while features are blocked; turning it off
                // always goes ahead.
                if (!wifiCheckBox.isChecked() && isFeatureBlocked()) {
                    break;
                }
                // the first time the option is turned on, the explanation dialog is shown instead
                if (!wifiCheckBox.isChecked() && !AppSettings.getBoolean("use_exp_has_displayed", false)) {
                    // The flag is stored before the dialog appears, so this path shows the
                    // explanation only once, even if the user dismisses it without choosing.
                    AppSettings.putBoolean("use_exp_has_displayed", true);
                    showExperienceDialog();
                } else {
                    // Flips the checkbox and then saves its new state as the experience-plan
                    // setting, so the checkbox is the source of the stored value.
                    wifiCheckBox.setChecked(wifiCheckBox.isChecked() ? false : true);
                    AppSettings.setUserExpImprovePlans(wifiCheckBox.isChecked());
                }
                break;
            case R.id.text_help_and_feedback_user_exper:
                if (isFeatureBlocked()) {
                    break;
                }

                // A new privacy dialog is opened only when none is showing, which prevents stacked
                // dialogs on repeated taps.
                if ((experienceDialog == null) || (!experienceDialog.isShowing())) {
                    showExperienceDialog();
                }
                break;
            case R.id.res_help_and_feedback_feedback:
                if (isFeatureBlocked()) {
                    break;
                }
                // The feedback screen is started with an empty URL extra.
                openWebPage(FeedbackActivity.class, "");
                break;
            case R.id.res_help_and_feedback_share:
                if (isFeatureBlocked()) {
                    break;
                }

                if (shareDialog == null || !shareDialog.isShowing()) {
                    showShareDialog();
                }
                break;
            case R.id.res_help_and_feedback_about:
                // Cancels any toast held in UiUtils before AboutActivity opens.
                if (UiUtils.toast != null) {
                    UiUtils.toast.cancel();
                }
                startActivity(new Intent(context, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    private void showExperienceDialog() {
        // Each call builds a new dialog and replaces the field that dismissPopups later closes.
        experienceDialog = new PrivacyStatementDialog(context, R.style.pop_share_dialog, wifiCheckBox);
        experienceDialog.show();
    }

    /**
     * Starts whichever activity class the caller gives, with the URL under EXTRA_WEBVIEW_URL. Both
     * the introduction page and the feedback screen go through here.
     */
    public void openWebPage(Class<?> className, String url) {
        Intent intent = new Intent(context, className);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        startActivity(intent);
    }

    /**
     * Builds a new dialog on every call: it inflates the share layout, makes the window seven
     * eighths of the screen width, rebuilds the target list and binds it to the grid. On a
     * 1080-pixel-wide screen the width is 1080 * 7 / 8 = 945 pixels, and integer division rounds
     * down any remainder.
     */
    public void showShareDialog() {
        shareDialog = new Dialog(context, R.style.pop_share_dialog);
        // The screen must be measured before the window layout below reads screenWidth.
        updateScreenSize();
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        shareDialog.setContentView(layout);
        shareDialog.getWindow().setLayout(screenWidth * 7 / 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.setCanceledOnTouchOutside(true);

        ImageView closeButton = (ImageView)layout.findViewById(R.id.btn_pop_share_close);
        ImageView share2dImage = (ImageView)layout.findViewById(R.id.img_pop_share_2d);
        Bitmap bitmap = UiUtils.decodeRawBitmap(context, R.drawable.pop_share_octopus_2d_img);
        share2dImage.setImageBitmap(bitmap);
        shareGrid = (GridView)layout.findViewById(R.id.gridview_pop_share);

        // Replacing the field here keeps createProgressDialog's indexes in line with the adapter,
        // which is built from this same list.
        shareTargets = buildShareTargets();

        // SDK levels above 11 get the version4 close background; levels 11 and below get version3.
        if (UiUtils.getSdkVersion() > 11) {
            closeButton.setBackgroundResource(R.drawable.privacy_statement_close_bg_version4);
        } else {
            closeButton.setBackgroundResource(R.drawable.privacy_statement_close_bg_version3);
        }

        closeButton.setOnClickListener(new HelpDismissClickListener(this));

        ShareAdapter adapter = new ShareAdapter(shareTargets, context);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(new HelpItemClickListener(this));

        share2dImage.requestFocus();

        shareDialog.show();
    }

    /**
     * Reads the default display's metrics through the activity's window manager. context is this
     * activity, so the cast holds.
     */
    public void updateScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Sends an ACTION_SEND plain-text intent addressed directly to the package and activity of the
     * target at position item, which must be a valid index into shareTargets. The subject is the
     * share title, and the body goes under both EXTRA_TEXT and sms_body.
     */
    void createProgressDialog(int item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(shareTargets.get(item).packageName, shareTargets.get(item).activityName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.pop_share_share));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.pop_share_content));
        intent.putExtra("sms_body", context.getString(R.string.pop_share_content));
        startActivity(intent);
    }

    /**
     * Asks the PackageManager for activities in one package that accept ACTION_SEND with
     * text/plain in the default category. The empty list made first is replaced by the query
     * result.
     */
    public List<ResolveInfo> queryShareActivities(Context context, String packageName) {
        List<ResolveInfo> resInfos = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        PackageManager pm = context.getPackageManager();
        resInfos = pm.queryIntentActivities(intent, 0);
        return resInfos;
    }

    /**
     * Walks sharePackages in order. getApplicationInfo throws NameNotFoundException for a package
     * it cannot find, and that package is skipped. Every send activity of a found package, except
     * the QQ file entry, becomes one target, so one app can fill several cells.
     */
    private ArrayList<ShareTarget> buildShareTargets() {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<ShareTarget> targetList = new ArrayList<ShareTarget>();
        for (int i = 0; i < sharePackages.length; ++i) {
            try {
                packageManager.getApplicationInfo(sharePackages[i], PackageManager.GET_UNINSTALLED_PACKAGES);
                List<ResolveInfo> resolveList = queryShareActivities(context, sharePackages[i]);
                // A null query result ends the whole scan and returns only the targets gathered so
                // far; later packages are not examined.
                if (resolveList == null)
                    return targetList;
                for (int j = 0; j < resolveList.size(); ++j) {
                    ShareTarget target = new ShareTarget();
                    target.icon = resolveList.get(j).loadIcon(packageManager);
                    target.label = resolveList.get(j).loadLabel(packageManager).toString();
                    target.packageName = sharePackages[i];
                    target.activityName = resolveList.get(j).activityInfo.name;
                    // QQ's file transfer entry is not offered as a share target
                    if (!"com.tencent.mobileqq.activity.qfileJumpActivity".equals(target.activityName))
                        targetList.add(target);
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return targetList;
    }

    /**
     * Keeps the two child views of a grid cell in the cell's tag, so a reused cell needs no
     * findViewById.
     */
    static class ShareViewHolder {

        ImageView iconView;

        TextView labelView;
    }

    /**
     * Grid adapter over share targets; each item's id is simply its position.
     */
    class ShareAdapter extends BaseAdapter {

        private List<ShareTarget> items;

        private LayoutInflater inflater;

        public ShareAdapter(List<ShareTarget> initItems, Context context) {
            items = initItems;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Swaps the backing list without notifying the grid, so the grid shows the change only
         * after it is refreshed.
         */
        public void setItems(List<ShareTarget> newItems) {
            this.items = newItems;
        }

        @Override
        public int getCount() {
            return items.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ShareViewHolder();
                convertView = inflater.inflate(R.layout.pop_share_item, null);
                holder.iconView = (ImageView)convertView.findViewById(R.id.img_pop_share_item);
                holder.labelView = (TextView)convertView.findViewById(R.id.text_pop_share);
                convertView.setTag(holder);
            } else {
                holder = (ShareViewHolder)convertView.getTag();
            }
            final ShareTarget item = items.get(position);
            // A null entry leaves a recycled cell showing its previous icon and label.
            if (item != null) {
                holder.iconView.setImageDrawable(items.get(position).icon);
                holder.labelView.setText(items.get(position).label);
            }

            return convertView;
        }
    }

    /**
     * Gate checked before share, feedback, the experience dialog and turning the experience option
     * on. It returns false, so none of these is blocked.
     */
    private boolean isFeatureBlocked() {
        return false;
    }

    @Override
    protected void onStop() {
        // Popups are closed before the superclass stops the activity, and the observer is
        // unregistered afterwards. Any exception from unregistering is ignored.
        dismissPopups();
        super.onStop();
        try {
            if (systemKeyObserver != null) {
                systemKeyObserver.unregister();
            }
        } catch (Exception e) {
        }
    }

}
