/*
 * Runs a paged first-run guide: onCreate marks the guide as shown in AppSettings, binds the views
 * and starts a background GifLoadTask through ProtocolRunner that decodes two GIF resources.
 * createPageViews turns a GIF list into page views, five pages including three web pages when the
 * network is connected or one page per GIF otherwise, and MyPagerAdapter hands those prebuilt
 * views to the ViewPager. MyOnPageChangeListstener then keeps the dot indicators, the finish text
 * and the experience-plan row in step with the selected page. The shared state is the views list,
 * currentPage and the dot and layout fields, all bound in initViews before any page is selected.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.PrivacyStatementDialog;
import com.brinotro.octopusime.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GuideFunctionActivity extends BaseActivity{
	/**
	 * Base for the three page URLs, which are joined by string concatenation when each instance is
	 * constructed.
	 */
	private static final String baseUrl="http://guide.example/";
    private final String page2Url = baseUrl + "page/page2.html";
    private final String page3Url = baseUrl + "page/page3.html";
    private final String page4Url = baseUrl + "page/page4.html";
    /**
     * Written to AppSettings next to the display flag in onCreate, so the stored value records
     * which guide revision was shown.
     */
    public final static int guideVersion = 1;
    private Context context;
    private Resources resources;
    /**
     * Index of the selected page, 0 to 4; reset in onCreate and otherwise set only by
     * onPageSelected.
     */
    private int currentPage = 0;
    ViewPager viewPager;
    
    /**
     * Page list read by onPageSelected, where a size of 2 marks the offline layout; onDestroy
     * clears it and sets it to null.
     */
    ArrayList<View> views = new ArrayList<View>();
    /**
     * Read only by decodeResource; while it stays at 0 the width test there fails and the RGB_565
     * branch is taken.
     */
    private int imageWidth = 0;
    private View dot1, dot2, dot3, dot4,dot5;
    CheckBox wifiCheckBox;
    private LinearLayout wifiLayout, dotLayout;
    private TextView wifiValidText, finishText, userExperienceText,userExperienceYinText;
    View progressView;
    PrivacyStatementDialog sharePopup;
    boolean finished = false;
    /**
     * Separate from GifLoadTask's own gifs list, which is the one the background task fills.
     */
    List<GifDrawable> gifs = new ArrayList<GifDrawable>();
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the activity,
     * so posted work runs on that thread.
     */
    Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_function);

        context = this;
        // The flag and version are stored before any view work, so the guide counts as shown even
        // if the user leaves on the first page.
        AppSettings.putBoolean("guide_function_display", false);
        AppSettings.putInt("guide_function_display_version",
                GuideFunctionActivity.guideVersion);
        resources = context.getResources();
        // initViews binds every view field that the page listener and dialogs use, so it must run
        // before pages can be selected.
        initViews();
        currentPage = 0;
        views.clear();

        // Assigned before loadGifs starts the background task, so the field is already set for the
        // whole load.
        pendingRunnable = new GuideFunctionLayoutRunnable(this);
        loadGifs();
    }
    
    
    private void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.viewpager_guide_function);
        dotLayout = (LinearLayout) this.findViewById(R.id.lin_view_dot);
        wifiLayout = (LinearLayout) this.findViewById(R.id.lin_guide_function_wifi);
        // The experience-plan row starts GONE and is revealed only on the last page by
        // showWifiLayout.
        wifiLayout.setClickable(true);
        wifiLayout.setVisibility(View.GONE);
        wifiCheckBox = (CheckBox) this.findViewById(R.id.checkbox_guide_function_wifi_valid);
        // The stored preference defaults to true and is written straight back, so a value is saved
        // even if the user never touches the box.
        wifiCheckBox.setChecked(AppSettings.loadUserExpImprovePlans(true));
        AppSettings.setUserExpImprovePlans(wifiCheckBox.isChecked());
        dot1 = this.findViewById(R.id.view_guide_fun_dot1);
        dot2 = this.findViewById(R.id.view_guide_fun_dot2);
        dot3 = this.findViewById(R.id.view_guide_fun_dot3);
        dot4 = this.findViewById(R.id.view_guide_fun_dot4);
        dot5 = this.findViewById(R.id.view_guide_fun_dot5);
        
        // Dot 1 starts highlighted to match currentPage 0.
        dot1.setBackgroundResource(R.drawable.guide_function_dot_seclected);
        dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        
        // createPageViews makes the same connectivity check, and the visible dot count matches the
        // page count only when both checks give the same answer: five dots online, two offline.
        if (NetworkState.isConnected()) {
            dot1.setVisibility(View.VISIBLE);
            dot2.setVisibility(View.VISIBLE);
            dot3.setVisibility(View.VISIBLE);
            dot4.setVisibility(View.VISIBLE);
            dot5.setVisibility(View.VISIBLE);
        } else {
            dot1.setVisibility(View.VISIBLE);
            dot2.setVisibility(View.VISIBLE);
            dot3.setVisibility(View.GONE);
            dot4.setVisibility(View.GONE);
            dot5.setVisibility(View.GONE);
            
            // With dots 3 to 5 gone, dot2 becomes the last visible dot, so its right margin is
            // dropped.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dot2.getLayoutParams();
            param.rightMargin = 0;
            dot2.setLayoutParams(param);
        }
        
        wifiValidText = (TextView) this.findViewById(R.id.text_guide_function_wifi_valid);
        finishText = (TextView) this.findViewById(R.id.text_guide_function_finish);
        // The finish text stays hidden until a last page is selected.
        finishText.setClickable(true);
        finishText.setVisibility(View.GONE);
        userExperienceYinText = (TextView) this.findViewById(R.id.text_guide_function_user_exper_yin);
        userExperienceText = (TextView) this.findViewById(R.id.text_guide_function_user_exper);
        progressView = findViewById(R.id.progress_guide);
        // Each listener is given the activity itself, so the handlers can reach its fields and
        // package-visible methods such as hideWifiLayout and showSharePopup.
        wifiLayout.setOnClickListener(new GuideFunctionCheckListener(this));

        finishText.setOnClickListener(new GuideFunctionSkipListener(this));

        userExperienceText.setOnClickListener(new GuideFunctionNextClickListener(this));

    }
    
    
    GifLoadTask gifLoadTask;

    Runnable pendingRunnable;
    /**
     * Run by ProtocolRunner; execute decodes each id in resourceIds into a GifDrawable using the
     * activity's resources, keeping the order first then fifth that createPageViews relies on for
     * indexes 0 and 1.
     */
    class GifLoadTask extends BroadcastTask{
        private List<GifDrawable> gifs = new ArrayList<GifDrawable>();
        private int[] resourceIds = new int[]{R.drawable.img_guide_fun_first,R.drawable.img_guide_fun_fifth};
        @Override
        public void execute() throws Exception {
            // An IOException stops the loop and is only printed, so the list can end with 0 or 1
            // entries instead of 2.
            try {
                for(int resid: resourceIds){
                    GifDrawable gifDrawable = new GifDrawable(resources, resid);
                    gifs.add(gifDrawable);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Returns the task's own list, not a copy.
         */
        public List<GifDrawable> getGifs(){
            return gifs;
        }
    }
    private void loadGifs(){
        // Kept in gifLoadTask so the task and its decoded GIFs stay reachable after start returns.
        gifLoadTask = new GifLoadTask();
        ProtocolRunner.start(gifLoadTask, new GuideFunctionLoadListener(this));
    }
    
    private void showWifiLayout() {
        // Enabled and visible together, so the row both shows and accepts clicks.
        wifiLayout.setEnabled(true);
        wifiLayout.setVisibility(View.VISIBLE);
    }
    
    final void hideWifiLayout() { 
        // INVISIBLE keeps the row's space in the layout, whereas the GONE set just before in
        // onPageSelected frees it; after hideWifiLayout the final state is INVISIBLE.
        wifiLayout.setEnabled(false);
        wifiLayout.setVisibility(View.INVISIBLE);

    }

    // Five pages (three of them web pages) when connected, otherwise one page per local GIF.
    ArrayList<View> createPageViews(List<GifDrawable> gifs) {
        ArrayList<View> pageViews = new ArrayList<View>();
        LayoutInflater factory = LayoutInflater.from(context);
        
        int page;
        if (NetworkState.isConnected()) {
            page = 5;
        } else {
            // Offline, the page count follows the loaded GIFs, 2 when both decoded.
            page = gifs.size();
        }
        
        View view;
        PageHolder holder;
        for (int i = 0; i < page; i++) {
            // Inflated with a null parent; the ViewPager attaches each view later through
            // MyPagerAdapter.instantiateItem.
            view = factory.inflate(R.layout.viewflipper_guide_function_item, null);
            holder = new PageHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.img_viewflipper);
            holder.webView = (WebView) view.findViewById(R.id.webview_guide);
            holder.emptyView = (TextView) view.findViewById(R.id.guide_empty_view);
            holder.logoView = (ImageView) view.findViewById(R.id.img_logo_360);
            
            // Zoom is disabled and JavaScript enabled on every page's WebView, even on pages that
            // keep it hidden.
            WebSettings settings = holder.webView.getSettings();
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
            // The holder is stored as the view's tag so its child views can be recovered without
            // another lookup.
            view.setTag(holder);
            // Hidden by default; only the web-page cases below make it visible.
            holder.webView.setVisibility(View.GONE);
            switch (i) {
                case 0:
                    holder.imageView.setImageDrawable(gifs.get(0));
                    if (UiUtils.isDebugOrMarketChannel()) {
                        holder.logoView.setVisibility(View.VISIBLE);
                    }
                    view.setBackgroundResource(R.drawable.img_guide_fun_first_bg);
                    break;

                case 1:
                    // Tells the two modes apart: online, page is 5 and gifs holds 2, so page 2 is
                    // a web page; offline, 2 equals 2, so the second GIF is shown instead and
                    // becomes the last page.
                    if (page != gifs.size()) {
                        holder.webView.loadUrl(page2Url);
                        holder.webView.setVisibility(View.VISIBLE);
                        bindWebView(holder.webView, holder.emptyView, page2Url);
                    } else {
                        holder.imageView.setImageDrawable(gifs.get(1));
                        view.setBackgroundResource(R.drawable.img_guide_fun_fifth_bg);
                    }
                    break;

                case 2:
                    // Cases 2 and 3 are reached only in the five-page online mode.
                    holder.webView.loadUrl(page3Url);
                    holder.webView.setVisibility(View.VISIBLE);
                    bindWebView(holder.webView, holder.emptyView, page3Url);
                    break;

                case 3:
                    holder.webView.loadUrl(page4Url);
                    holder.webView.setVisibility(View.VISIBLE);
                    bindWebView(holder.webView, holder.emptyView, page4Url);
                    break;
                    
                case 4:
                    // The online last page reuses the same second GifDrawable that the offline
                    // layout shows on its second page.
                    holder.imageView.setImageDrawable(gifs.get(1));
                    view.setBackgroundResource(R.drawable.img_guide_fun_fifth_bg);
                    break;

                default:
                    break;
            }

            pageViews.add(view);
        }
        return pageViews;
    }

    private void bindWebView(WebView webView, TextView emptyTextView, String url) {
        // Pairs each web page with its fallback text view, and gives the retry listener the page's
        // url so a click on the empty view can reload it.
        webView.setWebViewClient(new GuideFunctionWebViewClient(this, webView, emptyTextView));
        emptyTextView.setOnClickListener(new GuideFunctionRetryClickListener(this, webView, url));
    }
    
    final void showSharePopup() {
        // The dialog receives wifiCheckBox directly, so it works on the same checkbox that
        // initViews bound.
        sharePopup = new PrivacyStatementDialog(context, R.style.pop_share_dialog, wifiCheckBox);
        sharePopup.setListener(new GuideFunctionDialogCallback(this));
        sharePopup.show();
    }
    
    /**
     * Both the confirm and cancel listeners receive the checkbox passed in, so either button can
     * act on it.
     */
    void showExperienceDialog(CheckBox box) {
        CustomDialog promptDialog = new CustomDialog(context);
        promptDialog.setMessage(resources.getString(R.string.prompt));
        promptDialog.showMessage(resources.getString(R.string.guide_fun_user_experience_prompt_message));
        promptDialog.setPositiveButton(resources.getString(R.string.ok_open),
                new GuideFunctionEnableListener(this, box));
        promptDialog.setNegativeButton(resources.getString(R.string.cancel),
                new GuideFunctionPromptConfirmListener(this, box));
        promptDialog.show();
    }
    
    /**
     * One per inflated page, attached as the view's tag in createPageViews.
     */
    public class PageHolder {
        ImageView imageView;
        WebView webView;
        TextView emptyView;
        ImageView logoView;
    }
    
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Replaced by the list given to the constructor; pages are never added or removed after
         * that.
         */
        ArrayList<View> pageViews = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> pages) {
            this.pageViews = pages;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the item key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager has no adapter state to restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classloader) {
        }

        @Override
        public void startUpdate(View container) {
        }
    }
    public class MyOnPageChangeListstener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each case records the position and highlights exactly one dot; positions above 4
            // change nothing.
            switch (position) {
                case 0:
                    currentPage = 0;
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dotLayout.setVisibility(View.VISIBLE);
                    finishText.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.GONE);
                    // wifiLayout is set to GONE first and then made INVISIBLE and disabled by
                    // hideWifiLayout.
                    hideWifiLayout();
                    break;

                case 1:
                    currentPage = 1;
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    // A views size of 2 is the offline layout, where the second page is the last
                    // one, so it gets the finish text and experience-plan row like page 4 online.
                    if (views.size() == 2) {
                        finishText.setVisibility(View.VISIBLE);
                        dotLayout.setVisibility(View.GONE);
                        wifiLayout.setVisibility(View.VISIBLE);
                        showWifiLayout();
                    } else {
                        dotLayout.setVisibility(View.VISIBLE);
                        finishText.setVisibility(View.GONE);
                        wifiLayout.setVisibility(View.GONE);
                        hideWifiLayout();
                    }
                    break;

                case 2:
                    currentPage = 2;
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dotLayout.setVisibility(View.VISIBLE);
                    wifiLayout.setVisibility(View.GONE);
                    hideWifiLayout();
                    break;

                case 3:
                    currentPage = 3;
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    finishText.setVisibility(View.GONE);
                    dotLayout.setVisibility(View.VISIBLE);
                    wifiLayout.setVisibility(View.GONE);
                    hideWifiLayout();
                    break;
                case 4:
                    // The online last page hides the dots and shows the finish text and the
                    // enabled experience-plan row.
                    currentPage = 4;
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    finishText.setVisibility(View.VISIBLE);
                    dotLayout.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.VISIBLE);
                    showWifiLayout();
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
        	
        }
    }
    
    
    @Override
    public void onDestroy() {
        // Dropping the pager and page views lets the inflated pages and their WebViews be released
        // before the garbage collection requested through UiUtils.
        super.onDestroy();
        viewPager = null;
        if (views != null) {
            views.clear();
            views = null;
        }
        UiUtils.runGarbageCollector();
    }
    @SuppressWarnings("deprecation")
    private Bitmap decodeResource(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The full-quality ARGB_8888 path needs a width above 512 and SDK 11 or later; any other
        // case decodes at lower quality.
        if (imageWidth > 512 && UiUtils.getSdkVersion() >= 11) {
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // A sample size of 3 keeps every third pixel in each direction, so a 900 by 1500
            // resource decodes to 300 by 500, about a ninth of the pixels at 2 bytes each instead
            // of 4.
            opt.inSampleSize = 3;
        }
        // These flags are deprecated, which is why the method suppresses deprecation warnings.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
