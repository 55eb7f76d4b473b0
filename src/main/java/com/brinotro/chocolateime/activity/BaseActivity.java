/*
 * Serves as the base screen class: it applies a theme before creation, records whether the screen
 * was started from outside the app, listens for the finish action, and sends that broadcast itself
 * when an externally launched screen finishes. Every start of another activity passes through
 * overrides that mark the intent as internal, play a slide transition and turn a missing activity
 * into a toast. initActionBar builds a shared action bar from layout views, and the setters
 * afterwards act only on views it found. Threads passed to addPendingTask are interrupted on pause
 * and forgotten on stop, while dialogState tracks one managed progress dialog. Account, token and
 * user info are fetched through request objects.
 */
package com.brinotro.chocolateime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.DeviceInfo;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.RegisterRequest;
import com.brinotro.chocolateime.net.request.TokenRequest;
import com.brinotro.chocolateime.net.request.UserInfoRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.thread.StoppableThread;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.BroadcastHelper;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * A missing extra is read as true, so any intent that does not carry it counts as an external
     * launch; the start overrides below add false.
     */
    public static final String EXTRA_EXTERNAL = "com.brinotro.chocolateime.extra_external";
    /**
     * Despite the name, broadcastFinishActivities stores the sender's hashCode here as an int, not
     * a class name.
     */
    public static final String EXTRA_ACTIVITY_NAME = "com.brinotro.chocolateime.extra_activity_name";
    public static final String EXTRA_TAB_INDEX = "com.brinotro.chocolateime.extra_tab_index";
    public static final String ACTION_FINISH_ACTIVITIES = "com.brinotro.chocolateime.ACTION_FINISH_ACTIVITIES";
    public static final String ACTION_RECREATE_ACTIVITY = "com.brinotro.chocolateime.ACTION_RECREATE_ACTIVITY";

    /**
     * requestLoginState calls this directly with action 0, a null exception and the current
     * account when nothing has to be fetched.
     */
    public interface ResultCallback {
        public void onResult(int action, AppException e, Account account);
    }

    private BroadcastReceiver finishReceiver;
    /**
     * Filled by addPendingTask, interrupted in onPause and emptied in onStop; null entries are
     * skipped by the interrupt loop.
     */
    private final List<ProtocolRunner.ProtocolThread> pendingTasks = new ArrayList<ProtocolRunner.ProtocolThread>();
    /**
     * True only between onResume and onPause.
     */
    private boolean resumed;
    private boolean externalLaunch; // whether the activity was launched from
                                    // outside the app; defaults to true

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Tells if current activity was launched from outside the app.
     * 
     * @return true if this is an external launch
     */
    public boolean isExternalLaunch() {
        return externalLaunch;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window and the views created
        // afterwards use it; subclasses change it by overriding getThemeResId.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        externalLaunch = getIntent().getBooleanExtra(EXTRA_EXTERNAL, true);

        finishReceiver = new BaseFinishReceiver(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver outlives the activity.
        BroadcastHelper.registerReceiver2(finishReceiver, new IntentFilter(ACTION_FINISH_ACTIVITIES));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Cancel any on-going protocol thread
        for (final ProtocolRunner.ProtocolThread task : pendingTasks) {
            if (task != null && task.isAlive()) {
                task.interrupt();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the list is cleared, threads added before a stop are no longer interrupted by a
        // later pause.
        pendingTasks.clear();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no finish broadcast reaches the receiver while
        // the activity is being torn down.
        BroadcastHelper.unregisterReceiver2(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets its new intent here, so the launch flag is read again with the
        // same default of true.
        externalLaunch = intent.getBooleanExtra(EXTRA_EXTERNAL, true);
    }

    /**
     * Broadcasts a finish request first when launched externally.
     * 
     * @see #broadcastFinish()
     */
    @Override
    public void finish() {
        // Only external launches broadcast, so the receivers get a finish request carrying this
        // activity's hash code before it closes.
        if (externalLaunch) {
            broadcastFinish();
        }
        super.finish();
        // The transition is applied right after finish, as overridePendingTransition requires;
        // true selects the right-in and right-out pair.
        applyTransition(true);
    }

    /**
     * Finishes current activity without broadcasting a finish request.
     */
    public void finishWithoutBroadcast() {
        super.finish();
        applyTransition(true);
    }

    public void broadcastFinish() {
        broadcastFinishActivities(this);
    }

    public static void broadcastFinishActivities(final Activity activity) {
        final Intent intent = new Intent(ACTION_FINISH_ACTIVITIES);
        if (activity != null) {
            // With a null activity the intent carries no sender extra at all.
            intent.putExtra(EXTRA_ACTIVITY_NAME, activity.hashCode());
        }
        BroadcastHelper.sendBroadcastSync2(intent);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Set up action bar.
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    protected View actionbar;
    /**
     * Filled by initActionBar; all of them stay null when the layout has no actionbar view, which
     * is why each setter below checks for null.
     */
    private View actionbarBack;
    private ImageView backArrow;
    private TextView backText;
    private TextView titleText;
    private ImageView titleLogo;
    View actionbarRight;
    private ImageView rightImage;
    private TextView rightText;


    /**
     * Default bar: the activity's own title, no logo, back shown, no right action.
     */
    protected void setupActionBar() {
        setupActionBarWithLogo(false);
    }

    protected final void setupActionBarWithLogo(final boolean showLogo) {
        initActionBar(getTitle(), showLogo, true, 0, null, null);
    }

    protected final void setupActionBarWithBack(final boolean showLogo, final boolean showBack) {
        initActionBar(getTitle(), showLogo, showBack, 0, null, null);
    }

    protected final void setupActionBarWithTitle(final boolean showLogo, final CharSequence title) {
        initActionBar(title, showLogo, true, 0, null, null);
    }

    protected final void setupActionBarWithRight(final CharSequence title, final boolean showLogo, final int rightImageResId,
            final CharSequence rightText) {
        initActionBar(title, showLogo, true, rightImageResId, rightText, null);
    }

    protected final void setupActionBarFull(final CharSequence title, final boolean showLogo, final boolean showBack, final int rightImageResId,
            final CharSequence rightText) {
        initActionBar(title, showLogo, showBack, rightImageResId, rightText, null);
    }

    /**
     * setContentView must run first, or findViewById finds no bar and nothing is set up. Once the
     * bar exists, the layout must also contain the title, logo, back and right child views,
     * because they are used without null checks.
     */
    protected final void initActionBar(final CharSequence title, final boolean showLogo, final boolean showBack, final int rightImageResId,
            final CharSequence rightText, final View.OnClickListener rightListener) {
        actionbar = findViewById(R.id.actionbar);
        if (actionbar == null) {
            return;
        }

        // Init title text
        titleText = (TextView) findViewById(R.id.actionbar_title_text);
        titleText.setText(title);

        // Init title logo
        titleLogo = (ImageView) findViewById(R.id.actionbar_title_logo);
        titleLogo.setVisibility(showLogo ? View.VISIBLE : View.GONE);

        // Init back arrow
        actionbarBack = findViewById(R.id.actionbar_back_container);
        backArrow = (ImageView) findViewById(R.id.actionbar_back_arrow);
        backText = (TextView) findViewById(R.id.actionbar_back_text);
        actionbarBack.setOnClickListener(new BaseBackClickListener(this));
        actionbarBack.setVisibility(showBack ? View.VISIBLE : View.GONE);

        // Init right
        actionbarRight = findViewById(R.id.actionbar_right_container);
        rightImage = (ImageView) findViewById(R.id.actionbar_right_image);
        this.rightText = (TextView) findViewById(R.id.actionbar_right_text);
        // None of the setup helpers above pass a listener, so the right area gets a click listener
        // only when initActionBar is called directly.
        updateRightAction(rightImageResId, rightText, rightListener);
    }

    private void updateRightAction(final int rightImageResId, final CharSequence rightText, final View.OnClickListener rightListener) {
        if (actionbar == null) {
            return;
        }

        // The image wins over the text: an image id of 5 with text "Save" shows only the image. An
        // id of 0 or less shows the text if it is non-empty, and otherwise hides the area and
        // clears its listener.
        if (rightImageResId > 0) {
            actionbarRight.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
            this.rightText.setVisibility(View.GONE);
            rightImage.setImageResource(rightImageResId);
            actionbarRight.setOnClickListener(rightListener);
        } else if (!TextUtils.isEmpty(rightText)) {
            actionbarRight.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);
            this.rightText.setVisibility(View.VISIBLE);
            this.rightText.setText(rightText);
            actionbarRight.setOnClickListener(rightListener);
        } else {
            actionbarRight.setVisibility(View.GONE);
            actionbarRight.setOnClickListener(null);
        }
        // The touch listener is attached in every branch, including when the right area is hidden.
        final BaseActivityTouchListener listener = new BaseActivityTouchListener(this);
        rightImage.setOnTouchListener(listener);
        this.rightText.setOnTouchListener(listener);
    }

    public void setTitleText(final String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public void setBackText(final String text) {
        // The text changes only while the back label is visible; a hidden label keeps its old
        // text.
        if (backText != null && backText.getVisibility() == View.VISIBLE) {
            backText.setText(text);
        }
    }

    public void setRightText(final String text) {
        if (rightText != null && rightText.getVisibility() == View.VISIBLE) {
            rightText.setText(text);
        }
    }

    /**
     * Applies to the container and the text view, but leaves the right image's own visibility
     * unchanged.
     */
    public void setRightVisibility(final int visibility) {
        if (actionbarRight != null) {
            actionbarRight.setVisibility(visibility);
        }

        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    public void setTitleTint(final boolean isUserLogout) {
        // The color is changed only when the flag is false; passing true leaves the current color
        // as it is.
        if (titleText != null && !isUserLogout) {
            final int color = getBaseContext().getResources().getColor(R.color.lair_lottery_consume_point_color);
            titleText.setTextColor(color);
        }
    }

    public void setRightLongClickListener(final View.OnLongClickListener listener) {
        // Checked at call time, so a listener set while the right area is hidden is dropped, even
        // if the area is shown later.
        if (actionbarRight != null && actionbarRight.getVisibility() == View.VISIBLE) {
            actionbarRight.setOnLongClickListener(listener);
        }
    }

    public void hideActionBar() {
        if (actionbar != null) {
            actionbar.setVisibility(View.GONE);
        }
    }

    public int getThemeResId() {
        return R.style.def_theme;
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Used for tracking on-going protocol threads
    // /////////////////////////////////////////////////////////////////////////////////
    public void addPendingTask(final ProtocolRunner.ProtocolThread task) {
        // A thread stays listed until onStop clears the list, even after it has finished.
        pendingTasks.add(task);
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Sliding transition between activities
    // /////////////////////////////////////////////////////////////////////////////////
    protected void applyTransition(final boolean flipped) {
        // true is used when finishing and false when starting an activity, so the two directions
        // mirror each other.
        if (flipped) {
            overridePendingTransition(R.anim.activity_transition_right_in, R.anim.activity_transition_right_out);
        } else {
            overridePendingTransition(R.anim.activity_transition_left_in, R.anim.activity_transition_left_out);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // All method that start activity
    // /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        try {
            // For every activity that launched from within app, append
            // FALSE to EXTRA_EXTERNAL
            if (!intent.hasExtra(EXTRA_EXTERNAL)) {
                intent.putExtra(EXTRA_EXTERNAL, false);
            }

            super.startActivityForResult(intent, requestCode);
            // The transition is applied after the start succeeds; when the start throws, no
            // transition is played.
            applyTransition(false);
        } catch (final ActivityNotFoundException e) {
            // Show a message instead of crashing.
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                Toast.makeText(this, "Activity " + intent.getComponent().getClassName() + " not found.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        try {
            if (!intent.hasExtra(EXTRA_EXTERNAL)) {
                intent.putExtra(EXTRA_EXTERNAL, false);
            }

            super.startActivityForResult(intent, requestCode, options);
            applyTransition(false);
        } catch (final ActivityNotFoundException e) {
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                Toast.makeText(this, "Activity " + intent.getComponent().getClassName() + " not found.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment, final Intent intent, final int requestCode) {
        try {
            if (!intent.hasExtra(EXTRA_EXTERNAL)) {
                intent.putExtra(EXTRA_EXTERNAL, false);
            }

            super.startActivityFromFragment(fragment, intent, requestCode);
            applyTransition(false);
        } catch (final ActivityNotFoundException e) {
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                Toast.makeText(this, "Activity " + intent.getComponent().getClassName() + " not found.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityFromFragment(final android.app.Fragment fragment, final Intent intent, final int requestCode) {
        try {
            if (!intent.hasExtra(EXTRA_EXTERNAL)) {
                intent.putExtra(EXTRA_EXTERNAL, false);
            }

            super.startActivityFromFragment(fragment, intent, requestCode);
            applyTransition(false);
        } catch (final ActivityNotFoundException e) {
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                Toast.makeText(this, "Activity " + intent.getComponent().getClassName() + " not found.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityFromFragment(final android.app.Fragment fragment, final Intent intent, final int requestCode, final Bundle options) {
        try {
            if (!intent.hasExtra(EXTRA_EXTERNAL)) {
                intent.putExtra(EXTRA_EXTERNAL, false);
            }

            super.startActivityFromFragment(fragment, intent, requestCode, options);
            applyTransition(false);
        } catch (final ActivityNotFoundException e) {
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                Toast.makeText(this, "Activity " + intent.getComponent().getClassName() + " not found.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Util methods
    // /////////////////////////////////////////////////////////////////////////////////

    public static void startSettingActivity(final Context context, final boolean showSplash) {
        final Intent intent = new Intent(context, SettingActivity.class);
        // The splash flag travels under the plain key "show.splash", not one of the constants
        // above.
        intent.putExtra("show.splash", showSplash);
        context.startActivity(intent);
    }

    protected boolean checkNetwork() {
        // On no connection the user gets a toast and the caller gets false, so callers should skip
        // the network work.
        if (!NetworkState.isConnected()) {
            UiUtils.showToastBottom(getBaseContext(), getBaseContext().getResources().getString(R.string.theme_selection_no_network), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    // Returns the parent activity when embedded in one, otherwise this
    public Activity getHostActivity() {
        // getParent is non-null only when this activity is embedded in another, and dialogs are
        // then built on that parent.
        return (getParent() != null) ? getParent() : this;
    }

    public void onBeforeLoad() {
        // Do nothing by default
    }

    public void onAfterLoad() {
        // Do nothing by default
    }

    public void onRefresh() {
        // Do nothing by default
    }

    // /////////////////////////////////////////////////////////////////////
    // Used for holding progress bars
    // /////////////////////////////////////////////////////////////////////

    private CustomDialog secondaryDialog;
    public CustomDialog progressDialog;
    /**
     * -1 means no progress dialog; showProgressDialog uses only id 1, while onCreateDialog also
     * accepts 2.
     */
    private int dialogState = -1;
    private int progressMessageRes;
    StoppableThread progressCallback;
    boolean cancelable;

    public void showProgress(final int id) {
        // The dialog made this way is flagged as cancelable.
        showProgressWithCallback(id, new StoppableThread());
    }

    public void showProgressWithCallback(final int id, final StoppableThread callback) {
        showProgressDialog(id, callback, true);
    }

    /**
     * Synchronized with dismissProgress and isProgressShowing on this instance. showDialog creates
     * the dialog through onCreateDialog only the first time, so a message id passed while the
     * dialog still exists does not change its text. Exceptions are swallowed, and dialogState
     * stays 1 even if showing failed.
     */
    public synchronized void showProgressDialog(final int id, final StoppableThread callback, final boolean cancelable) {
        progressMessageRes = id;
        progressCallback = callback;
        this.cancelable = cancelable;
        try {
            dialogState = 1;
            showDialog(dialogState);
        } catch (final Exception e) {
        }
    }

    public synchronized void dismissProgress() {
        try {
            // dialogState becomes -1 once the dialog is removed, or when removing it throws.
            if (dialogState != -1) {
                // removeDialog discards the managed dialog, so the next show builds a new one with
                // the current message.
                removeDialog(dialogState);
                this.progressDialog = null;
                dialogState = -1;
            }
        } catch (final Exception e) {
            Logger.debug("closeProgressBar", "Dialog is not present");
            // The state is reset on failure too, so a later show is not blocked.
            dialogState = -1;
        }
    }

    protected void onProgressHidden() {
        // Default ignore the call
    }

    /**
     * Whether there is a progress dialog showing.
     * 
     * @return True if a progress dialog is shown, false otherwise.
     */
    public synchronized boolean isProgressShowing() {
        // Reflects dialogState only, not whether the dialog is actually on screen.
        return dialogState != -1;
    }

    @Override
    protected Dialog onCreateDialog(final int dialogType) {
        switch (dialogType) {
            // Ids 1 and 2 give the progress dialog; any other id goes to the superclass.
            case 1:
            case 2:
                return createProgressDialog(dialogType);
        }
        return super.onCreateDialog(dialogType);
    }

    private Dialog createProgressDialog(final int dialogType) {
        // Built on the host activity, so an embedded activity gets a dialog attached to its
        // parent.
        progressDialog = new CustomDialog(getHostActivity());
        final LayoutInflater inflater = (LayoutInflater) getHostActivity().getSystemService(
                LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.circle_progress, null);
        progressDialog.setContentView(layout);
        // A message id of 0 falls back to the default processing string.
        progressDialog.setMessage(getString(progressMessageRes != 0 ? progressMessageRes
                : R.string.processing_refresh));
        // Back and outside touches do not cancel it; key events go to BaseBackKeyListener instead.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new BaseBackKeyListener(this));
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Utilities
    // //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Passes the current account to the callback, or starts a task that
     * fetches it when the account or its token is missing.
     * 
     * @param resultCallback
     *            the callback receiving the result
     * @return the thread handle to the work, or null if no task was started.
     */
    public ProtocolRunner.ProtocolThread requestLoginState(final ResultCallback resultCallback) {
        // Stays null when an account with a token already exists, so callers must handle a null
        // return.
        ProtocolRunner.ProtocolThread thread = null;
        final Account account = Account.getInstance();
        final boolean hasAccount = account != null;
        // hasToken is false whenever the account is null.
        final boolean hasToken = account != null && account.hasToken();
        if (!hasAccount || !hasToken) {
            // No account gives flags true and false; an account without a token gives false and
            // true.
            final ActivityTask task = new ActivityTask(this, !hasAccount, hasAccount && !hasToken);
            thread = ProtocolRunner.start(task, new ResultCallbackAdapter(this, resultCallback));
        } else {
            // The callback runs at once on the caller's thread, before this method returns.
            resultCallback.onResult(0, null, account);
        }
        return thread;
    }

    /**
     * Runs the register, token and user info requests as needed.
     * 
     * @param register
     *            if true the device is registered first
     * @param refreshToken
     *            if true the token will be refreshed
     * @throws Exception
     *             if a request fails
     */
    public void syncUserData(final boolean register, final boolean refreshToken) throws Exception {

        // The requests run in order, and any execute that throws stops the rest; a failing
        // register request means no token or user info request is made.
        if (register) {
            final DeviceInfo info = LatinIME.getDeviceInfo();
            // When no device info is available, the IMEI from UiUtils is sent instead; the second
            // argument is always empty.
            final String infoStr = (info == null) ? UiUtils.getImei(this) : info.buildDeviceInfo();
            new RegisterRequest(infoStr, "").execute();
            new TokenRequest().execute();
            new UserInfoRequest().execute();

        } else if (refreshToken) {
            // A token refresh is always followed by a user info request.
            new TokenRequest().execute();
            new UserInfoRequest().execute();

        } else {
            // With neither flag set, only the user info is fetched.
            new UserInfoRequest().execute();
        }
    }
}
