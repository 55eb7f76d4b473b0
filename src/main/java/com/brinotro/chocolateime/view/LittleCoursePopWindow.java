/*
 * Runs a multi-page keyboard tutorial inside a PopupWindow laid over the IME. A ViewPager holds
 * six inflated pages, and each page places its hand, arrow, highlight frame and key images from
 * key and candidate-bar rectangles that the LatinIME supplies. The constructor loads sizes and
 * strings, inflates the popup shell and shows it. setupPager then wires the dots and buttons and
 * calls initPages, which assigns the page view fields. A page change goes through
 * MyOnPageChangeListstener, which clears every running animation, runnable and handler message
 * before resetting the chosen page. Demos advance through step counters shared with the handler,
 * runnables and animation listeners built with this instance; the tick methods rewind a counter
 * and repost the page's runnable.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;

/**
 * Most fields are package-private, and the handler, runnables and listeners are all constructed
 * with this instance. The state lives in these fields, not in the helpers.
 */
public class LittleCoursePopWindow
{
    /**
     * Message codes for courseHandler. stopPages sends MSG_PAGE_START when the pager should move
     * on instead of closing. removeCallbacks removes every other page code but leaves this one and
     * MSG_PAGE_RESET queued.
     */
    private static final int MSG_PAGE_START = 8;

    /**
     * Sent once by the constructor right after the popup shell is inflated. No purge in this class
     * removes it.
     */
    private static final int MSG_PAGE_RESET = 9;

    /**
     * The page codes from here to MSG_PAGE4_HINT are all dropped by removeCallbacks.
     * stopKeywordPage drops the four PAGE3 codes, stopScenePage drops PAGE4_STEP and PAGE4_HINT,
     * and stopCreatePage drops the two PAGE5 codes.
     */
    private static final int MSG_PAGE1_HAND = 10;

    private static final int MSG_PAGE1_CLEAR = 11;

    private static final int MSG_PAGE3_STEP = 12;

    private static final int MSG_PAGE3_STEP_ALT = 13;

    private static final int MSG_PAGE4_STEP = 14;

    private static final int MSG_PAGE5_STEP = 15;

    private static final int MSG_PAGE5_STEP_ALT = 16;

    private static final int MSG_PAGE3_HINT = 17;

    private static final int MSG_PAGE3_HINT_ALT = 18;

    private static final int MSG_PAGE4_HINT = 19;

    /**
     * Static, so each new instance overwrites the value every other instance sees. The constructor
     * measures it before sizing the popup, and the portrait height subtracts it.
     */
    public static int statusBarHeight = 0;

    /**
     * dot1 to dot6 are the six page indicators. setupPager and each case of onPageSelected give
     * exactly one of them the selected background, at the pager index.
     */
    private View dot2;

    private View dot3;

    private View dot4;

    private View dot5;

    private View dot6;

    /**
     * Shared replay or continue button over the pager. onPageSelected hides it and restores its
     * label and icon, and showContinueButton reveals it.
     */
    LinearLayout showAgainLayout;

    String showAgainString;

    /**
     * Label of each page's start button and the first text of showAgainLabel. loadResources must
     * fill it before initPopupViews and initPages read it.
     */
    String startShowString;

    /**
     * Alpha from 0.1 to 1 over 500 ms, built in loadResources. cancelIntroAnims and
     * resetIntroAnims cover it with the other shell animations.
     */
    AlphaAnimation introFadeAnim;

    /**
     * Alpha from fadeStartAlpha to opaque over fadeInDurationMs, also built in loadResources.
     */
    AlphaAnimation fadeInAnim;

    private Typeface typeface;

    Resources resources;

    /**
     * Candidate bar height from LatinIME. The popup treats y from 0 to this value as the candidate
     * strip, and titles, texts and highlight frames are measured from it.
     */
    private int headerHeight;

    /**
     * Keyboard height from LatinIME. Added to headerHeight, it gives the background bitmap's
     * height; less 70 dp, it gives the height of each scroll area.
     */
    private int contentHeight;

    /**
     * Width of the background bitmap. A value of zero makes createBackgroundDrawable return null.
     */
    private int screenWidth;

    /**
     * Root frame of the popup. onPageSelected sets its background colour for pages 0, 1, 2 and 5
     * only.
     */
    FrameLayout mainFrame;

    /**
     * Built in setupPager by createBackgroundDrawable. It is null when the screen width or the
     * total height is zero.
     */
    Drawable backgroundDrawable;

    private LayoutInflater inflater;

    View rootView;

    /**
     * Holds the six pages from initPages. Its selected index is what currentPage stores.
     */
    private ViewPager viewPager;

    ImageView showAgainIcon;

    TextView showAgainLabel;

    private ImageView extraImage;

    private ImageView closeButton;

    private View dot1;

    private TextView spaceTitle;

    TextView spaceText;

    TextView spaceChange;

    /**
     * Frame over the keyboard area between the candidate bar and the space key, sized in
     * createSpacePage. onPageSelected makes it INVISIBLE on pages 0 to 2.
     */
    View spaceHighlight;

    /**
     * Hand gesture of page 0: fade in, slide up and to the right, then fade out, lasting 1700 ms
     * in all. startIntroPage plays it on spaceHand.
     */
    AnimationSet spaceAnim;

    private LinearLayout spaceStartLayout;

    private TextView spaceStartText;

    ImageView zeroArrowUp;

    ImageView zeroHand;

    CustomTextImage zeroImage;

    private TextView zeroTitle;

    TextView zeroText;

    TextView zeroChange;

    View zeroHighlight;

    /**
     * The same three-part gesture as spaceAnim, built from zeroArrowUp. startSpacePage plays it on
     * zeroHand.
     */
    AnimationSet zeroAnim;

    /**
     * Alpha from 0.1 to 1 over 1000 ms. onPageSelected starts it on sceneMap each time page 3 is
     * chosen.
     */
    private AlphaAnimation sceneMapFade;

    private LinearLayout zeroStartLayout;

    private TextView zeroStartText;

    /**
     * Scroll area of page 2. keywordScrollY holds the offset it is scrolled to, and both
     * setupPager and onPageSelected set that offset to 0.
     */
    ViewPagerScrollView keywordScroll;

    private TextView keywordTitle;

    CustomTextImage keywordImage;

    ImageView keywordHand;

    private Typeface customTypeface;

    private int extraOffset;

    ImageView spaceHand;

    ImageView spaceArrowUp;

    CustomTextImage spaceImage;

    ImageView sceneHand;

    CustomTextImage sceneTopImage;

    /**
     * Built by buildHintAnim: a 1000 ms, 40 dp rise from the bottom of the keyCodeMain key, after
     * a 500 ms start offset.
     */
    Animation hintMoveAnim;

    /**
     * Keeps x at the right edge of the keyCodeMain key and moves y from +20 dp to −2 dp over 1000
     * ms, a 22 dp rise.
     */
    Animation sceneMapAnim;

    /**
     * sceneFade1 to sceneFade4 each fade from fadeStartAlpha to opaque over fadeDurationMs. Each
     * has its own listener, set at the end of createScenePage.
     */
    Animation sceneFade1;

    Animation sceneFade2;

    Animation sceneFade3;

    Animation sceneFade4;

    private TextView sceneIntro;

    TextView sceneStep1;

    TextView sceneStep2;

    TextView sceneStep3;

    TextView sceneStep4;

    private TextView sceneStep5;

    TextView sceneStep6;

    ImageView sceneMap;

    LinearLayout sceneStartLayout;

    private TextView sceneStartText;

    ViewPagerScrollView createScroll;

    private TextView createTitle;

    CustomTextImage createImage;

    ImageView createHand;

    CustomTextImage createTopImage;

    /**
     * The same 500 ms drift as keywordMoveAnim: x goes from 80 dp to 70 dp, and y rises 10 dp to
     * three quarters of headerHeight.
     */
    Animation createMoveAnim;

    /**
     * Rises from half the candidate bar height to its resting place over 500 ms.
     */
    Animation createSlideAnim;

    CustomTextImage keywordTopImage;

    /**
     * Created by buildSceneAnims while the keyword page is built. That is why the keyword cancel
     * and reset helpers include it.
     */
    AnimationSet sceneSetAnim;

    Animation keywordMoveAnim;

    Animation keywordFade1;

    Animation keywordFade2;

    Animation keywordFade3;

    Animation keywordFade4;

    Animation keywordFade5;

    private TextView keywordIntro;

    TextView keywordStep1;

    TextView keywordStep2;

    TextView keywordStep3;

    TextView keywordStep4;

    TextView keywordStep5;

    TextView keywordStep6;

    LinearLayout keywordStartLayout;

    private TextView keywordStartText;

    ViewPagerScrollView sceneScroll;

    private TextView sceneTitle;

    CustomTextImage sceneImage;

    private View introHighlight;

    private AnimationSet introAnim;

    private LinearLayout introStartLayout;

    private TextView introStartText;

    /**
     * Drag gesture that moves 25 dp up and 25 dp to the left. It lasts 500 ms on SDK levels above
     * 16 and 1500 ms otherwise.
     */
    AnimationSet createSetAnim;

    Animation createMapAnim;

    Animation createFade1;

    Animation createFade2;

    private Animation createFade3;

    Animation createFade4;

    Animation createFade5;

    private TextView createIntro;

    TextView createStep1;

    TextView createStep2;

    TextView createStep3;

    TextView createStep4;

    TextView createStep5;

    TextView createStep6;

    CustomTextImage createUploadImage;

    /**
     * Positioned and shown by showUploadOk. onPageSelected hides it, together with
     * createUploadImage, when page 3 is chosen.
     */
    ImageView uploadOk;

    LinearLayout createStartLayout;

    private TextView createStartText;

    private ImageView introHand;

    private ImageView introArrowUp;

    private CustomTextImage introSpace;

    private TextView introTitle;

    private TextView introText;

    private TextView introChange;

    /**
     * Filled by initPages in adapter order: space, zero, keyword, scene, create, intro.
     * MyPagerAdapter keeps this same list object.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    /**
     * Index of the selected pager page, set in onPageSelected. startCurrentPage dispatches on it:
     * values 0 to 4 start a demo and 5 starts none.
     */
    int currentPage = 0;

    /**
     * 高亮文字颜色
     */
    int highlightColor = -1;

    /**
     * 正常文字颜色
     */
    int normalColor = -7829368;

    /**
     * Given in dp here and turned into pixels once by loadResources, so a second call to
     * loadResources would scale it again. It is the margin added on every side of each highlight
     * frame and key image.
     */
    private int borderPadding = 3;

    /**
     * Also in dp until loadResources converts it. It lowers the top edge of the drawn layers
     * inside frames by this many pixels.
     */
    private int borderOffset = 1;

    /**
     * Gap below each page's start button. loadResources computes it and setBottomMargin applies
     * it.
     */
    private int bottomMargin = 0;

    /**
     * A dp amount that loadResources recomputes from the keyboard height: 50 to 100 in portrait,
     * 35 to 70 in landscape. computeViewOffset subtracts it.
     */
    private int textOffset = 60;

    /**
     * Key code whose rect anchors page 0's label, arrow, hand, key image and highlight.
     */
    int spaceKeyCode = 32;

    /**
     * Key code that anchors page 1 in the same way as spaceKeyCode anchors page 0.
     */
    private int zeroKeyCode = 48;

    /**
     * Key code whose rect anchors pages 2 to 4, the background cut-out and the highlight that
     * updateKeyHighlight toggles.
     */
    int keyCodeMain = -126;

    int delayShortMs = 200;

    int delayLongMs = 2000;

    /**
     * Duration of each step-text fade on the keyword, scene and create pages.
     */
    private int fadeDurationMs = 2000;

    int delayMs = 1000;

    private int fadeInDurationMs = 1000;

    /**
     * Starting alpha of fadeInAnim and of every keyword, scene and create step fade.
     */
    private float fadeStartAlpha = 0.5f;

    /**
     * Gap in dp between the candidate bar and the page text: 20 in portrait and 25 in landscape.
     * The scroll areas use this value less 20, so 0 dp or 5 dp.
     */
    private int textTopMarginDp = 20;

    /**
     * Title offset from the popup top, set by computeTopMargin inside loadResources.
     */
    private int titleTopMargin = 0;

    /**
     * Progress of the page-0 demo. startIntroPage and onPageSelected both set it to 0.
     */
    int spaceStep = 0;

    /**
     * onPageSelected sets this and zeroEnabled back to true on every page change.
     */
    boolean spaceEnabled = true;

    int zeroStep = 0;

    boolean zeroEnabled = true;

    int keywordScrollY = 0;

    /**
     * Step counter of the keyword demo. tickKeywordPage treats 0 and 30 as restart points, and 4
     * and 34 as points that resume at 3.
     */
    int keywordStep = 0;

    /**
     * Step counter of the scene demo. tickScenePage restarts from 0 when it is 0 or 40, and
     * otherwise moves it back one.
     */
    int sceneStep = 0;

    /**
     * Step counter of the create demo. showUploadOk sets it to 3, and tickCreatePage special-cases
     * 0, 3, 4, 5, 50 and 54.
     */
    int createStep = 0;

    /**
     * Sub-step counters of the keyword demo. tickKeywordPage clears keywordStepTick on a restart
     * and keywordPauseTick when it resumes at step 3.
     */
    int keywordStepTick = 0;

    int keywordPauseTick = 0;

    /**
     * Set to true by showContinueButton and by every page change.
     */
    boolean keywordPlaying = true;

    int sceneScrollY = 0;

    int sceneStepTick = 0;

    int createScrollY = 0;

    int createStepTick = 0;

    int createPauseTick = 0;

    /**
     * wordSet1 to wordSet15 make up wordSets1 in order, with wordSet15 added a second time at the
     * end.
     */
    String[] wordSet1 = {"\u4eba", "\u53bb", "\u65e5", "\u8bf7", "\u524d", "\u5982", "\u4e09", "\u8ba9", "\u6240", "\u5176",
            "\u4eb2", "\u6c42", "\u6254", "\u5343"};

    String[] wordSet2 = {"\u65e5", "\u5176", "\u4e03", "\u56db", "\u671f", "\u6b7b", "\u6c14", "\u8d77", "\u601d", "\u65af",
            "\u53f8", "\u76ae", "\u4e1d", "\u4f3c"};

    String[] wordSet3 = {"\u4e14", "\u4f01\u9e45", "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962",
            "\u6444", "\u820c", "\u8304", "\u86c7", "\u7a83"};

    String[] wordSet4 = {"\u6444\u5f71", "\u6444\u50cf", "\u6d89\u5acc", "\u8bbe\u4e3a", "\u8bbe\u6709", "\u4e14\u6709",
            "\u8bbe\u5728", "\u8bbe\u60f3", "\u5207\u52ff", "\u60ec\u610f", "\u8304\u5b50", "\u5c04\u7ebf"};

    String[] wordSet5 = {"\u60ec\u610f", "\u8304\u5b50", "\u7a83\u559c", "\u793e\u620f", "\u6487\u5b50", "\u4e14", "\u793e",
            "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet6 = {"\u4e14\u65b0", "\u4e14", "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962",
            "\u6444", "\u820d", "\u8304", "\u86c7", "\u7a83", "\u6298", "\u60ec"};

    String[] wordSet7 = {"\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14", "\u793e", "\u5207",
            "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444", "\u820c"};

    String[] wordSet8 = {"\u6444\u5f71\u68da", "\u6444\u5f71\u7fa4", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c",
            "\u5c04\u5f71", "\u4e14", "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962"};

    String[] wordSet9 = {"\u6444\u5f71\u65e5", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14",
            "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet10 = {"\u6444\u5f71\u4e14", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14",
            "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet11 = {"\u6444\u5f71\u6444\u50cf", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14",
            "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet12 = {"\u6444\u5f71\u60ec\u610f", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14",
            "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet13 = {"\u6444\u5f71\u4e14\u8fd9", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14",
            "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet14 = {"\u6444\u5f71\u4e14\u771f", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71", "\u4e14",
            "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    String[] wordSet15 = {"\u4e14\u884c\u4e14\u73cd\u60dc", "\u6444\u5f71", "\u86c7\u5f62", "\u4e14\u884c", "\u5c04\u5f71",
            "\u4e14", "\u793e", "\u5207", "\u8bbe", "\u820d", "\u5c04", "\u6d89", "\u5962", "\u6444"};

    /**
     * Rebuilt by buildWordLists with sixteen arrays, the same count as the strings in latinSet1.
     */
    ArrayList<String[]> wordSets1 = new ArrayList<String[]>();

    String[] latinSet1 = { "R", "Ri", "Qie", "SheY", "QieYi", "QieXin",
            "SheYing", "SheYingP", "SheYingRi", "SheYingQie", "SheYingSheX",
            "SheYingQieYi", "SheYingQieZhe", "SheYingQieZhen",
            "QieXingQieZhenX", "QieXingQieZhenXi" };

    /**
     * Rebuilt by buildWordLists with five arrays, wordSet17 through wordSet20 including
     * wordSet19Alt. latinSet2 also holds five strings.
     */
    ArrayList<String[]> wordSets2 = new ArrayList<String[]>();

    String[] wordSet17 = {"\u53bb", "\u6536", "\u8363", "\u53d6", "\u662f", "\u4eba", "\u4e0a", "\u65f6", "\u8bf4", "\u5176",
            "\u4eb2", "\u6c42", "\u6254", "\u5343"};

    String[] wordSet18 = {"\u5168\u65b0", "\u6c14\u8c61", "\u65d7\u4e0b", "\u6e05\u6670", "\u6e05\u6d17", "\u6e05\u65b0",
            "\u5668\u68b0", "\u53d6\u6d88", "\u4e03\u5915", "\u671f\u9650", "\u60c5\u7eea", "\u66f2\u7ebf",
            "\u7f3a\u9677", "\u4e03\u661f"};

    String[] wordSet19 = {"\u6865\u897f\u533a", "\u6816\u971e\u533a", "\u4e03\u5915\u60c5", "\u5168\u65b0", "\u6c14\u8c61",
            "\u65d7\u4e0b", "\u6e05\u6670", "\u6e05\u6d17", "\u6e05\u65b0", "\u5668\u68b0", "\u53d6\u6d88",
            "\u4e03\u5915", "\u671f\u9650", "\u60c5\u7eea"};

    /**
     * Equal element by element to wordSet19, but a separate array object. Both are added to
     * wordSets2.
     */
    String[] wordSet19Alt = {"\u6865\u897f\u533a", "\u6816\u971e\u533a", "\u4e03\u5915\u60c5", "\u5168\u65b0", "\u6c14\u8c61",
            "\u65d7\u4e0b", "\u6e05\u6670", "\u6e05\u6d17", "\u6e05\u65b0", "\u5668\u68b0", "\u53d6\u6d88",
            "\u4e03\u5915", "\u671f\u9650", "\u60c5\u7eea"};

    String[] wordSet20 = {"\u4e14\u884c\u4e14\u73cd\u60dc", "\u8bf4\u4e00\u662f\u4e00", "\u5931\u8bef\u5931\u8bef",
            "\u5168\u5fc3\u5168\u610f", "\u8c26\u865a\u8c26\u865a", "\u662f\u6211\u670b\u53cb",
            "\u968f\u5fc3\u6240\u6b32", "\u79c1\u8425\u4f01\u4e1a", "\u662f\u5440\u662f\u554a",
            "\u662f\u5728\u8bf4\u6211", "\u82e5\u9690\u82e5\u73b0"};

    String[] latinSet2 = { "Q'", "Q'X'", "Q'X'Q'", "Q'X'Q'Z'", "Q'X'Q'Z'X'" };

    /**
     * Rebuilt by buildWordLists with wordSet21 to wordSet25. latinSet3 also holds five strings.
     */
    ArrayList<String[]> wordSets3 = new ArrayList<String[]>();

    String[] wordSet21 = {"\u5929", "\u4ed6", "\u592a", "\u540c", "\u5934", "\u7279", "\u5979", "\u542c", "\u4f53", "\u53f0",
            "\u56fe", "\u9898", "\u56e2", "\u63a8", "\u6761", "\u901a", "\u6295"};

    String[] wordSet22 = {"\u4f53\u80b2", "\u5929\u6daf", "\u592a\u9633", "\u901a\u7528", "\u592a\u539f", "\u4f53\u9a8c",
            "\u7530\u56ed", "\u6295\u5f71", "\u7edf\u4e00", "\u8c03\u517b", "\u540c\u4e00", "\u540c\u610f",
            "\u5934\u6655", "\u8ba8\u538c", "\u63d0\u8bae"};

    String[] wordSet23 = {"\u4f53\u9a8c\u9986", "\u4ed6\u4e00\u4e2a", "\u4f53\u80b2\u9986", "\u5979\u4e00\u4e2a",
            "\u540c\u4e00\u4e2a", "\u4ed6\u5e94\u8be5", "\u4ed6\u6709\u4e2a", "\u592a\u9633\u5149",
            "\u5979\u5e94\u8be5", "\u5934\u4e00\u4e2a", "\u542c\u4e00\u4e2a", "\u63d0\u4e00\u4e2a"};

    /**
     * Equal element by element to wordSet23. Both are added to wordSets3.
     */
    String[] wordSet24 = {"\u4f53\u9a8c\u9986", "\u4ed6\u4e00\u4e2a", "\u4f53\u80b2\u9986", "\u5979\u4e00\u4e2a",
            "\u540c\u4e00\u4e2a", "\u4ed6\u5e94\u8be5", "\u4ed6\u6709\u4e2a", "\u592a\u9633\u5149",
            "\u5979\u5e94\u8be5", "\u5934\u4e00\u4e2a", "\u542c\u4e00\u4e2a", "\u63d0\u4e00\u4e2a"};

    String[] wordSet25 = {"\u540c\u4e00\u4e2a\u5bf9\u4ed6", "\u4f53\u9a8c\u9986", "\u4ed6\u4e00\u4e2a", "\u4f53\u80b2\u9986",
            "\u5979\u4e00\u4e2a", "\u540c\u4e00\u4e2a", "\u4ed6\u5e94\u8be5", "\u4ed6\u6709\u4e2a",
            "\u592a\u9633\u5149", "\u5979\u5e94\u8be5", "\u5934\u4e00\u4e2a", "\u63d0\u4e00\u4e2a"};

    String[] wordSet26 = {"\u540c\u4e00\u4e2a\u5927\u5385", "\u4f53\u80b2\u6d3b\u52a8", "\u592a\u9633\u597d\u5927",
            "\u633a\u559c\u6b22\u7684", "\u5929\u836f\u80a1\u4efd", "\u901a\u5a01\u80a1\u4efd",
            "\u5929\u4e1a\u80a1\u4efd", "\u7ae5\u989c\u9e64\u53d1", "\u4f53\u9a8c\u9986", "\u4ed6\u4e00\u4e2a",
            "\u4f53\u80b2\u9986"};

    String[] latinSet3 = { "T", "TY", "TYG", "TYGD", "TYGDT" };

    String latinString = "T'Y'G'D'T'";

    String[] wordSet27 = {"\u592a\u9633\u5bab\u5730\u94c1", "\u633a\u559c\u6b22\u7684\u5929", "\u4ed6\u559c\u6b22\u800c\u5979"};

    /**
     * Rebuilt by buildWordLists with the thirteen arrays wordSet28 to wordSet40, while latinSet4
     * holds nineteen strings.
     */
    ArrayList<String[]> wordSets4 = new ArrayList<String[]>();

    String[] wordSet28 = {"\u5929", "\u4ed6", "\u592a", "\u540c", "\u5934", "\u7279", "\u5979", "\u542c", "\u4f53", "\u53f0",
            "\u56fe", "\u9898", "\u56e2", "\u63d0", "\u63a8", "\u6761"};

    String[] wordSet29 = {"\u4ed6", "\u5979", "\u5b83", "\u5854", "\u8e0f", "\u584c", "\u631e", "\u8e4b", "\u9062", "\u69bb",
            "\u736d", "\u6c93", "\u62d3", "\u8dbf", "\u94ca", "\u95fc"};

    String[] wordSet30 = {"\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70", "\u82d4", "\u8dc6", "\u949b",
            "\u90b0", "\u80bd", "\u85b9", "\u915e", "\u9c90", "\u70b1"};

    String[] wordSet31 = {"\u53f0\u6e7e", "\u592a\u9633", "\u592a\u539f", "\u592a\u5b50", "\u592a\u5c0f", "\u592a\u6709",
            "\u592a\u8fdc", "\u80ce\u538b", "\u53f0\u4e0b", "\u592a\u65e9", "\u592a\u665a", "\u592a\u7956",
            "\u6cf0\u5174", "\u592a\u5b97"};

    String[] wordSet32 = {"\u80ce\u538b", "\u592a\u6742", "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70",
            "\u82d4", "\u8dc6", "\u949b", "\u90b0", "\u80bd", "\u85b9", "\u915e"};

    String[] wordSet33 = {"\u53f0\u6e7e", "\u592a\u65e9", "\u592a\u665a", "\u62ac\u773c", "\u592a\u8d5e", "\u592a\u8981",
            "\u6cf0\u598d", "\u592a\u4e25", "\u592a\u7cdf", "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce"};

    String[] wordSet34 = {"\u592a\u9633", "\u592a\u810f", "\u53f0\u7f51", "\u592a\u65fa", "\u6cf0\u9633", "\u592a", "\u53f0",
            "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70", "\u82d4", "\u8dc6", "\u949b", "\u90b0", "\u80bd"};

    String[] wordSet35 = {"\u592a\u9633\u82b1", "\u592a\u9633\u5149", "\u592a\u9633\u5bab", "\u592a\u9633\u8c37",
            "\u592a\u9633\u6c9f", "\u592a\u9633", "\u592a\u810f", "\u53f0\u7f51", "\u592a\u65fa", "\u6cf0\u9633",
            "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce"};

    String[] wordSet36 = {"\u592a\u9633\u5bab", "\u592a\u9633\u6c9f", "\u592a\u9633", "\u592a\u810f", "\u53f0\u7f51",
            "\u592a\u65fa", "\u6cf0\u9633", "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70",
            "\u82d4", "\u8dc6", "\u949b", "\u90b0"};

    String[] wordSet37 = {"\u592a\u9633\u5bab", "\u592a\u9633", "\u592a\u810f", "\u53f0\u7f51", "\u592a\u65fa", "\u6cf0\u9633",
            "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70", "\u82d4", "\u8dc6", "\u949b",
            "\u90b0"};

    /**
     * Equal element by element to wordSet37. Both are added to wordSets4.
     */
    String[] wordSet38 = {"\u592a\u9633\u5bab", "\u592a\u9633", "\u592a\u810f", "\u53f0\u7f51", "\u592a\u65fa", "\u6cf0\u9633",
            "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70", "\u82d4", "\u8dc6", "\u949b",
            "\u90b0"};

    String[] wordSet39 = {"\u592a\u9633\u516c\u516c", "\u592a\u9633\u5bab", "\u592a\u9633", "\u592a\u810f", "\u53f0\u7f51",
            "\u592a\u65fa", "\u6cf0\u9633", "\u592a", "\u53f0", "\u6001", "\u6cf0", "\u80ce", "\u62ac", "\u6c70",
            "\u82d4", "\u8dc6", "\u949b", "\u90b0"};

    String[] wordSet40 = {"\u592a\u9633\u5bab\u516c\u56ed", "\u592a\u9633\u516c\u516c", "\u592a\u9633\u5bab", "\u592a\u9633",
            "\u592a\u810f", "\u53f0\u7f51", "\u592a\u65fa", "\u6cf0\u9633", "\u592a", "\u53f0", "\u6001", "\u6cf0",
            "\u80ce", "\u62ac", "\u6c70", "\u82d4", "\u8dc6", "\u949b", "\u90b0"};

    String[] latinSet4 = { "T", "Ta", "Tai", "TaiW", "TaiYa", "TaiWan","TaiYang",
            "TaiYangH", "TaiYangHo", "TaiYangGon", "TaiYangGong","TaiYangGongG",
            "TaiYangGongGo","TaiYangGongGon","TaiYangGongGong","TaiYangGongGongY",
            "TaiYangGongGongWu", "TaiYangGongGongYua", "TaiYangGongGongYuan" };

    /**
     * Rebuilt by buildWordLists with wordSet41 to wordSet44, adding wordSet44 twice for five
     * entries, as many as latinSet5 holds.
     */
    ArrayList<String[]> wordSets5 = new ArrayList<String[]>();

    String[] wordSet41 = {"\u5929", "\u4ed6", "\u592a", "\u540c", "\u5934", "\u7279", "\u5979", "\u542c", "\u4f53", "\u53f0",
            "\u56fe", "\u9898", "\u56e2", "\u63a8", "\u6761", "\u901a", "\u6295"};

    String[] wordSet42 = {"\u4f53\u80b2", "\u5929\u6daf", "\u592a\u9633", "\u901a\u7528", "\u592a\u539f", "\u4f53\u9a8c",
            "\u7530\u56ed", "\u6295\u5f71", "\u7edf\u4e00", "\u8c03\u517b", "\u540c\u4e00", "\u540c\u610f",
            "\u5934\u6655", "\u8ba8\u538c", "\u63d0\u8bae"};

    String[] wordSet43 = {"\u4f53\u9a8c\u9986", "\u4ed6\u4e00\u4e2a", "\u4f53\u80b2\u9986", "\u5979\u4e00\u4e2a",
            "\u540c\u4e00\u4e2a", "\u4ed6\u5e94\u8be5", "\u4ed6\u6709\u4e2a", "\u592a\u9633\u5149",
            "\u5979\u5e94\u8be5", "\u5934\u4e00\u4e2a", "\u542c\u4e00\u4e2a", "\u63d0\u4e00\u4e2a"};

    String[] wordSet44 = {"\u592a\u9633\u516c\u516c", "\u4f53\u8d28\u6539\u9769", "\u7edf\u4e00\u89c4\u5212",
            "\u5929\u7f51\u6062\u6062", "\u751c\u5fc3\u683c\u683c", "\u540c\u4e1a\u516c\u4f1a", "\u4f53\u9a8c\u9986",
            "\u4ed6\u4e00\u4e2a", "\u4f53\u80b2\u9986", "\u4ed6\u5e94\u8be5", "\u4ed6\u6709\u4e2a",
            "\u592a\u9633\u5149"};

    String[] latinSet5 = { "T'", "T'Y'", "T'Y'G'", "T'Y'G'G'", "T'Y'G'G'Y'" };

    String[] wordSet45 = {"\u592a\u9633\u5bab\u516c\u56ed", "\u592a\u9633\u5bab\u82b1\u56ed", "\u4f53\u8d28\u6539\u9769\u4e2d"};

    /**
     * Every demo message and posted runnable goes through this handler. removeCallbacks and the
     * three page stop methods purge it.
     */
    Handler courseHandler = new CourseMessageHandler(this);

    /**
     * Each runnable is built once and reused. Handler.removeCallbacks matches by identity, so
     * these fields are what lets the purges find them.
     */
    Runnable showRunnable = new CourseShowRunnable(this);

    Runnable showRunnable2 = new CourseShowRunnable2(this);

    /**
     * stepRunnable, stepRunnable2 and stepRunnable3 belong to the keyword, scene and create demos.
     * The matching start and tick methods post them.
     */
    Runnable stepRunnable = new CourseStepRunnable(this);

    Runnable stepRunnable2 = new CourseStepRunnable2(this);

    Runnable stepRunnable3 = new CourseStepRunnable3(this);

    /**
     * hintMoveAnim's listener, which posts itself to hide the hand after the move.
     */
    SceneHintListener sceneHintListener = new SceneHintListener(this);

    private Context context;

    /**
     * Source of the key and candidate rectangles, key icons and theme pieces used for layout. It
     * also receives the course start, end and candidate calls.
     */
    LatinIME ime;

    /**
     * Created in the constructor. stopPages sets it to null when it dismisses the popup.
     */
    PopupWindow popupWindow;

    /**
     * Sizes the popup to run from the parent view's top to the bottom of the display. In portrait
     * the height is the display height minus the parent's top minus the status bar, plus 1 dp, and
     * the popup is shown at y 0. For example, 1920 − 1100 − 60 + 3 = 763 px at 3 px per dp. In
     * landscape the status bar is not subtracted, and the popup is shown at the parent's own y.
     */
    public LittleCoursePopWindow(Context context, LatinIME ime, View parentView) {
        this.context = context;
        this.ime = ime;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            this.ime.endLittleCourse();
        }
        // Must come before initPopupViews, which sets showAgainLabel's text and typeface from
        // values loaded here.
        loadResources();
        initPopupViews();
        statusBarHeight = UiUtils.getStatusBarHeight(this.context, parentView);
        // Queued on courseHandler. removeCallbacks does not purge this code.
        courseHandler.sendEmptyMessage(MSG_PAGE_RESET);
        // The parent's x becomes the popup's x, and its y sets the popup height.
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Index 1 of the returned pair is used below as the display height.
        int[] inputViewSize = UiUtils.getDisplaySize(this.context);
        if (UiUtils.isPortrait(this.context)) {
            popupWindow = new PopupWindow(rootView, this.ime.getInputViewWidth(),
                    inputViewSize[1] - location[1] - statusBarHeight + UiUtils.dpToPixels(1.0F));
        } else {
            popupWindow = new PopupWindow(rootView, this.ime.getInputViewWidth(), inputViewSize[1]
                    - location[1] + UiUtils.dpToPixels(1.0F));
        }

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        // Not focusable, so the popup does not take input focus from the window beneath it.
        popupWindow.setFocusable(false);
        if (UiUtils.isPortrait(this.context)) {
            popupWindow.showAtLocation(parentView, Gravity.LEFT | Gravity.TOP,
                    location[0], 0);
        } else {
            popupWindow.showAtLocation(parentView, Gravity.LEFT | Gravity.TOP,
                    location[0], location[1]);
        }
    }

    /**
     * Rebuilds all six pages and installs a new adapter. The add order fixes the indexes that
     * onPageSelected and startCurrentPage switch on. Each create method assigns the page's view
     * fields, so a rebuild replaces the views that earlier calls built.
     */
    private void initPages() {
        pageViews.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        pageViews.add(createSpacePage(inflater));
        pageViews.add(createZeroPage(inflater));
        pageViews.add(createKeywordPage(inflater));
        pageViews.add(createScenePage(inflater));
        pageViews.add(createCreatePage(inflater));
        pageViews.add(createIntroPage(inflater));
        viewPager.setAdapter(new MyPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
    }

    /**
     * Builds the last page, index 5, from the same layout as pages 0 and 1. It hides every demo
     * part and leaves only a title and an introduction text, with no animation.
     */
    public View createIntroPage(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.little_course_viewpager_1, null);
        introHand = (ImageView) view
                .findViewById(R.id.img_little_course_hand);
        introSpace = (CustomTextImage) view
                .findViewById(R.id.img_little_course_space);
        introArrowUp = (ImageView) view
                .findViewById(R.id.img_little_course_arrow_up);
        introHighlight = view
                .findViewById(R.id.view_little_course_high_light);
        introTitle = (TextView) view
                .findViewById(R.id.text_little_course_view_pager1_title);
        introText = (TextView) view
                .findViewById(R.id.text_little_course_view_pager1_introduce);
        introChange = (TextView) view
                .findViewById(R.id.text_little_course_view_pager1_change);
        introStartLayout = (LinearLayout) view
                .findViewById(R.id.lin_little_course_viewPager1_start_show);
        introStartText = (TextView) view
                .findViewById(R.id.text_little_course_viewPager1_start_show);

        introHand.setVisibility(View.GONE);
        introSpace.setVisibility(View.GONE);
        introArrowUp.setVisibility(View.GONE);
        introHighlight.setVisibility(View.GONE);

        introChange.setVisibility(View.GONE);

        introStartLayout.setVisibility(View.GONE);
        introStartText.setVisibility(View.GONE);

        introTitle.setVisibility(View.VISIBLE);
        introText.setVisibility(View.VISIBLE);

        introTitle.setText(resources.getString(R.string.little_course_view_pager0_title));
        introTitle.setTypeface(typeface);
        introText.setText(resources.getString(R.string.little_course_view_pager0_introduce));
        introText.setTypeface(typeface);
        // The title sits titleTopMargin below the top. The text starts textTopMarginDp below the
        // candidate bar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) introTitle.getLayoutParams();
        params.topMargin = titleTopMargin;
        introTitle.setLayoutParams(params);
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) introText.getLayoutParams();
        textParams.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp);
        introText.setLayoutParams(textParams);
        return view;
    }

    /**
     * Builds page 0 around the space key. The change label, arrow and hand are placed relative to
     * that key's rect, and the highlight covers the keyboard rows above it. spaceAnim is prepared
     * for startIntroPage. Apart from the start button, title and text, each demo part starts
     * hidden.
     */
    public View createSpacePage(LayoutInflater inflater) {
        View spacePage = inflater.inflate(R.layout.little_course_viewpager_1, null);
        spaceHand = (ImageView) spacePage.findViewById(R.id.img_little_course_hand);
        spaceImage = (CustomTextImage) spacePage.findViewById(R.id.img_little_course_space);
        spaceArrowUp = (ImageView) spacePage.findViewById(R.id.img_little_course_arrow_up);
        spaceHighlight = spacePage.findViewById(R.id.view_little_course_high_light);

        spaceTitle = (TextView) spacePage.findViewById(R.id.text_little_course_view_pager1_title);
        spaceText = (TextView) spacePage.findViewById(R.id.text_little_course_view_pager1_introduce);
        spaceChange = (TextView) spacePage.findViewById(R.id.text_little_course_view_pager1_change);

        spaceStartLayout = (LinearLayout) spacePage.findViewById(R.id.lin_little_course_viewPager1_start_show);
        spaceStartText = (TextView) spacePage.findViewById(R.id.text_little_course_viewPager1_start_show);

        spaceStartText.setText(startShowString);
        spaceStartText.setTypeface(typeface);

        spaceTitle.setText(R.string.little_course_slide_switch_space);
        spaceText.setText(R.string.little_course_slide_switch_space_info);

        spaceTitle.setTypeface(typeface);
        spaceText.setTypeface(typeface);
        spaceChange.setTypeface(typeface);
        spaceChange.setVisibility(View.GONE);
        // Every placement below on this page is measured from this rect.
        Rect spaceRect = ime.getKeyRect(spaceKeyCode, true);
        setBottomMargin(spaceStartLayout);
        spaceStartLayout.setClickable(true);
        spaceStartLayout.setOnClickListener(new LittleCourseFirstClickListener(this));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) spaceTitle.getLayoutParams();
        params.topMargin = titleTopMargin;
        spaceTitle.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) spaceText.getLayoutParams();
        params.topMargin = headerHeight + UiUtils.dpToPixels(textTopMarginDp);
        spaceText.setLayoutParams(params);

        // The label sits 20 dp from the left edge and 30 dp above the key's top.
        params = (FrameLayout.LayoutParams) spaceChange.getLayoutParams();
        params.gravity = Gravity.LEFT;
        params.leftMargin = UiUtils.dpToPixels(20.0F);
        params.topMargin = spaceRect.top - UiUtils.dpToPixels(30.0F);
        spaceChange.setLayoutParams(params);

        // Frames the key image borderPadding outside the key on every side. It stays hidden until
        // the demo reveals it.
        applyKeyImage(spaceImage, spaceKeyCode);
        spaceImage.setVisibility(View.GONE);

        // The arrow sits 41 dp right of the key's left edge and 80 dp above its top. For example,
        // a key at left 200 and top 900 at 3 px per dp gives margins of 323 and 660.
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) spaceArrowUp.getLayoutParams();
        rParams.leftMargin = spaceRect.left + UiUtils.dpToPixels(41.0F);
        rParams.topMargin = spaceRect.top - UiUtils.dpToPixels(80.0F);
        spaceArrowUp.setLayoutParams(rParams);
        spaceArrowUp.setVisibility(View.GONE);

        // The hand starts 5 dp left of the key. Only its x margin is changed.
        rParams = (RelativeLayout.LayoutParams) spaceHand.getLayoutParams();
        rParams.leftMargin = spaceRect.left - UiUtils.dpToPixels(5.0F);
        spaceHand.setLayoutParams(rParams);
        spaceHand.setVisibility(View.GONE);

        // The frame starts at headerHeight − borderPadding + borderOffset and ends borderPadding
        // below the space key's top; across, it reaches the delete key's left edge plus
        // borderPadding. For example, with header 120, padding 6, offset 2 and key top 900, the
        // top is 116, the height is 900 − 120 + 12 − 2 = 790 and the bottom is 906.
        rParams = (RelativeLayout.LayoutParams) spaceHighlight.getLayoutParams();
        rParams.leftMargin = -borderPadding;
        rParams.topMargin = headerHeight - borderPadding + borderOffset;
        rParams.width = ime.getKeyRect(Keyboard.KEYCODE_DELETE, true).left + borderPadding * 2;
        rParams.height = spaceRect.top - headerHeight + borderPadding * 2 - borderOffset;
        spaceHighlight.setLayoutParams(rParams);

        // The hand's path comes from the arrow's on-screen location and measured size. Both are
        // read while the page is being built, before the pager attaches it.
        int[] point2 = new int[2];
        spaceArrowUp.getLocationOnScreen(point2);
        int[] arrowSize = UiUtils.measureViewSize(spaceArrowUp);

        // Parts share one interpolator: alpha 0.5→1 from 0 to 200 ms, the translation from 200 to
        // 1200 ms, and alpha 1→0 from 1200 to 1700 ms.
        spaceAnim = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
        alphaAnim.setDuration(200);
        spaceAnim.addAnimation(alphaAnim);
        // Moves right by the arrow's width and up by its height, from a start 45 dp right of and
        // 15 dp above the arrow's location plus its height.
        TranslateAnimation moveAnim = new TranslateAnimation(point2[0] + UiUtils.dpToPixels(45.0F), point2[0] + arrowSize[0] + UiUtils.dpToPixels(45.0F),
                point2[1] + arrowSize[1] - UiUtils.dpToPixels(15.0F), point2[1] - UiUtils.dpToPixels(15.0F));
        moveAnim.setDuration(1000);
        moveAnim.setStartOffset(200);
        spaceAnim.addAnimation(moveAnim);
        alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(500);
        alphaAnim.setStartOffset(1200);
        spaceAnim.addAnimation(alphaAnim);
        spaceAnim.setAnimationListener(new SlideSwitchAnimListener(this));
        return spacePage;
    }

    /**
     * Builds page 1 the same way as page 0, but around zeroKeyCode. CourseClickListener handles
     * the start button and ZeroAnimationListener handles zeroAnim.
     */
    public View createZeroPage(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.little_course_viewpager_1, null);
        zeroHand = (ImageView) view
                .findViewById(R.id.img_little_course_hand);
        zeroImage = (CustomTextImage) view
                .findViewById(R.id.img_little_course_space);
        zeroArrowUp = (ImageView) view
                .findViewById(R.id.img_little_course_arrow_up);
        zeroHighlight = view
                .findViewById(R.id.view_little_course_high_light);
        zeroTitle = (TextView) view
                .findViewById(R.id.text_little_course_view_pager1_title);
        zeroText = (TextView) view
                .findViewById(R.id.text_little_course_view_pager1_introduce);
        zeroChange = (TextView) view
                .findViewById(R.id.text_little_course_view_pager1_change);

        zeroStartLayout = (LinearLayout) view
                .findViewById(R.id.lin_little_course_viewPager1_start_show);
        zeroStartText = (TextView) view
                .findViewById(R.id.text_little_course_viewPager1_start_show);

        zeroStartText.setText(startShowString);
        zeroStartText.setTypeface(typeface);

        zeroTitle.setText(R.string.little_course_slide_switch_0);

        zeroText.setText(R.string.little_course_slide_switch_0_info);

        zeroTitle.setTypeface(typeface);
        zeroText.setTypeface(typeface);
        zeroChange.setTypeface(typeface);
        zeroChange.setVisibility(View.GONE);
        Rect zeroRect = ime.getKeyRect(zeroKeyCode, true);
        setBottomMargin(zeroStartLayout);
        zeroStartLayout.setClickable(true);
        zeroStartLayout.setOnClickListener(new CourseClickListener(this));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) zeroTitle.getLayoutParams();
        params.topMargin = titleTopMargin;
        zeroTitle.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) zeroText.getLayoutParams();
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp);
        zeroText.setLayoutParams(params);

        // Unlike page 0, only the top margin changes here. Gravity and the left margin stay as the
        // layout defines them.
        params = (FrameLayout.LayoutParams) zeroChange.getLayoutParams();
        params.topMargin = zeroRect.top - UiUtils.dpToPixels(30.0F);
        zeroChange.setLayoutParams(params);
        applyKeyImage(zeroImage, zeroKeyCode);
        zeroImage.setVisibility(View.GONE);

        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) zeroArrowUp
                .getLayoutParams();
        rParams.leftMargin = zeroRect.left + UiUtils.dpToPixels(41.0F);
        rParams.topMargin = zeroRect.top - UiUtils.dpToPixels(80.0F);
        zeroArrowUp.setLayoutParams(rParams);
        zeroArrowUp.setVisibility(View.GONE);

        rParams = (RelativeLayout.LayoutParams) zeroHand.getLayoutParams();
        rParams.leftMargin = zeroRect.left - UiUtils.dpToPixels(5.0F);
        zeroHand.setLayoutParams(rParams);
        zeroHand.setVisibility(View.GONE);

        rParams = (RelativeLayout.LayoutParams) zeroHighlight
                .getLayoutParams();
        rParams.leftMargin = -borderPadding;
        rParams.topMargin = headerHeight - borderPadding + borderOffset;
        rParams.width = ime.getKeyRect(Keyboard.KEYCODE_DELETE, true).left
                + borderPadding * 2;
        rParams.height = zeroRect.top - headerHeight + borderPadding * 2
                - borderOffset;
        zeroHighlight.setLayoutParams(rParams);

        // Same timings as spaceAnim: fade in over 200 ms, move from 200 to 1200 ms, fade out from
        // 1200 to 1700 ms.
        zeroAnim = new AnimationSet(true);
        int[] intArray = new int[2];
        zeroArrowUp.getLocationOnScreen(intArray);
        int[] arrowsize = UiUtils.measureViewSize(zeroArrowUp);
        AlphaAnimation temp1 = new AlphaAnimation(0.5F, 1.0F);
        temp1.setDuration(200L);
        zeroAnim.addAnimation(temp1);
        TranslateAnimation temp2 = new TranslateAnimation(intArray[0]
                + UiUtils.dpToPixels(45.0F), intArray[0] + arrowsize[0]
                + UiUtils.dpToPixels(45.0F), arrowsize[1] + intArray[1]
                - UiUtils.dpToPixels(15.0F), intArray[1]
                - UiUtils.dpToPixels(15.0F));
        temp2.setDuration(1000);
        temp2.setStartOffset(200);
        zeroAnim.addAnimation(temp2);
        AlphaAnimation temp3 = new AlphaAnimation(1.0F, 0.0F);
        temp3.setDuration(500);
        temp3.setStartOffset(1200);
        zeroAnim.addAnimation(temp3);
        zeroAnim.setAnimationListener(new ZeroAnimationListener(this));
        return view;
    }

    /**
     * Builds page 2 from the scrolling layout. The step texts start INVISIBLE, and the top image
     * and key image start hidden. The move and fade animations get their listeners at the end. It
     * also calls buildSceneAnims, so sceneSetAnim exists once this page is built.
     */
    public View createKeywordPage(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.little_course_viewpager_3, null);
        keywordTopImage = (CustomTextImage) view
                .findViewById(R.id.text_little_course_candid_view_top);
        keywordTitle = (TextView) view
                .findViewById(R.id.text_little_course_view_pager_title);
        keywordScroll = (ViewPagerScrollView) view.findViewById(R.id.scrollview_little_course_page);
        keywordIntro = (TextView) view
                .findViewById(R.id.text_little_course_view_pager3_introduce);
        keywordStep1 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step1);
        keywordStep2 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step2);
        keywordStep3 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step3);
        keywordStep4 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step4);
        keywordStep5 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step5);
        keywordStep6 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step6);
        keywordImage = (CustomTextImage) view
                .findViewById(R.id.img_little_course_key_word);
        keywordHand = (ImageView) view
                .findViewById(R.id.img_little_course_key_word_hand);

        keywordStartLayout = (LinearLayout) view
                .findViewById(R.id.lin_little_course_viewPager3_start_show);
        keywordStartText = (TextView) view
                .findViewById(R.id.text_little_course_viewPager3_start_show);

        ime.getKeyRect(keyCodeMain, true);
        setBottomMargin(keywordStartLayout);
        keywordStartLayout.setClickable(true);
        keywordStartLayout.setOnClickListener(new KeywordStartClickListener(this));

        // 跳字动画
        keywordMoveAnim = new TranslateAnimation(
                UiUtils.dpToPixels(80.0F),
                UiUtils.dpToPixels(70.0F),
                headerHeight * 3 / 4 + UiUtils.dpToPixels(10.0F),
                headerHeight * 3 / 4);
        // Example at 3 px per dp with headerHeight 120: x goes from 240 to 210 and y from 120 to
        // 90 over 500 ms.
        keywordMoveAnim.setDuration(500);
        // Five separate fade objects, one for each step text, so that each can carry its own
        // listener.
        keywordFade1 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        keywordFade1.setDuration(fadeDurationMs);
        keywordFade2 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        keywordFade2.setDuration(fadeDurationMs);
        keywordFade3 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        keywordFade3.setDuration(fadeDurationMs);
        keywordFade4 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        keywordFade4.setDuration(fadeDurationMs);
        keywordFade5 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        keywordFade5.setDuration(fadeDurationMs);

        keywordStartText.setText(startShowString);
        keywordStartText.setTypeface(typeface);
        // The top image starts with the first entry of wordSet15, drawn at 19 dp in the theme's
        // text colour.
        keywordTopImage.setTextStyle(wordSet15[0],
                this.getTextColor(), UiUtils.dpToPixels(19.0F), typeface);
        keywordTitle.setTypeface(typeface);
        keywordIntro.setTypeface(typeface);
        keywordStep1.setTypeface(typeface);
        keywordStep2.setTypeface(typeface);
        keywordStep3.setTypeface(typeface);
        keywordStep4.setTypeface(typeface);
        keywordStep5.setTypeface(typeface);
        keywordIntro.setText(resources
                .getString(R.string.little_course_key_word_down1));

        keywordStep1.setVisibility(View.INVISIBLE);

        keywordStep2.setVisibility(View.INVISIBLE);
        keywordStep3.setVisibility(View.INVISIBLE);
        keywordStep4.setVisibility(View.INVISIBLE);
        keywordStep5.setVisibility(View.INVISIBLE);
        keywordStep6.setVisibility(View.INVISIBLE);
        keywordTopImage.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keywordTitle.getLayoutParams();
        params.topMargin = titleTopMargin;
        keywordTitle.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) keywordIntro.getLayoutParams();
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp);
        keywordIntro.setLayoutParams(params);

        // The scroll area starts textTopMarginDp − 20 dp below the bar, which is 0 dp in portrait
        // and 5 dp in landscape. It is 70 dp shorter than the keyboard.
        params = (FrameLayout.LayoutParams) keywordScroll
                .getLayoutParams();
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp - 20);
        params.height = contentHeight
                - UiUtils.dpToPixels(70.0F);
        keywordScroll.setLayoutParams(params);

        applyKeyImage(keywordImage, keyCodeMain);
        keywordImage.setVisibility(View.INVISIBLE);
        keywordScroll.smoothScrollTo(0, 0);
        // The touch listener is tagged 3 here; the scene page passes 4 and the create page 5.
        setPageTouchListener(keywordScroll, 3);

        buildSceneAnims();
        keywordMoveAnim.setAnimationListener(new KeywordMoveListener(this));
        keywordFade1.setAnimationListener(new KeywordFadeListener1(this));
        keywordFade2.setAnimationListener(new KeywordFadeListener2(this));
        keywordFade3.setAnimationListener(new KeywordFadeListener3(this));
        keywordFade4.setAnimationListener(new LittleCourseKeywordFadeListener4(this));
        keywordFade5.setAnimationListener(new LittleCourseKeywordFadeListener5(this));
        return view;
    }

    /**
     * Builds page 3 like page 2 but with four step texts, hiding steps 5 and 6. It adds a map
     * image pinned to the bottom of the keyboard area, sceneMapAnim, the hint move from
     * buildHintAnim and a listener for each fade.
     */
    public View createScenePage(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.little_course_viewpager_3, null);

        sceneTitle = (TextView) view
                .findViewById(R.id.text_little_course_view_pager_title);
        sceneTopImage = (CustomTextImage) view
                .findViewById(R.id.text_little_course_candid_view_top);

        sceneScroll = (ViewPagerScrollView) view
                .findViewById(R.id.scrollview_little_course_page);

        sceneIntro = (TextView) view
                .findViewById(R.id.text_little_course_view_pager3_introduce);
        sceneStep1 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step1);
        sceneStep2 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step2);
        sceneStep3 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step3);
        sceneStep4 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step4);
        sceneStep5 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step5);
        sceneStep6 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step6);

        sceneImage = (CustomTextImage) view
                .findViewById(R.id.img_little_course_key_word);
        sceneHand = (ImageView) view
                .findViewById(R.id.img_little_course_key_word_hand);

        sceneStartLayout = (LinearLayout) view
                .findViewById(R.id.lin_little_course_viewPager3_start_show);
        sceneStartText = (TextView) view
                .findViewById(R.id.text_little_course_viewPager3_start_show);

        sceneMap = (ImageView) view
                .findViewById(R.id.img_little_course_map);

        // The map move keeps x at this key's right edge.
        Rect mainRect = ime.getKeyRect(keyCodeMain, true);
        sceneMapAnim = new TranslateAnimation(mainRect.right, mainRect.right,
                UiUtils.dpToPixels(20.0F), -UiUtils.dpToPixels(2.0F));
        sceneMapAnim.setDuration(1000);

        // 虚线闪烁
        sceneMapFade = new AlphaAnimation(0.1f, 1.0F);
        sceneMapFade.setDuration(1000);

        // Four fades with the same values as the keyword page's, each given its own listener
        // later.
        sceneFade1 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        sceneFade1.setDuration(fadeDurationMs);
        sceneFade2 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        sceneFade2.setDuration(fadeDurationMs);
        sceneFade3 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        sceneFade3.setDuration(fadeDurationMs);
        sceneFade4 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        sceneFade4.setDuration(fadeDurationMs);

        sceneStartText.setText(startShowString);
        sceneStartText.setTypeface(typeface);
        sceneTitle.setTypeface(typeface);
        sceneIntro.setTypeface(typeface);
        sceneStep1.setTypeface(typeface);
        sceneStep2.setTypeface(typeface);
        sceneStep3.setTypeface(typeface);
        sceneStep4.setTypeface(typeface);
        sceneTitle
                .setText(resources.getString(R.string.little_course_sence));
        sceneIntro
                .setText(resources
                        .getString(R.string.little_course_sence_info));
        sceneStep1
                .setText(resources
                        .getString(R.string.little_course_sence_step1));
        sceneStep2
                .setText(resources
                        .getString(R.string.little_course_sence_step2));
        sceneStep3
                .setText(resources
                        .getString(R.string.little_course_sence_step3));
        sceneStep4
                .setText(resources
                        .getString(R.string.little_course_display_cloud_and_sence_word_list));

        sceneStep1.setVisibility(View.INVISIBLE);

        sceneStep2.setVisibility(View.INVISIBLE);
        sceneStep3.setVisibility(View.INVISIBLE);
        sceneStep4.setVisibility(View.INVISIBLE);

        sceneStep5.setVisibility(View.GONE);
        sceneStep6.setVisibility(View.GONE);
        sceneTopImage.setVisibility(View.GONE);

        setBottomMargin(sceneStartLayout);
        sceneStartLayout.setClickable(true);
        sceneStartLayout.setOnClickListener(new LittleCourseSecondClickListener(this));

        // Aligns the map's bottom with the bottom of the keyboard area. For example, 120 + 600 −
        // 90 puts the top at 630 for a 90 px map.
        FrameLayout.LayoutParams diagonalParams = (FrameLayout.LayoutParams) sceneMap.getLayoutParams();
        diagonalParams.topMargin = headerHeight + contentHeight
                - UiUtils.measureViewSize(sceneMap)[1];
        diagonalParams.leftMargin = 0;
        sceneMap.setLayoutParams(diagonalParams);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sceneTitle.getLayoutParams();
        params.topMargin = titleTopMargin;
        sceneTitle.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) sceneIntro.getLayoutParams();
        // The intro text starts textTopMarginDp below the bar, as on the other pages.
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp);
        sceneIntro.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) sceneScroll
                .getLayoutParams();
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp - 20);
        params.height = contentHeight
                - UiUtils.dpToPixels(70.0F);
        sceneScroll.setLayoutParams(params);
        applyKeyImage(sceneImage, keyCodeMain);
        sceneImage.setVisibility(View.INVISIBLE);
        sceneScroll.smoothScrollTo(0, 0);
        setPageTouchListener(sceneScroll, 4);
        sceneScroll.requestDisallowInterceptTouchEvent(true);

        buildHintAnim();
        sceneMapAnim.setAnimationListener(new SceneMapListener(this));
        sceneFade1.setAnimationListener(new SceneFadeListener1(this));
        sceneFade2.setAnimationListener(new SceneFadeListener2(this));
        sceneFade3.setAnimationListener(new SceneFadeListener3(this));
        sceneFade4.setAnimationListener(new SceneFadeListener4(this));
        return view;
    }

    /**
     * Builds page 4. Five step texts start GONE, and the upload image gets two layered icons. Nine
     * animations get listeners: the move, drag set, slide and map animations plus five fades.
     */
    public View createCreatePage(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.little_course_viewpager_3, null);

        createTitle = (TextView) view
                .findViewById(R.id.text_little_course_view_pager_title);
        createTopImage = (CustomTextImage) view
                .findViewById(R.id.text_little_course_candid_view_top);

        createScroll = (ViewPagerScrollView) view
                .findViewById(R.id.scrollview_little_course_page);

        createIntro = (TextView) view
                .findViewById(R.id.text_little_course_view_pager3_introduce);
        createStep1 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step1);
        createStep2 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step2);
        createStep3 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step3);
        createStep4 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step4);
        createStep5 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step5);
        createStep6 = (TextView) view
                .findViewById(R.id.text_little_course_in_scrollview_step6);
        createImage = (CustomTextImage) view
                .findViewById(R.id.img_little_course_key_word);
        createHand = (ImageView) view
                .findViewById(R.id.img_little_course_key_word_hand);
        createUploadImage = (CustomTextImage) view
                .findViewById(R.id.img_little_course_upload_sence_word);
        uploadOk = (ImageView) view
                .findViewById(R.id.img_little_course_upload_ok);

        createStartLayout = (LinearLayout) view
                .findViewById(R.id.lin_little_course_viewPager3_start_show);
        createStartText = (TextView) view
                .findViewById(R.id.text_little_course_viewPager3_start_show);

        Rect mainRect = ime.getKeyRect(keyCodeMain, true);
        // 跳字动画
        createMoveAnim = new TranslateAnimation(
                UiUtils.dpToPixels(80.0F),
                UiUtils.dpToPixels(70.0F),
                headerHeight * 3 / 4 + UiUtils.dpToPixels(10.0F),
                headerHeight * 3 / 4);
        createMoveAnim.setDuration(500);

        // 利用set设置拖拽效果
        createSetAnim = new AnimationSet(true);
        // Example at 3 px per dp with headerHeight 120: x goes from 255 to 180 and y from 120 to
        // 15.
        TranslateAnimation transParent = new TranslateAnimation(
                UiUtils.dpToPixels(85.0F),
                UiUtils.dpToPixels(85.0F)
                        - UiUtils.dpToPixels(25.0F),
                headerHeight * 3 / 4 + UiUtils.dpToPixels(10.0F),
                headerHeight * 3 / 4 - UiUtils.dpToPixels(25.0F));
        if (UiUtils.getSdkVersion() > 16) {
            transParent.setDuration(500);
        } else {
            transParent.setDuration(1500);
        }
        createSetAnim.addAnimation(transParent);

        // 滚动效果
        createSlideAnim = new TranslateAnimation(0, 0, headerHeight / 2, 0);
        // With headerHeight 120 this is a 60 px rise.
        createSlideAnim.setDuration(500);

        // 移动虚线
        createMapAnim = new TranslateAnimation(mainRect.right, mainRect.right,
                UiUtils.dpToPixels(20.0F), -UiUtils.dpToPixels(2.0F));
        // Same path and timing as sceneMapAnim.
        createMapAnim.setDuration(1000);

        // 文字闪烁
        createFade1 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        createFade1.setDuration(fadeDurationMs);
        createFade2 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        createFade2.setDuration(fadeDurationMs);
        createFade3 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        createFade3.setDuration(fadeDurationMs);
        createFade4 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        createFade4.setDuration(fadeDurationMs);
        createFade5 = new AlphaAnimation(fadeStartAlpha, 1.0F);
        createFade5.setDuration(fadeDurationMs);

        createStartText.setText(startShowString);
        createStartText.setTypeface(typeface);
        createTitle.setTypeface(typeface);
        createIntro.setTypeface(typeface);
        createStep1.setTypeface(typeface);
        createStep2.setTypeface(typeface);
        createStep3.setTypeface(typeface);
        createStep4.setTypeface(typeface);
        createStep5.setTypeface(typeface);
        createTitle.setText(resources.getString(R.string.little_course_create_myself_sence_word));
        createIntro.setText(resources.getString(R.string.little_course_create_myself_sence_word_down1));
        createStep1.setText(resources.getString(R.string.little_course_create_myself_sence_word_step1));
        createStep2.setText(resources.getString(R.string.little_course_create_myself_sence_word_step2));
        createStep3.setText(resources.getString(R.string.little_course_create_myself_sence_word_step3));
        createStep4.setText(resources.getString(R.string.little_course_create_myself_sence_word_step4));
        createStep5.setText(resources.getString(R.string.little_course_display_cloud_and_sence_word_list));

        createStep1.setVisibility(View.GONE);
        createStep2.setVisibility(View.GONE);
        createStep3.setVisibility(View.GONE);
        createStep4.setVisibility(View.GONE);
        createStep5.setVisibility(View.GONE);

        createStep6.setVisibility(View.GONE);
        createTopImage.setVisibility(View.GONE);

        setBottomMargin(createStartLayout);
        createStartLayout.setClickable(true);
        createStartLayout.setOnClickListener(new LittleCourseThirdClickListener(this));

        // The upload image sits at the top of its parent, 30 dp from the left.
        RelativeLayout.LayoutParams uploadParams = (RelativeLayout.LayoutParams)
                createUploadImage.getLayoutParams();
        uploadParams.topMargin = 0;
        uploadParams.leftMargin = UiUtils.dpToPixels(30.0F);
        createUploadImage.setLayoutParams(uploadParams);

        createUploadImage.setVisibility(View.GONE);
        // Two layers, the button background and then the upload icon, each inset 7 dp and drawn at
        // its intrinsic size. For example, a 40×40 px icon at 3 px per dp gets Rect(21, 21, 61,
        // 61).
        Drawable[] uploadDrawables = new Drawable[2];
        uploadDrawables[0] = context.getResources().getDrawable(
                R.drawable.btn_popup_operation_normal);
        uploadDrawables[1] = context.getResources().getDrawable(
                R.drawable.operation_upload_scenegrid);
        int padding = UiUtils.dpToPixels(7.0F);

        Rect[] uploadRects = new Rect[2];
        uploadRects[0] = new Rect(padding, padding,
                uploadDrawables[0].getIntrinsicWidth() + padding,
                uploadDrawables[0].getIntrinsicHeight() + padding);
        uploadRects[1] = new Rect(padding, padding,
                uploadDrawables[1].getIntrinsicWidth() + padding,
                uploadDrawables[1].getIntrinsicHeight() + padding);
        createUploadImage.setIcons(uploadDrawables, uploadRects);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) createTitle.getLayoutParams();
        params.topMargin = titleTopMargin;
        createTitle.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) createIntro.getLayoutParams();
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp);
        createIntro.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) createScroll
                .getLayoutParams();
        params.topMargin = headerHeight
                + UiUtils.dpToPixels(textTopMarginDp - 20);
        params.height = contentHeight
                - UiUtils.dpToPixels(70.0F);
        createScroll.setLayoutParams(params);
        applyKeyImage(createImage, keyCodeMain);
        createImage.setVisibility(View.INVISIBLE);
        createScroll.smoothScrollTo(0, 0);
        setPageTouchListener(createScroll, 5);

        createFade1.setAnimationListener(new CreateFadeListener1(this));
        createFade2.setAnimationListener(new CreateFadeListener2(this));
        createFade3.setAnimationListener(new CreateFadeListener3(this));
        createFade4.setAnimationListener(new CreateFadeListener4(this));
        createFade5.setAnimationListener(new CreateFadeListener5(this));
        createMoveAnim.setAnimationListener(new CreateMoveListener(this));
        createSlideAnim.setAnimationListener(new CreateSlideListener(this));
        createSetAnim.setAnimationListener(new CreateSetListener(this));
        createMapAnim.setAnimationListener(new CreateMapListener(this));
        return view;
    }

    /**
     * Reads strings, typefaces and keyboard sizes, converts the two border values from dp to
     * pixels, derives the layout offsets and fills the word lists. It must run before any view is
     * built. A second call would scale borderPadding and borderOffset again.
     */
    public void loadResources() {
        resources = context.getResources();
        showAgainString = resources.getString(R.string.little_course_show_again);
        startShowString = resources.getString(R.string.little_course_start_show);
        introFadeAnim = new AlphaAnimation(0.1f, 1f);
        introFadeAnim.setDuration(500);
        fadeInAnim = new AlphaAnimation(fadeStartAlpha, 1f);
        fadeInAnim.setDuration(fadeInDurationMs);
        customTypeface = ((ChocolateIME) ime.getApplicationContext()).getCandidateTypeface(false);
        headerHeight = LatinIME.getCandidateViewHeight();
        contentHeight = LatinIME.getKeyboardHeight();
        screenWidth = ime.getScreenWidth();
        // These two values are pixels from here on.
        borderPadding = UiUtils.dpToPixels((float) borderPadding);
        borderOffset = UiUtils.dpToPixels((float) borderOffset);
        typeface = ((ChocolateIME) ime.getApplicationContext()).getAppTypeface();

        // 按键盘当前高度调节说明文字的位置
        int keyboardMaxHeight = LatinIME.getMaxKeyboardHeight();
        int minKeyboardHeight = LatinIME.getMinKeyboardHeight();
        int currentKeyboardHeight = LatinIME.getCurrentKeyboardHeight();

        // Half the distance above the minimum keyboard height, plus a tenth of header plus
        // keyboard. For example, current 600, minimum 500, content 600 and header 120 give 50 + 72
        // = 122 px.
        bottomMargin = Math.abs(currentKeyboardHeight - minKeyboardHeight);
        bottomMargin = bottomMargin / 2 + (contentHeight + headerHeight) / 10;
        // Linear in keyboard height, from 50 dp at the minimum to 100 dp at the maximum in
        // portrait. For example, 50 × 100 / 200 + 50 = 75 with current 600, minimum 500 and
        // maximum 700. Landscape uses 35 to 70. Integer division truncates, and the maximum height
        // must differ from the minimum.
        if (UiUtils.isPortrait(context)) {
            textOffset = 50 * (currentKeyboardHeight - minKeyboardHeight)
                    / (keyboardMaxHeight - minKeyboardHeight) + 50;
            textTopMarginDp = 20;
        } else {
            textOffset = 35 * (currentKeyboardHeight - minKeyboardHeight)
                    / (keyboardMaxHeight - minKeyboardHeight) + 35;
            textTopMarginDp = 25;
        }
        // Reads headerHeight, so it must follow the size lookups above.
        titleTopMargin = computeTopMargin();
        buildWordLists();
    }

    /**
     * Inflates the popup shell and looks up the frame, pager, six dots, close button and shared
     * show-again button. Listeners and backgrounds are set later, in setupPager.
     */
    public void initPopupViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.popup_little_course, null);
        mainFrame = (FrameLayout) rootView.findViewById(R.id.frame_little_course_main);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_little_course);
        showAgainLabel = (TextView) rootView.findViewById(R.id.text_little_course_show_again);
        showAgainLabel.setText(startShowString);
        showAgainLabel.setTypeface(typeface);
        showAgainIcon = (ImageView) rootView
                .findViewById(R.id.img_little_course_show_again);
        dot1 = rootView.findViewById(R.id.view_little_course_dot1);
        dot2 = rootView.findViewById(R.id.view_little_course_dot2);
        dot3 = rootView.findViewById(R.id.view_little_course_dot3);
        dot4 = rootView.findViewById(R.id.view_little_course_dot4);
        dot5 = rootView.findViewById(R.id.view_little_course_dot5);
        dot6 = rootView.findViewById(R.id.view_little_course_dot6);
        closeButton = (ImageView) rootView.findViewById(R.id.btn_little_course_close);
        showAgainLayout = (LinearLayout) rootView.findViewById(R.id.lin_little_course_show_again);
    }

    /**
     * Wires the shell and builds the pages: selects dot 1, attaches the page listener and the
     * close and show-again listeners, then calls startLittleCourse. It then draws the background
     * bitmap, builds the six pages, purges pending demo work and zeroes the three scroll offsets.
     * The page listener is attached before initPages installs the adapter.
     */
    public void setupPager() {
        dot1.setBackgroundResource(R.drawable.guide_function_dot_seclected);
        dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        dot6.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListstener());
        closeButton.setClickable(true);
        // The close button background depends on whether the SDK level is above 11.
        if (UiUtils.getSdkVersion() > 11) {
            closeButton
                    .setBackgroundResource(R.drawable.little_course_close_bg_version4);
        } else {
            closeButton
                    .setBackgroundResource(R.drawable.little_course_close_bg_version3);
        }
        closeButton.setOnClickListener(new ZeroCloseClickListener(this));
        showAgainLayout.setClickable(true);
        showAgainLayout.setOnClickListener(new ZeroShowClickListener(this));
        showAgainLayout.setVisibility(View.GONE);
        // The IME is told the course is active before the pages are built; stopPages ends it.
        ime.startLittleCourse();
        backgroundDrawable = createBackgroundDrawable();
        initPages();
        // Drops runnables and page messages queued by any earlier run, so none of them touches the
        // new pages.
        removeCallbacks();
        keywordScrollY = 0;
        sceneScrollY = 0;
        createScrollY = 0;
    }

    /**
     * Clears each list before filling it, so calling it again leaves the same contents instead of
     * doubling them.
     */
    public void buildWordLists() {
        wordSets1.clear();
        wordSets1.add(wordSet1);
        wordSets1.add(wordSet2);
        wordSets1.add(wordSet3);
        wordSets1.add(wordSet4);
        wordSets1.add(wordSet5);
        wordSets1.add(wordSet6);
        wordSets1.add(wordSet7);
        wordSets1.add(wordSet8);
        wordSets1.add(wordSet9);
        wordSets1.add(wordSet10);
        wordSets1.add(wordSet11);
        wordSets1.add(wordSet12);
        wordSets1.add(wordSet13);
        wordSets1.add(wordSet14);
        wordSets1.add(wordSet15);
        // Adding wordSet15 a second time brings the list to sixteen entries.
        wordSets1.add(wordSet15);

        wordSets2.clear();
        wordSets2.add(wordSet17);
        wordSets2.add(wordSet18);
        wordSets2.add(wordSet19);
        wordSets2.add(wordSet19Alt);
        wordSets2.add(wordSet20);

        wordSets3.clear();
        wordSets3.add(wordSet21);
        wordSets3.add(wordSet22);
        wordSets3.add(wordSet23);
        wordSets3.add(wordSet24);
        wordSets3.add(wordSet25);

        wordSets4.clear();
        wordSets4.add(wordSet28);
        wordSets4.add(wordSet29);
        wordSets4.add(wordSet30);
        wordSets4.add(wordSet31);
        wordSets4.add(wordSet32);
        wordSets4.add(wordSet33);
        wordSets4.add(wordSet34);
        wordSets4.add(wordSet35);
        wordSets4.add(wordSet36);
        wordSets4.add(wordSet37);
        wordSets4.add(wordSet38);
        wordSets4.add(wordSet39);
        wordSets4.add(wordSet40);

        wordSets5.clear();
        wordSets5.add(wordSet41);
        wordSets5.add(wordSet42);
        wordSets5.add(wordSet43);
        wordSets5.add(wordSet44);
        // Adding wordSet44 a second time brings the list to five entries.
        wordSets5.add(wordSet44);
    }

    /**
     * 启动不同页面对应的动画和文字闪烁
     */
    final void startCurrentPage() {
        // currentPage is the adapter index, so index 0 is the space page and startIntroPage drives
        // spaceHand. Index 5, the introduction page, has no branch and starts nothing.
        if (currentPage == 0) {
            startIntroPage();
        } else if (currentPage == 1) {
            startSpacePage();
        } else if (currentPage == 2) {
            startKeywordPage();
        } else if (currentPage == 3) {
            startScenePage();
        } else if (currentPage == 4) {
            startCreatePage();
        }
    }

    /**
     * Starts page 0's demo: hides its start button, sets spaceStep to 0 and plays spaceAnim on the
     * now visible hand.
     */
    final void startIntroPage() {
        spaceStartLayout.setVisibility(View.GONE);
        spaceStep = 0;
        spaceHand.setVisibility(View.VISIBLE);
        spaceHand.startAnimation(spaceAnim);
    }

    /**
     * Starts page 1's demo: the same sequence with zeroHand and zeroAnim.
     */
    final void startSpacePage() {
        zeroStartLayout.setVisibility(View.GONE);
        zeroStep = 0;
        zeroHand.setVisibility(View.VISIBLE);
        zeroHand.startAnimation(zeroAnim);
    }

    /**
     * Starts page 2's demo: hides the start button and intro text, sets keywordStep to 0 and posts
     * stepRunnable with no delay.
     */
    final void startKeywordPage() {
        keywordStartLayout.setVisibility(View.GONE);
        keywordStep = 0;
        keywordIntro.setVisibility(View.GONE);
        courseHandler.post(stepRunnable);
    }

    /**
     * Starts page 3's demo with sceneStep at 0 and posts stepRunnable2.
     */
    final void startScenePage() {
        sceneStartLayout.setVisibility(View.GONE);
        sceneStep = 0;
        sceneIntro.setVisibility(View.GONE);
        courseHandler.post(stepRunnable2);
    }

    /**
     * Starts page 4's demo with createStep at 0 and posts stepRunnable3.
     */
    final void startCreatePage() {
        createStartLayout.setVisibility(View.GONE);
        createStep = 0;
        createIntro.setVisibility(View.GONE);
        courseHandler.post(stepRunnable3);
    }

    /**
     * Places the upload confirmation mark at the candidate area and highlights the third step.
     */
    final void showUploadOk() {
        // The mark is 20 dp square. It sits 3 dp above half the bar height, 15 dp short of the
        // candidate area's width. For example, a 1000 px wide area at 3 px per dp gives a left
        // margin of 955.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) uploadOk.getLayoutParams();
        Rect rect = ime.getCandidateRect();
        params.topMargin = headerHeight / 2 - UiUtils.dpToPixels(3.0F);
        params.leftMargin = rect.right - rect.left - UiUtils.dpToPixels(15.0F);
        params.width = UiUtils.dpToPixels(20.0F);
        params.height = UiUtils.dpToPixels(20.0F);
        uploadOk.setLayoutParams(params);
        uploadOk.setVisibility(View.VISIBLE);
        // Marks the create demo as being at step 3, and only step 3's text takes the highlight
        // colour. tickCreatePage rewinds this value to 1.
        createStep = 3;
        createStep1.setTextColor(normalColor);
        createStep2.setTextColor(normalColor);
        createStep3.setTextColor(highlightColor);
        createStep4.setTextColor(normalColor);
    }

    /**
     * Returns the view's vertical centre less textOffset dp. For example, top 400, height 60 and
     * textOffset 75 at 2 px per dp give 400 + 30 − 150 = 280. getTop and getHeight are 0 until the
     * view is laid out.
     */
    public int computeViewOffset(View view) {
        return view.getTop() + view.getHeight() / 2
                - UiUtils.dpToPixels((float) textOffset);
    }

    /**
     * Builds sceneSetAnim for the keyword page: alpha 0.3→1 over 500 ms alongside a 1000 ms
     * translation. The translation keeps x at the horizontal centre of the keyCodeMain key, for
     * example 600 for a key from 480 to 720, and lifts y by 40 dp from the key's bottom.
     */
    public void buildSceneAnims() {
        Rect mainRect = ime.getKeyRect(keyCodeMain, true);
        sceneSetAnim = new AnimationSet(true);
        AlphaAnimation sceneCardAlpha = new AlphaAnimation(0.3f, 1.0f);
        sceneCardAlpha.setDuration(500);
        sceneSetAnim.addAnimation(sceneCardAlpha);

        TranslateAnimation sceneCardTrans = new TranslateAnimation(mainRect.left
                + (mainRect.right - mainRect.left) / 2, mainRect.left
                + (mainRect.right - mainRect.left) / 2, mainRect.bottom,
                mainRect.bottom - UiUtils.dpToPixels(40.0F));
        sceneCardTrans.setDuration(1000);
        sceneSetAnim.addAnimation(sceneCardTrans);

        sceneSetAnim.setAnimationListener(new SceneCardListener(this));
    }

    /**
     * Uses the same path as sceneSetAnim's translation, without the fade and with a 500 ms start
     * offset. Its listener is the sceneHintListener field, which removeCallbacks and stopScenePage
     * also remove from the handler as a runnable.
     */
    public void buildHintAnim() {
        Rect mainRect = ime.getKeyRect(keyCodeMain, true);
        hintMoveAnim = new TranslateAnimation(mainRect.left
                + (mainRect.right - mainRect.left) / 2, mainRect.left
                + (mainRect.right - mainRect.left) / 2, mainRect.bottom,
                mainRect.bottom - UiUtils.dpToPixels(40.0F));
        hintMoveAnim.setDuration(1000);
        hintMoveAnim.setStartOffset(500);
        hintMoveAnim.setAnimationListener(sceneHintListener);
    }

    /**
     * Frames the key image borderPadding outside the key on every side. For example, a key from
     * (100, 500) to (300, 580) with padding 6 gives width 212, height 92 and margins 94 and 494.
     * The icon layers come from createIconDrawables and createIconRects, matched by index.
     */
    public void applyKeyImage(CustomTextImage image, int keyCode) {
        Rect rect = ime.getKeyRect(keyCode, true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
                .getLayoutParams();
        params.width = rect.right - rect.left + borderPadding * 2;
        params.height = rect.bottom - rect.top + borderPadding * 2;
        params.leftMargin = rect.left - borderPadding;
        params.topMargin = rect.top - borderPadding;
        image.setLayoutParams(params);
        image.setIcons(createIconDrawables(keyCode), createIconRects(keyCode));
    }

    /**
     * Frames the lower half of the candidate area. The top is at headerHeight/2 − borderPadding,
     * and the size is grown by 2·borderPadding. For example, header 120, padding 6 and area 0 to
     * 1000 give top 54, left −6, width 1012 and height 72. The text is drawn at 19 dp in the
     * candidate typeface.
     */
    public void applyTextImage(CustomTextImage image, String text) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
                .getLayoutParams();
        Rect rect = ime.getCandidateRect();
        params.topMargin = headerHeight / 2 - borderPadding;
        params.leftMargin = rect.left - borderPadding;
        params.width = rect.right - rect.left + borderPadding * 2;
        params.height = headerHeight / 2 + borderPadding * 2;

        // Layers in order: the candidate background, a selection fill of the area's width and
        // half-bar height, then the blue frame.
        Drawable[] drawables = new Drawable[3];
        drawables[0] = ime.getCandidateBackground();
        drawables[1] = createSelectionDrawable(rect.right - rect.left,
                headerHeight / 2 + borderOffset);
        // 蓝色演示格子
        drawables[2] = resources
                .getDrawable(R.drawable.img_little_course_blue_rect);

        // The first two layers share this rect, inset by borderPadding and lowered by
        // borderOffset. The frame layer covers the whole image less one pixel on the right and
        // bottom.
        Rect rects1 = new Rect(borderPadding,
                borderPadding + borderOffset,
                rect.right - rect.left + borderPadding, headerHeight / 2
                        + borderPadding + borderOffset);
        Rect rects2 = new Rect(0, borderOffset, rect.right - rect.left
                + borderPadding * 2 - 1, headerHeight / 2 + borderPadding * 2
                - 1 + borderOffset);
        Rect[] rects = new Rect[3];
        rects[0] = rects1;
        rects[1] = rects1;
        rects[2] = rects2;

        image.setTextStyle(text, this.getTextColor(), UiUtils.dpToPixels(19.0F),
                customTypeface);
        image.setIcons(drawables, rects);
        image.setLayoutParams(params);
    }

    /**
     * The cast requires the view's layout params to be RelativeLayout params.
     */
    private void setBottomMargin(View layout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
                .getLayoutParams();
        params.bottomMargin = bottomMargin;
        layout.setLayoutParams(params);
    }

    /**
     * @return the top margin of the page titles
     */
    private int computeTopMargin() {
        // Half the bar height, plus 10 dp in portrait. For example, header 120 at 3 px per dp
        // gives 90 in portrait and 60 in landscape.
        return UiUtils.isPortrait(context) ? (headerHeight / 2 + UiUtils
                .dpToPixels(10.0F)) : headerHeight / 2;
    }

    /**
     * Paints a screenWidth × (contentHeight + headerHeight) bitmap in the main colour over the
     * header strip, over the area right of the keyCodeMain key down to its top, and over the
     * full-width row of that key. The area left of the key's right edge, between the bar and the
     * key's top, gets the select colour. Rows below the key's bottom stay transparent. It returns
     * null when the width or total height is zero.
     */
    public Drawable createBackgroundDrawable() {
        Drawable background = null;

        if (screenWidth != 0 && contentHeight + headerHeight != 0) {
            Bitmap bitmap = Bitmap.createBitmap(
                    screenWidth, contentHeight + headerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(resources.getColor(R.color.little_course_main_bg));

            Rect mainRect = ime.getKeyRect(keyCodeMain, true);
            canvas.drawRect(new Rect(0, 0, screenWidth, headerHeight), paint);
            canvas.drawRect(new Rect(mainRect.right, headerHeight, screenWidth,
                    mainRect.top), paint);
            canvas.drawRect(new Rect(0, mainRect.top, screenWidth,
                    mainRect.bottom), paint);

            paint.setColor(resources
                    .getColor(R.color.little_course_main_select_bg));
            canvas.drawRect(new Rect(0, headerHeight, mainRect.right,
                    mainRect.top), paint);

            canvas.restore();
            background = new BitmapDrawable(bitmap);
        }

        return background;
    }

    /**
     * Returns a width × height bitmap filled with the select-word colour, or null when either side
     * is zero. applyTextImage and createIconDrawables use it as a layer.
     */
    public Drawable createSelectionDrawable(int width, int height) {
        BitmapDrawable background = null;

        if (width != 0 && height != 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            Paint paint = new Paint();
            canvas.drawColor(resources.getColor(R.color.transparent));
            paint.setColor(resources
                    .getColor(R.color.little_course_select_word_pre_color));
            canvas.drawRect(new Rect(0, 0, width, height), paint);
            canvas.restore();
            background = new BitmapDrawable(bitmap);
        }

        return background;
    }

    /**
     * Reads the theme's static text colour at call time, so it follows the current theme.
     */
    private int getTextColor() {
        return KeyboardTheme.textColor;
    }

    /**
     * Reports whether the IME still considers the course active.
     */
    final boolean isImeShown() {
        return ime.isLittleCourseActive();
    }

    /**
     * 将所有不应该存在的消息删除
     */
    private void removeCallbacks() {
        // Removes all six stored runnables and all ten page message codes. MSG_PAGE_START and
        // MSG_PAGE_RESET are not removed, so a queued page start survives.
        if (courseHandler != null) {
            courseHandler.removeCallbacks(showRunnable);
            courseHandler.removeCallbacks(showRunnable2);
            courseHandler.removeCallbacks(stepRunnable);
            courseHandler.removeCallbacks(stepRunnable2);
            courseHandler.removeCallbacks(stepRunnable3);
            courseHandler.removeCallbacks(sceneHintListener);
            courseHandler.removeMessages(MSG_PAGE1_CLEAR);
            courseHandler.removeMessages(MSG_PAGE1_HAND);
            courseHandler.removeMessages(MSG_PAGE3_STEP_ALT);
            courseHandler.removeMessages(MSG_PAGE3_STEP);
            courseHandler.removeMessages(MSG_PAGE4_STEP);
            courseHandler.removeMessages(MSG_PAGE5_STEP_ALT);
            courseHandler.removeMessages(MSG_PAGE5_STEP);
            courseHandler.removeMessages(MSG_PAGE3_HINT);
            courseHandler.removeMessages(MSG_PAGE3_HINT_ALT);
            courseHandler.removeMessages(MSG_PAGE4_HINT);
        }
    }

    /**
     * 取消所有手指动画
     */
    private void clearAllHands() {
        clearViewAnimation(zeroHand);
        clearViewAnimation(spaceHand);
        clearKeywordHands();
        clearSceneHands();
        clearCreateHands();
    }

    /**
     * Clears running view animations on the keyword hand and step texts 1 to 5.
     */
    private void clearKeywordHands() {
        clearViewAnimation(keywordHand);
        clearViewAnimation(keywordStep1);
        clearViewAnimation(keywordStep2);
        clearViewAnimation(keywordStep3);
        clearViewAnimation(keywordStep4);
        clearViewAnimation(keywordStep5);
    }

    private void clearSceneHands() {
        clearViewAnimation(sceneHand);
        clearViewAnimation(sceneStep1);
        clearViewAnimation(sceneStep2);
        clearViewAnimation(sceneStep3);
        clearViewAnimation(sceneStep4);
    }

    private void clearCreateHands() {
        clearViewAnimation(createHand);
        clearViewAnimation(createUploadImage);
        clearViewAnimation(createStep1);
        clearViewAnimation(createStep2);
        clearViewAnimation(createStep3);
        clearViewAnimation(createStep4);
        clearViewAnimation(createStep5);
    }

    /**
     * Accepts null because the page views do not exist until initPages has run.
     */
    private void clearViewAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * Includes sceneSetAnim because buildSceneAnims creates it along with the keyword page.
     */
    private void cancelKeywordAnims() {
        cancelAnimation(sceneSetAnim);
        cancelAnimation(keywordMoveAnim);
        cancelAnimation(keywordFade1);
        cancelAnimation(keywordFade2);
        cancelAnimation(keywordFade3);
        cancelAnimation(keywordFade4);
    }

    private void cancelSceneAnims() {
        cancelAnimation(hintMoveAnim);
        cancelAnimation(sceneMapAnim);
        cancelAnimation(sceneFade1);
        cancelAnimation(sceneFade2);
        cancelAnimation(sceneFade3);
        cancelAnimation(sceneFade4);
    }

    private void cancelCreateAnims() {
        cancelAnimation(createMoveAnim);
        cancelAnimation(createSlideAnim);
        cancelAnimation(createSetAnim);
        cancelAnimation(createMapAnim);
        cancelAnimation(createFade1);
        cancelAnimation(createFade2);
        cancelAnimation(createFade3);
        cancelAnimation(createFade4);
        cancelAnimation(createFade5);
    }

    /**
     * Covers the two shell fades and the hand gestures of pages 0 and 1.
     */
    private void cancelIntroAnims() {
        cancelAnimation(introFadeAnim);
        cancelAnimation(fadeInAnim);
        cancelAnimation(spaceAnim);
        cancelAnimation(zeroAnim);
    }

    /**
     * 取消所有动画
     */
    private void cancelAllAnims() {
        cancelIntroAnims();
        cancelKeywordAnims();
        cancelSceneAnims();
        cancelCreateAnims();
    }

    /**
     * Accepts null, since the page animations are null before initPages runs.
     */
    private void cancelAnimation(Animation animation) {
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * 重启所有动画
     */
    private void resetAllAnims() {
        // Each page-specific reset below also repeats resetIntroAnims.
        resetIntroAnims();
        resetKeywordAnims();
        resetSceneAnims();
        resetCreateAnims();
    }

    private void resetIntroAnims() {
        resetAnimation(spaceAnim);
        resetAnimation(zeroAnim);
        resetAnimation(introFadeAnim);
        resetAnimation(fadeInAnim);
    }

    /**
     * Rewinds the shell and hand animations as well as the keyword ones.
     */
    private void resetKeywordAnims() {
        resetIntroAnims();
        resetAnimation(sceneSetAnim);
        resetAnimation(keywordMoveAnim);
        resetAnimation(keywordFade1);
        resetAnimation(keywordFade2);
        resetAnimation(keywordFade3);
        resetAnimation(keywordFade4);
        resetAnimation(keywordFade5);
    }

    private void resetSceneAnims() {
        resetIntroAnims();
        resetAnimation(hintMoveAnim);
        resetAnimation(sceneMapAnim);
        resetAnimation(sceneFade1);
        resetAnimation(sceneFade2);
        resetAnimation(sceneFade3);
        resetAnimation(sceneFade4);
    }

    private void resetCreateAnims() {
        resetIntroAnims();
        resetAnimation(createMoveAnim);
        resetAnimation(createSlideAnim);
        resetAnimation(createSetAnim);
        resetAnimation(createMapAnim);
        resetAnimation(createFade1);
        resetAnimation(createFade2);
        resetAnimation(createFade3);
        resetAnimation(createFade4);
        resetAnimation(createFade5);
    }

    /**
     * Accepts null for the same reason as cancelAnimation.
     */
    private void resetAnimation(Animation animation) {
        if (animation != null) {
            animation.reset();
        }
    }

    /**
     * page is the tag passed to ScrollTouchListener: 3, 4 or 5 for the keyword, scene and create
     * pages.
     */
    private void setPageTouchListener(ViewPagerScrollView scrollView, int page) {
        scrollView.setOnTouchListener(new ScrollTouchListener(this, page));
    }

    /**
     * Turns the shared button into a continue control with the continue label, the play icon and
     * keywordPlaying true. onPageSelected restores the show-again label and icon and hides the
     * button.
     */
    final void showContinueButton() {
        showAgainLabel.setText(resources
                .getString(R.string.little_course_continue_animation));
        showAgainLayout.setVisibility(View.VISIBLE);
        keywordPlaying = true;
        showAgainIcon.setImageResource(R.drawable.img_little_course_play);
    }

    /**
     * Stops the keyword page demo.
     */
    final void stopKeywordPage() {
        // Rewinds and then cancels the keyword animations, clears view animations and hides the
        // hand. It purges stepRunnable and the four page-3 codes but leaves keywordStep for
        // tickKeywordPage.
        resetKeywordAnims();
        cancelKeywordAnims();
        clearKeywordHands();
        keywordHand.setVisibility(View.INVISIBLE);
        courseHandler.removeCallbacks(stepRunnable);
        courseHandler.removeMessages(MSG_PAGE3_STEP_ALT);
        courseHandler.removeMessages(MSG_PAGE3_STEP);
        courseHandler.removeMessages(MSG_PAGE3_HINT);
        courseHandler.removeMessages(MSG_PAGE3_HINT_ALT);
    }

    /**
     * Steps the keyword page demo back and resumes it.
     */
    final void tickKeywordPage() {
        // Rewinds before reposting. A step of 0 or 30 restarts at 0 with the tick cleared. A step
        // of 4 or 34 goes to 3 with the pause tick cleared. Any other step moves back one, so 7
        // becomes 6.
        if (keywordStep != 0 && keywordStep != 30) {
            if (keywordStep != 4 && keywordStep != 34) {
                keywordStep--;
            } else {
                keywordStep = 3;
                keywordPauseTick = 0;
            }
        } else {
            keywordStep = 0;
            keywordStepTick = 0;
        }
        // Posts the runnable at once with the rewound counter.
        courseHandler.post(stepRunnable);
    }

    /**
     * The same teardown for page 3. It also purges stepRunnable2, sceneHintListener and the
     * PAGE4_HINT and PAGE4_STEP codes.
     */
    final void stopScenePage() {
        resetSceneAnims();
        cancelSceneAnims();
        clearSceneHands();
        sceneHand.setVisibility(View.INVISIBLE);
        courseHandler.removeCallbacks(stepRunnable2);
        courseHandler.removeCallbacks(sceneHintListener);
        courseHandler.removeMessages(MSG_PAGE4_HINT);
        courseHandler.removeMessages(MSG_PAGE4_STEP);
    }

    /**
     * Steps the scene page demo back and resumes it.
     */
    final void tickScenePage() {
        // A step of 0 or 40 restarts at 0 with the tick cleared. Any other step moves back one, so
        // 12 becomes 11.
        if (sceneStep != 0 && sceneStep != 40) {
            sceneStep--;
        } else {
            sceneStep = 0;
            sceneStepTick = 0;
        }
        courseHandler.post(stepRunnable2);
    }

    /**
     * The same teardown for page 4. It hides the hand and upload image and purges stepRunnable3
     * and the two PAGE5 codes.
     */
    final void stopCreatePage() {
        resetCreateAnims();
        cancelCreateAnims();
        clearCreateHands();
        createHand.setVisibility(View.GONE);
        createUploadImage.setVisibility(View.GONE);
        createUploadImage.setVisibility(View.GONE);
        courseHandler.removeCallbacks(stepRunnable3);
        courseHandler.removeMessages(MSG_PAGE5_STEP_ALT);
        courseHandler.removeMessages(MSG_PAGE5_STEP);
    }

    /**
     * Steps the create page demo back and resumes it.
     */
    final void tickCreatePage() {
        // A step of 0 or 50 restarts at 0. A step of 4, 54 or 5 goes to 3 with the pause tick
        // cleared, and 3 goes to 1. Any other step moves back one, so 2 becomes 1 and 7 becomes 6.
        if (createStep != 0 && createStep != 50) {
            if (createStep == 4 || createStep == 54 || createStep == 5) {
                createStep = 3;
                createPauseTick = 0;
            } else if (createStep == 3) {
                createStep = 1;
            } else {
                createStep--;
            }
        } else {
            createStep = 0;
            createStepTick = 0;
        }
        courseHandler.post(stepRunnable3);
    }

    /**
     * Full teardown shared by both exits. Animations are reset then cancelled, view animations
     * cleared, runnables and messages purged, and the course ended on the IME. When
     * changeViewpager is true, MSG_PAGE_START is sent and the popup stays. Otherwise a showing
     * popup is dismissed and the reference dropped.
     */
    public void stopPages(boolean changeViewpager) {
        resetAllAnims();
        cancelAllAnims();
        clearAllHands();
        removeCallbacks();
        ime.endLittleCourse();
        if (changeViewpager) {
            courseHandler.sendEmptyMessage(MSG_PAGE_START);
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Hands a demo's candidate words, a hint text and scene words to the IME as given.
     */
    final void showWordLists(String[] words, String hintText, String[] scenes) {
        ime.setCourseCandidates(words, hintText, scenes);
    }

    /**
     * overridePrevious is forwarded unchanged.
     */
    final void showWordListsFlagged(String[] words, String hintText,
            String[] scenes, boolean overridePrevious) {
        ime.setCourseCandidatesFlagged(words, hintText, scenes, overridePrevious);
    }

    /**
     * toggleKeyHighlight flips the current state, so it is called only when the IME's state
     * differs from the one wanted. Repeated calls with the same argument change nothing.
     */
    void updateKeyHighlight(boolean highLight) {
        if (highLight) {
            if (!ime.isKeyHighlighted()) {
                ime.toggleKeyHighlight(keyCodeMain, (int[]) null);
            }
        } else {
            if (ime.isKeyHighlighted()) {
                ime.toggleKeyHighlight(keyCodeMain, (int[]) null);
            }
        }
    }

    /**
     * Four layers for a key image, matched by index with createIconRects: the theme's normal key
     * background, then the key's icon, or null if there is no key. Next come a selection fill of
     * the key's size, or null without a rect, and then the blue frame.
     */
    Drawable[] createIconDrawables(int keyCode) {
        Drawable[] drawables = new Drawable[4];
        Keyboard.Key key = ime.getKey(keyCode);
        Rect rect = ime.getKeyRect(keyCode, true);

        drawables[0] = KeyboardTheme.normalKeyDrawable;

        if (key != null) {
            drawables[1] = key.icon;
        } else {
            drawables[1] = null;
        }

        if (rect != null) {
            drawables[2] = createSelectionDrawable(rect.right - rect.left, rect.bottom - rect.top);
        } else {
            drawables[2] = null;
        }

        drawables[3] = context.getResources().getDrawable(
                R.drawable.img_little_course_blue_rect);

        return drawables;
    }

    /**
     * The first three layers are inset by borderPadding, with their top lowered by borderOffset.
     * The frame layer spans the whole image less one pixel. For example, a 200×80 key with padding
     * 6 and offset 2 gives Rect(6, 8, 206, 86) and Rect(0, 2, 211, 91).
     */
    Rect[] createIconRects(int keyCode) {
        Rect[] rect = new Rect[4];

        Rect keyRect = ime.getKeyRect(keyCode, true);
        rect[0] = new Rect(borderPadding, borderPadding + borderOffset,
                keyRect.right - keyRect.left + borderPadding, keyRect.bottom
                        - keyRect.top + borderPadding);
        rect[1] = new Rect(borderPadding, borderPadding + borderOffset,
                keyRect.right - keyRect.left + borderPadding, keyRect.bottom
                        - keyRect.top + borderPadding);
        rect[2] = new Rect(borderPadding, borderPadding + borderOffset,
                keyRect.right - keyRect.left + borderPadding, keyRect.bottom
                        - keyRect.top + borderPadding);
        rect[3] = new Rect(0, borderOffset, keyRect.right - keyRect.left
                + borderPadding * 2 - 1, keyRect.bottom - keyRect.top
                + borderPadding * 2 - 1);

        return rect;
    }

    /**
     * Null after stopPages(false) has dismissed the popup.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 设置切换的点
     */
    public class MyOnPageChangeListstener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * On any page change, first does all the teardown of stopPages except ending the course,
         * and resets the show-again button. It then prepares the new page: start button shown,
         * demo parts hidden, step counter and scroll offset set to zero, currentPage set and its
         * dot selected. The only animation started here is sceneMapFade on page 3.
         */
        @Override
        public void onPageSelected(int position) {
            resetAllAnims();
            cancelAllAnims();
            clearAllHands();
            removeCallbacks();
            spaceEnabled = true;
            zeroEnabled = true;
            keywordPlaying = true;
            showAgainLabel.setText(startShowString);
            showAgainLayout.setVisibility(View.GONE);
            showAgainIcon.setImageResource(R.drawable.img_little_course_show_again);
            switch (position) {
                // Page 0 is the one case that skips resetLittleCourseKeyboard. Pages 0 and 1 turn
                // the key highlight off.
                case 0 :
                    spaceStartLayout.setVisibility(View.VISIBLE);
                    spaceHighlight.setVisibility(View.INVISIBLE);
                    zeroHighlight.setVisibility(View.INVISIBLE);
                    spaceHand.setVisibility(View.GONE);
                    spaceImage.setVisibility(View.GONE);
                    spaceArrowUp.setVisibility(View.GONE);
                    spaceChange.setVisibility(View.GONE);
                    spaceText.setVisibility(View.VISIBLE);
                    currentPage = 0;
                    spaceStep = 0;
                    updateKeyHighlight(false);
                    mainFrame.setBackgroundColor(resources
                            .getColor(R.color.little_course_main_bg));
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot6.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    break;
                case 1 :
                    zeroStartLayout.setVisibility(View.VISIBLE);
                    spaceHighlight.setVisibility(View.INVISIBLE);
                    zeroHighlight.setVisibility(View.INVISIBLE);
                    zeroHand.setVisibility(View.GONE);
                    zeroImage.setVisibility(View.GONE);
                    zeroArrowUp.setVisibility(View.GONE);
                    zeroChange.setVisibility(View.GONE);
                    zeroText.setVisibility(View.VISIBLE);
                    currentPage = 1;
                    zeroStep = 0;
                    ime.resetLittleCourseKeyboard();
                    updateKeyHighlight(false);
                    mainFrame.setBackgroundColor(resources
                            .getColor(R.color.little_course_main_bg));
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot6.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    break;
                case 2 :
                    keywordStartLayout.setVisibility(View.VISIBLE);
                    // Hides the map that page 3 shows.
                    sceneMap.setVisibility(View.GONE);
                    keywordTopImage.setVisibility(View.GONE);
                    spaceHighlight.setVisibility(View.INVISIBLE);
                    zeroHighlight.setVisibility(View.INVISIBLE);
                    keywordScrollY = 0;
                    currentPage = 2;
                    ime.resetLittleCourseKeyboard();
                    keywordIntro.setVisibility(View.VISIBLE);
                    keywordStep1.setTextColor(highlightColor);
                    keywordStep1.setVisibility(View.GONE);
                    keywordStep2.setVisibility(View.GONE);
                    keywordStep3.setVisibility(View.GONE);
                    keywordStep4.setVisibility(View.GONE);
                    keywordStep5.setVisibility(View.GONE);
                    keywordStep6.setVisibility(View.GONE);
                    keywordImage.setVisibility(View.GONE);
                    // Scrolls back to the top, since keywordScrollY was just set to 0.
                    keywordScroll.smoothScrollTo(0, keywordScrollY);
                    keywordStep = 0;
                    mainFrame.setBackgroundColor(resources
                            .getColor(R.color.little_course_main_bg));
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot6.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    break;
                // Hides page 4's upload parts, shows the map with its fade, and leaves mainFrame's
                // colour as it was, because this case sets none.
                case 3 :
                    sceneStartLayout.setVisibility(View.VISIBLE);

                    createUploadImage.setVisibility(View.GONE);
                    uploadOk.setVisibility(View.GONE);

                    sceneTopImage.setVisibility(View.GONE);
                    sceneScrollY = 0;
                    ime.resetLittleCourseKeyboard();
                    currentPage = 3;

                    sceneMap.setVisibility(View.VISIBLE);
                    sceneMap.startAnimation(sceneMapFade);

                    sceneIntro.setVisibility(View.VISIBLE);
                    sceneStep1.setTextColor(highlightColor);
                    sceneStep1.setVisibility(View.GONE);
                    sceneStep2.setVisibility(View.GONE);
                    sceneStep3.setVisibility(View.GONE);
                    sceneStep4.setVisibility(View.GONE);
                    sceneStep6.setVisibility(View.GONE);
                    sceneImage.setVisibility(View.GONE);
                    sceneScroll.smoothScrollTo(0, sceneScrollY);
                    sceneStep = 0;

                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot6.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    break;
                // Hides the map from page 3. Like case 3, this case sets no mainFrame colour.
                case 4 :
                    createStartLayout.setVisibility(View.VISIBLE);
                    createTopImage.setVisibility(View.GONE);
                    ime.resetLittleCourseKeyboard();
                    createScrollY = 0;
                    currentPage = 4;
                    sceneMap.setVisibility(View.GONE);
                    createIntro.setVisibility(View.VISIBLE);
                    createStep1.setTextColor(highlightColor);
                    createStep1.setVisibility(View.GONE);
                    createStep2.setVisibility(View.GONE);
                    createStep3.setVisibility(View.GONE);
                    createStep4.setVisibility(View.GONE);
                    createStep5.setVisibility(View.GONE);
                    createStep6.setVisibility(View.GONE);
                    createImage.setVisibility(View.GONE);
                    createScroll.smoothScrollTo(0, createScrollY);
                    createStep = 0;
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    dot6.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    break;
                // The intro page has no demo state, so only the keyboard, background and dot are
                // reset.
                case 5 :
                    currentPage = 5;
                    ime.resetLittleCourseKeyboard();
                    mainFrame.setBackgroundColor(resources
                            .getColor(R.color.little_course_main_bg));
                    dot1.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot2.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot3.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot4.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot5.setBackgroundResource(R.drawable.guide_function_dot_no_seclect);
                    dot6.setBackgroundResource(R.drawable.guide_function_dot_seclected);
                    break;
                default :
                    break;
            }

        }
    }

    /**
     * Serves the page views built by initPages; it never inflates anything itself.
     */
    public class MyPagerAdapter extends PagerAdapter {

        ArrayList<View> pages = new ArrayList<View>();

        /**
         * Keeps the caller's list itself, so later changes to pageViews are visible through the
         * adapter.
         */
        public MyPagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * An identity test is enough because instantiateItem returns the page view itself as the
         * key.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the view at position from the pager. The view stays in pages and can be added
         * again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        /**
         * Uses the View-typed overload: it adds the stored view and returns it as the key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is kept; saveState returns null and restoreState ignores its input.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
