/*
 * Builds a themed dialog for the input method out of one layout: a header with icon and title, a
 * body container that holds one view at a time, an optional switch, and a toolbar with positive
 * and negative buttons. The constructor chooses between the app's own drawables and colors and
 * those in KeyboardTheme, and several setters, the item adapter and show() consult the same
 * useSystemStyle flag to clear or apply UiUtils color filters. Callers fill the body through the
 * show methods or setContentView, all of which end in addBodyView and replace what was there.
 * show() and dismiss() keep LatinIME's dialog-showing flag and two broadcast registrations in
 * step, so a dismissed dialog can be shown again with its receivers registered anew.
 */
package com.brinotro.chocolateime;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.activity.SymbolEditActivity;
import com.brinotro.chocolateime.broadcastreceiver.SystemKeyObserver;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class CustomDialog extends Dialog {

    private LinearLayout backgroundLayout;
    private LinearLayout bodyContainer;
    private TextView titleView;
    private ImageView iconView;
    private LinearLayout toolbar;
    private Drawable backgroundDrawable;
    private Drawable logoDrawable;
    
    private String[] items;
    /**
     * Token of an existing window; when non-null, show() attaches the dialog to that window, and
     * dismiss() clears it after a successful close.
     */
    private IBinder windowToken;
    /**
     * True when the constructor's context was an Activity and SymbolEditActivity.isResumed4() was
     * false; true selects the app's own drawables and colors with filters cleared, false selects
     * KeyboardTheme values with UiUtils filters applied.
     */
    private boolean useSystemStyle;
    /**
     * Text color for body messages and list rows, fixed once in the constructor from the chosen
     * style.
     */
    private int messageColor;
    /**
     * Listens for close-system-dialogs and screen-off broadcasts; dismiss() sets it to null, which
     * is how show() knows to register a new one.
     */
    private SystemKeyObserver keyObserver;
    private CheckBox switchBox;
    /**
     * Registered on every show() and unregistered on every dismiss().
     */
    private BroadcastReceiver dismissReceiver;
    
    /**
     * Package-private so DialogItemClickListener can read it on each row click; set by
     * showItemList.
     */
    DialogInterface.OnClickListener itemListener;
    private Resources resources;
    private Button positiveButton;
    /**
     * Always the application-wide context, not the one passed in, so strings, resources and
     * receiver registrations all go through it.
     */
    private Context context;

    /**
     * A non-Activity context is swapped for its application context before the Dialog is built.
     * The layout must be set before initViews(), which looks its views up; this is the inherited
     * int overload of setContentView, not the View override below. System receivers are registered
     * here, so a built dialog reacts to Home and screen-off even before show().
     */
    public CustomDialog(Context context, int resId) {
        super(context instanceof Activity ? context : context.getApplicationContext(), resId);
        this.setContentView(R.layout.custom_dialog);
        initViews();
        this.context = ChocolateIME.appContext;
        this.useSystemStyle = shouldUseCustomStyle(context);
        resources = this.context.getResources();
        
        // Theme path: drawables and message color come from KeyboardTheme and are tinted through
        // UiUtils.
        if (!this.useSystemStyle) {
            logoDrawable = KeyboardTheme.dialogLogoDrawable;
            backgroundDrawable = KeyboardTheme.dialogBgDrawable;
            this.messageColor = KeyboardTheme.dialogMessageColor;
            UiUtils.applyColorFilterToDrawable(backgroundDrawable);
            UiUtils.applyColorFilterToDrawable(logoDrawable);
        } else {
            // App path: drawables are loaded from resources and any color filter on them is
            // removed, so no tint carries over.
            logoDrawable = resources.getDrawable(R.drawable.ic_dialog_logo);
            backgroundDrawable = resources.getDrawable(R.drawable.custom_dialog_bg);
            this.messageColor = resources.getColor(R.color.dialog_message);
            if (backgroundDrawable != null)
                backgroundDrawable.clearColorFilter();
            if (logoDrawable != null)
                logoDrawable.clearColorFilter();
        }
        
        this.iconView.setBackgroundDrawable(logoDrawable);
        this.backgroundLayout.setBackgroundDrawable(backgroundDrawable);
        // Touching outside cancels, and cancelling ends in the overridden dismiss(), which resets
        // the showing flag and receivers.
        this.setCanceledOnTouchOutside(true);
        registerSystemReceivers();
        // Only created here; it is registered in show().
        this.dismissReceiver = new DismissReceiver(this);
    }

    public CustomDialog(Context context) {
        this(context, R.style.custom_dialog);
    }

    /**
     * Read only in show(), so it must be set before showing.
     */
    public void setWindowToken(IBinder token) {
        this.windowToken = token;
    }

    protected void initViews() {
        iconView = (ImageView) this.findViewById(R.id.dialog_icon);
        titleView = (TextView) this.findViewById(R.id.dialog_title);
        bodyContainer = (LinearLayout) this.findViewById(R.id.dialog_container);
        toolbar = (LinearLayout) this.findViewById(R.id.bt_toolbar);
        backgroundLayout = (LinearLayout) this.findViewById(R.id.layout_background);
        switchBox = (CheckBox) this.findViewById(R.id.cb_switch);
    }

    /**
     * Returns true for an Activity context unless SymbolEditActivity.isResumed4() reports true, in
     * which case false forces the KeyboardTheme path.
     */
    private boolean shouldUseCustomStyle(Context context) {
        boolean useIt = context instanceof Activity;
        if (SymbolEditActivity.isResumed4()) {
            useIt = false;
        }
        return useIt;
    }

    public void setBackgroundRes(int resId) {
        this.backgroundLayout.setBackgroundResource(resId);
    }

    /**
     * A true argument hides the body with GONE so it takes no space; false shows it.
     */
    public void setBodyVisible(boolean hide) {
        if (hide) {
            this.bodyContainer.setVisibility(View.GONE);
        } else {
            this.bodyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A resId of 0 leaves icon null and so removes the icon; on the theme path the drawable is
     * tinted before use.
     */
    public void setIconRes(int resId) {
        Drawable icon = null;
        if (resId != 0) {
            icon = this.context.getResources().getDrawable(resId);
        }
        if (!this.useSystemStyle) {
            UiUtils.applyColorFilterToDrawable(icon);
        }
        this.iconView.setBackgroundDrawable(icon);
    }

    /**
     * Creates a new observer on each call: the Home key and screen-off both dismiss the dialog if
     * it is showing, through DialogDismissCallback and DialogCloseCallback.
     */
    private void registerSystemReceivers() {
        this.keyObserver = new SystemKeyObserver(this.context);
        this.keyObserver.setCallback(new DialogDismissCallback(this));
        this.keyObserver.setScreenOffListener(new DialogCloseCallback(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.keyObserver.register(filter);
    }

    /**
     * Writes into the header's title view, the same one setTitle uses, not into the body.
     */
    public void setMessage(String text) {
        this.titleView.setText(text);
    }

    private void setMessageText(String text) {
        this.setMessage(text);
    }

    @Override
    public void setTitle(int resId) {
        String title = this.context.getString(resId);
        this.titleView.setText(title);
    }

    /**
     * hideHeader hides the title region together with the line under it; hideDivider separately
     * controls the second line, view_line1.
     */
    public void setHeaderVisible(boolean hideHeader, boolean hideDivider) {
        View titleRegion = this.findViewById(R.id.dialog_title_region);
        View divider = this.findViewById(R.id.view_line);
        int visibility = View.VISIBLE;
        if (hideHeader) {
            titleRegion.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            titleRegion.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        divider = findViewById(R.id.view_line1);
        if (hideDivider)
            visibility = View.GONE;
        divider.setVisibility(visibility);
    }

    /**
     * Builds a scrolling text view whose height is capped at the screen height minus 200dp: on a
     * 1920-pixel-tall screen at density 3 the cap is 1920 - 600 = 1320 pixels. A height of -100
     * means wrap content; a gravity of 4 centers the text, any other value centers it only
     * vertically; a textSize of 0 or less keeps the layout's size. The new view replaces whatever
     * the body held.
     */
    public void showStyledText(String text, int color, int height, int textSize, int gravity) {
        Display display = ((WindowManager) this.getContext().getSystemService("window")).getDefaultDisplay();
        int screenHeight = display.getHeight();
        TextView textView = (TextView) ChocolateIME.layoutInflater.inflate(R.layout.text_view_bars, null);
        textView.setMaxHeight(screenHeight - UiUtils.dpToPixelsWithContext(this.getContext(), 200.0F));
        textView.setMovementMethod(new ScrollingMovementMethod());
        
        if (!this.useSystemStyle) {
            UiUtils.applyColorFilter(textView.getPaint());
            // On the theme path the caller's color also passes through UiUtils.tintColor, so it is
            // not used as given.
            color = UiUtils.tintColor(color);
        }
        
        textView.setTextColor(color);
        textView.setText(text);
        
        if (gravity == 4) {
            textView.setGravity(17);
        } else {
            textView.setGravity(16);
        }
        
        if (textSize > 0) {
            // Unit 0 is pixels, so textSize is a raw pixel size.
            textView.setTextSize(0, textSize);
        }
        
        this.addBodyView(textView, height);
    }

    public void showColoredText(String text, int color) {
        // Wrap-content height, the layout's text size and vertical centering.
        this.showStyledText(text, color, -100, 0, 0);
    }

    public void showMessage(String text) {
        this.showColoredText(text, this.messageColor);
    }

    public void showMessageRes(int resId) {
        String text = this.context.getString(resId);
        this.showMessage(text);
    }

    public void showSizedText(String text, int textSize, int color, int gravity) {
        this.showStyledText(text, color, -100, textSize, gravity);
    }

    /**
     * Shows items as a single-choice list in the body with the row at selectedIndex marked; an
     * index outside 0 to length - 1 marks no row. A row click calls listener with the row position
     * and does not dismiss the dialog; the listener is called unchecked, so pass a non-null one.
     */
    public void showItemList(String[] items, int selectedIndex, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        ListView listView = (ListView) ChocolateIME.layoutInflater.inflate(R.layout.list_view, null);
        listView.setOnItemClickListener(new DialogItemClickListener(this));
        listView.setAdapter(new ItemAdapter(items, selectedIndex));
        // Goes through the View override, so the list replaces the body rather than the whole
        // layout.
        this.setContentView(listView);
    }

    /**
     * Clears the body first, so it holds one view at a time. Width is seven eighths of
     * ChocolateIME.screenWidth with integer division, e.g. 1080 * 7 / 8 = 945 pixels; a height of
     * -100 becomes -2, wrap content, and any other value is used as given.
     */
    public void addBodyView(View view, int height) {
        this.bodyContainer.removeAllViews();
        if (height != -100) {
            this.bodyContainer.addView(view, ChocolateIME.screenWidth * 7 / 8, height);
        } else {
            this.bodyContainer.addView(view, ChocolateIME.screenWidth * 7 / 8, -2);
        }
    }

    @Override
    public void setContentView(View view) {
        this.addBodyView(view, -100);
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        String text = this.context.getString(resId);
        this.setPositiveButton(text, null, listener, true);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.setPositiveButton(text, null, listener, true);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener, boolean enabled) {
        this.setPositiveButton(text, null, listener, enabled);
    }

    /**
     * Looks up and stores the positive button, which setPositiveEnabled relies on; a null drawable
     * removes the button background. Text color comes from the chosen style, and falls back to the
     * app's dialog_text_default list when the theme has none.
     */
    public void setPositiveButton(String text, Drawable drawable, DialogInterface.OnClickListener listener, boolean enabled) {
        ColorStateList textColor = null;
        this.positiveButton = (Button) this.findViewById(R.id.positiveButton);
        this.positiveButton.setText(text);
        this.positiveButton.setBackgroundDrawable(drawable);
        
        if (!this.useSystemStyle) {
            UiUtils.applyColorFilter(this.positiveButton.getPaint());
            textColor = KeyboardTheme.dialogTextColors;
        } else {
            textColor = resources.getColorStateList(R.color.dialog_text_default);
        }
        
        if (textColor == null) {
            textColor = this.context.getResources().getColorStateList(R.color.dialog_text_default);
        }
        
        this.positiveButton.setTextColor(textColor);
        this.positiveButton.setVisibility(View.VISIBLE);
        this.toolbar.setVisibility(View.VISIBLE);
        // The separator between the buttons copies the negative button's visibility, so it shows
        // only if that button is already visible when this runs.
        this.findViewById(R.id.view_line2).setVisibility(this.findViewById(R.id.negativeButton).getVisibility());
        // Clicks dismiss the dialog and then report DialogInterface.BUTTON_POSITIVE (-1).
        this.positiveButton.setOnClickListener(new DialogButtonListener(this, listener));
        this.positiveButton.setEnabled(enabled);
    }

    /**
     * Needs a prior call of the four-argument setPositiveButton, directly or through its
     * overloads; until then the field is null.
     */
    public void setPositiveEnabled(boolean enabled) {
        this.positiveButton.setEnabled(enabled);
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        String text = this.context.getString(resId);
        this.setNegativeButton(text, null, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.setNegativeButton(text, null, listener);
    }

    /**
     * Same styling as the positive button, but the button is not stored; clicks report -2 and
     * leave the dialog open.
     */
    public void setNegativeButton(String text, Drawable drawable, DialogInterface.OnClickListener listener) {
        Button button = (Button) this.findViewById(R.id.negativeButton);
        button.setText(text);
        button.setBackgroundDrawable(drawable);
        ColorStateList textColor = null;
        
        if (!this.useSystemStyle) {
            UiUtils.applyColorFilter(button.getPaint());
            textColor = KeyboardTheme.dialogTextColors;
        } else {
            textColor = this.context.getResources().getColorStateList(R.color.dialog_text_default);
        }
        
        if (textColor == null) {
            textColor = this.context.getResources().getColorStateList(R.color.dialog_text_default);
        }
        
        button.setTextColor(textColor);
        button.setVisibility(View.VISIBLE);
        this.toolbar.setVisibility(View.VISIBLE);
        // Mirrors the positive button, so the separator shows only when both buttons are visible.
        this.findViewById(R.id.view_line2).setVisibility(this.findViewById(R.id.positiveButton).getVisibility());
        button.setOnClickListener(new NegativeButtonListener(this, listener));
    }

    /**
     * Unlike the other overloads, this one applies no styling and does not store positiveButton;
     * the separator follows the visibility just given, and clicks go to SingleButtonListener,
     * which reports -2 and does not dismiss.
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener, int visibility) {
        Button button = (Button) this.findViewById(R.id.positiveButton);
        button.setText(text);
        button.setVisibility(visibility);
        this.toolbar.setVisibility(View.VISIBLE);
        this.findViewById(R.id.view_line2).setVisibility(this.findViewById(R.id.positiveButton).getVisibility());
        button.setOnClickListener(new SingleButtonListener(this, listener));
    }

    /**
     * Always uses KeyboardTheme's color and switch drawable with a filter applied, whatever
     * useSystemStyle says.
     */
    public void setSwitch(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.switchBox.setVisibility(View.VISIBLE);
        this.switchBox.setChecked(checked);
        this.switchBox.setTextColor(KeyboardTheme.dialogMessageColor);
        Drawable buttonDrawable = this.context.getResources().getDrawable(KeyboardTheme.switchDrawableRes);
        buttonDrawable = UiUtils.applyColorFilterToDrawable(buttonDrawable);
        this.switchBox.setButtonDrawable(buttonDrawable);
        this.switchBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void show() {
        // The flag is set before anything can fail; a failed show relies on the catch's dismiss()
        // to clear it.
        LatinIME.setCustomDialogShowing(true);
        ColorStateList textColor;
        int lineColor = 0;
        
        if (!this.useSystemStyle) {
            lineColor = KeyboardTheme.dialogLineColor;
            textColor = KeyboardTheme.dialogTextColors;
            lineColor = UiUtils.tintColor(lineColor);
            UiUtils.applyColorFilter(titleView.getPaint());
        } else {
            // Fixed line color for the app path.
            lineColor = -2002081110;
            textColor = resources.getColorStateList(R.color.dialog_text_default);
        }
        
        // Registered on each show and unregistered in dismiss(); a broadcast with this action goes
        // to DismissReceiver.
        this.context.registerReceiver(this.dismissReceiver, new IntentFilter("android.intent.action.ACTION_HABIT_BACKUP_STATUS"));
        // dismiss() drops the observer, so a second show() registers a fresh one.
        if (this.keyObserver == null) {
            registerSystemReceivers();
        }
        View view = findViewById(R.id.view_line);
        view.setBackgroundColor(lineColor);
        view = findViewById(R.id.view_line1);
        view.setBackgroundColor(lineColor);
        view = findViewById(R.id.view_line2);
        view.setBackgroundColor(lineColor);
        this.titleView.setTextColor(textColor);
        
        try {
            Window window = this.getWindow();
            // With a token, the window is tied to it as TYPE_APPLICATION_ATTACHED_DIALOG and
            // FLAG_ALT_FOCUSABLE_IM is added; without one the window keeps its defaults.
            if (this.windowToken != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.token = this.windowToken;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(params);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            window.setWindowAnimations(android.R.style.Animation_Dialog);
            super.show();
        } catch (Exception e) {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        LatinIME.setCustomDialogShowing(false);
        
        try {
            this.context.unregisterReceiver(this.dismissReceiver);
        } catch (Exception e) {
        }
        try {
            super.dismiss();
            this.windowToken = null;
            if (this.keyObserver != null) {
                this.keyObserver.unregister();
                this.keyObserver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rows show text in messageColor, with an indicator only on selectedIndex; row views are
     * reused through ItemViewHolder tags.
     */
    class ItemAdapter extends BaseAdapter {
        private String[] items;
        private int selectedIndex;

        public ItemAdapter(String[] items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list.
            return this.items == null ? 0 : this.items.length;
        }

        @Override
        public Object getItem(int position) {
            return this.items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = ChocolateIME.layoutInflater.inflate(R.layout.custom_dialog_item, null);
                holder = new ItemViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.custom_dialog_text_id);
                holder.indicator = (ImageView) convertView.findViewById(R.id.custom_dialog_image_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            
            // The indicator's drawable is tinted or cleared to match the style each time it is
            // shown.
            if (position == this.selectedIndex) {
                if (useSystemStyle) {
                    holder.indicator.getDrawable().clearColorFilter();
                } else {
                    UiUtils.applyColorFilterToDrawable(holder.indicator.getDrawable());
                }
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
            
            holder.titleText.setText(this.items[position]);
            
            if (!useSystemStyle) {
                UiUtils.applyColorFilter(holder.titleText.getPaint());
            }
            
            holder.titleText.setTextColor(messageColor);
            return convertView;
        }
    }

    /**
     * Holds a row's subviews in its tag so a reused row skips the findViewById lookups.
     */
    static class ItemViewHolder {
        ImageView indicator;
        TextView titleText;
    }
}
