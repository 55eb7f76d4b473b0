/*
 * Chooses the active voice-recognition engine for the keyboard, drives it, and maps its numeric
 * state to status text, action labels and icons. The singleton reads the saved mode, or
 * MODE_DEFAULT when AppConfig.fixedVoiceEngine is set, and switchMode picks the matching engine
 * singleton and hands it the current status callback. Starting is deferred through
 * VoiceInputHandler: startListeningDelayed posts message 0, which calls engine.startListening on
 * the handler's thread. cancelListening and restartListening remove that pending message first.
 * refreshEngineState acts as a toggle, choosing start, restart or cancel from the engine state.
 */
package com.brinotro.chocolateime.voice;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

public class VoiceInput
{

    public static final int                     MODE_AUTO           = 0;

    public static final int                     MODE_XUNFEI         = 1;

    public static final int                     MODE_BAIDU          = 2;

    public static final int                     MODE_GOOGLE         = 3;
    
    public static final int                     MODE_COUNT          = 3;
    
    private static final int                    INITIAL_MODE        = 0;

    /**
     * Indexed by mode through getEngineName, so only modes 0 to 2 have a name.
     */
    public static final String[]                ENGINE_NAMES        = { "紫冬语音", "讯飞语音", "百度语音" };

    public static final int                     MODE_DEFAULT        = 1;

    private static int[]                        SPEAK_STATE_ICONS   = { R.drawable.speak_now_state1,
            R.drawable.speak_now_state2, R.drawable.speak_now_state3                            };

    private static VoiceInput                   instance;

    /**
     * Holds the last mode passed to setMode or switchMode. getMode reads the saved setting
     * instead, so the two can differ, for example when fixedVoiceEngine forces MODE_DEFAULT.
     */
    public int                                  mode                = INITIAL_MODE;

    VoiceRecognitionBase                        engine;

    private VoiceRecognitionBase.StatusCallback engineListener;

    /**
     * At construction engineListener is still null, so the engine gets a null callback until
     * setEngineListener is called.
     */
    public VoiceInput()
    {
        if (AppConfig.fixedVoiceEngine) {
            setMode(MODE_DEFAULT);
        }
        else {
            setMode(AppSettings.getIntWithDefault("voice_input", MODE_DEFAULT));
        }
        switchMode(this.mode);
    }

    public static VoiceInput getInstance()
    {
        if (instance == null)
        {
            instance = new VoiceInput();
        }
        return instance;
    }

    public static boolean hasInstance()
    {
        return instance != null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Reads the saved setting on each call and ignores the mode field.
     */
    public int getMode() {
        return AppSettings.getIntWithDefault("voice_input", MODE_DEFAULT);
    }

    /**
     * A mode outside 0..3 matches no case and leaves the previous engine in place, which then
     * receives the current callback again.
     */
    public void switchMode(int mode)
    {
        setMode(mode);
        switch (mode) {
        case MODE_AUTO:
            engine = UnisayVoiceProvider.getInstance();
            break;
        case MODE_XUNFEI:
            engine = IflytekVoiceProvider.getInstance();
            break;
        case MODE_BAIDU:
            engine = BaiduVoiceEngine.getInstance();
            break;
        case MODE_GOOGLE:
            engine = SystemVoiceEngine.getInstance();
            break;
        }
        if (engine != null)
        {
            engine.setCallback(this.engineListener);
        }
    }

    public void releaseEngine()
    {
        if (engine != null)
        {
            engine.scheduleRestart();
        }
    }

    /**
     * Removing before posting keeps at most one pending start, so calls within 10 ms of each other
     * collapse into one startListening.
     */
    public void startListeningDelayed() {
        if (engine != null) {
            stateHandler.removeMessages(0);
            stateHandler.sendEmptyMessageDelayed(0, 10);
        }
    }
    
    public void cancelListening()
    {
        stateHandler.removeMessages(0);
        if (engine != null) {
            this.engine.stopListening();
        }
    }

    /**
     * Tears the engine down only when hasValidResult finds a label matching the CPU ABI; otherwise
     * it only drops a pending start.
     */
    public void restartListening()
    {
        stateHandler.removeMessages(0);
        if (hasValidResult()) {
            if (engine != null) {
                engine.destroy();
                engine.cancel();
            }
        }
    }

    public int getEngineState()
    {
        return engine != null ? engine.getState() : -1;
    }

    /**
     * Keyed on the saved mode from getMode, while getEngineIconRes takes the mode as an argument.
     * Both fall back to the MODE_AUTO logo for unknown modes.
     */
    public Drawable getEngineIcon()
    {
        Drawable icon;
        switch (getMode()) {
        case MODE_AUTO:
            icon = ChocolateIME.appContext.getResources().getDrawable(R.drawable.ic_zidong_voice_engine_logo);
            break;
        case MODE_XUNFEI:
            icon = ChocolateIME.appContext.getResources().getDrawable(R.drawable.ic_xunfei_voice_engine_logo);
            break;
        case MODE_BAIDU:
            icon = ChocolateIME.appContext.getResources().getDrawable(R.drawable.ic_maps_baidu_logo);
            break;
        case MODE_GOOGLE:
            icon = ChocolateIME.appContext.getResources().getDrawable(R.drawable.ic_maps_google_logo);
            break;
        default:
            icon = ChocolateIME.appContext.getResources().getDrawable(R.drawable.ic_zidong_voice_engine_logo);
            break;
        }
        return icon;
    }
    
    public int getEngineIconRes(int voiceMode) {
        int iconRes;
        switch (voiceMode) {
        case MODE_AUTO:
            iconRes = R.drawable.ic_zidong_voice_engine_logo;
            break;
        case MODE_XUNFEI:
            iconRes = R.drawable.ic_xunfei_voice_engine_logo;
            break;
        case MODE_BAIDU:
            iconRes = R.drawable.ic_maps_baidu_logo;
            break;
        case MODE_GOOGLE:
            iconRes = R.drawable.ic_maps_google_logo;
            break;
        default:
            iconRes = R.drawable.ic_zidong_voice_engine_logo;
            break;
        }
        return iconRes;
    }
    
    public String getEngineName() {
        String name = "";
        try
        {
            // A mode outside 0..2, including MODE_GOOGLE, throws out of bounds here, and the catch
            // leaves the empty name.
            name = ENGINE_NAMES[getMode()]; 
        } catch (Exception e)
        {
        }
        return name;
    }

    public String getSwitchModeText() {
        return String.format(ChocolateIME.appContext.getString(R.string.switch_voice_mode), getEngineName());
    }
    
    /**
     * Uses the same state mapping as getStatusText but the _default strings for states 1, 7, 8 and
     * 9. With no network, connect_fail overrides every state. A null engine or an unlisted state
     * gives "".
     */
    public String getStatusTextDefault() {
        String txt = "";
        if (!LatinIME.isNetworkAvailable())
        {
            txt = ChocolateIME.appContext.getString(R.string.connect_fail);
        }
        else if (engine != null)
        {
            switch (engine.getState()) {
            case 0:
                txt = getSwitchModeText();
                break;
            case 1:
                txt = ChocolateIME.appContext.getString(R.string.please_open_voice_default);
                break;
            case 2:
                txt = ChocolateIME.appContext.getString(R.string.connecting);
                break;
            case 3:
                txt = ChocolateIME.appContext.getString(R.string.please_talk);
                break;
            case 4:
                txt = ChocolateIME.appContext.getString(R.string.connect_fail);
                break;
            case 5:
                txt = ChocolateIME.appContext.getString(R.string.no_record_permission);
                break;
            case 6:
                txt = ChocolateIME.appContext.getString(R.string.analysising);
                break;
            case 7:
                txt = ChocolateIME.appContext.getString(R.string.network_error_voice_default);
                break;
            case 8:
                txt = ChocolateIME.appContext.getString(R.string.unmatch_default);
                break;
            case 9:
                txt = ChocolateIME.appContext.getString(R.string.please_continue_default);
                break;
            }
        }
        return txt;
    }

    public String getStatusText()
    {
        String txt = "";
        if (!LatinIME.isNetworkAvailable())
        {
            txt = ChocolateIME.appContext.getString(R.string.connect_fail);
        }
        else if (engine != null)
        {
            switch (engine.getState()) {
            case 0:
                txt = getSwitchModeText();
                break;
            case 1:
                txt = ChocolateIME.appContext.getString(R.string.please_open_voice);
                break;
            case 2:
                txt = ChocolateIME.appContext.getString(R.string.connecting);
                break;
            case 3:
                txt = ChocolateIME.appContext.getString(R.string.please_talk);
                break;
            case 4:
                txt = ChocolateIME.appContext.getString(R.string.connect_fail);
                break;
            case 5:
                txt = ChocolateIME.appContext.getString(R.string.no_record_permission);
                break;
            case 6:
                txt = ChocolateIME.appContext.getString(R.string.analysising);
                break;
            case 7:
                txt = ChocolateIME.appContext.getString(R.string.network_error_voice);
                break;
            case 8:
                txt = ChocolateIME.appContext.getString(R.string.unmatch);
                break;
            case 9:
                txt = ChocolateIME.appContext.getString(R.string.please_continue);
                break;
            }
        }
        return txt;
    }

    /**
     * Unlike the status texts, this does not check the network. It maps each state to the label of
     * the next action, and a null engine or unlisted state gives "".
     */
    public String getActionText()
    {
        String txt = "";
        if (engine != null)
        {
            switch (engine.getState()) {
            case 0:
            case 1:
                txt = ChocolateIME.appContext.getString(R.string.start);
                break;
            case 2:
                txt = ChocolateIME.appContext.getString(R.string.cancel);
                break;
            case 4:
            case 5:
            case 7:
            case 8:
                txt = ChocolateIME.appContext.getString(R.string.retry);
                break;
            case 3:
                txt = ChocolateIME.appContext.getString(R.string.talk_finish);
                break;
            case 6:
                txt = ChocolateIME.appContext.getString(R.string.cancel);
                break;
            case 9:
                txt = ChocolateIME.appContext.getString(R.string.str_continue);
            }
        }
        return txt;
    }

    /**
     * Static frame counter for the speaking animation, stepping 0, 1, 2 and wrapping to 0.
     */
    public static int speakStateIndex = 0; // 0-2三态切换

    public int getStatusIconRes()
    {
        int motionIconId = R.drawable.speak_now_state1;
        if (engine != null)
        {
            switch (engine.getState()) {
            case 4:
            case 5:
            case 7:
            case 8:
                motionIconId = R.drawable.alerts_and_states_warning;
                break;
            case 6:
                motionIconId = R.drawable.progress_circle;
                break;
            case 3:
                // Each call in state 3 advances the frame, so the animation speed follows how
                // often the UI asks for the icon; from index 2 it wraps to 0.
                if (speakStateIndex >= SPEAK_STATE_ICONS.length - 1) {
                    speakStateIndex = 0;
                }
                else {
                    speakStateIndex++;
                }
                motionIconId = SPEAK_STATE_ICONS[speakStateIndex];
                break;
            }
        }
        return motionIconId;
    }

    public boolean hasValidResult()
    {
        boolean result = false;
        // Returns true on the first label that UiUtils.isCpuAbiContains matches. Null labels or no
        // match give false.
        String[] labels = this.engine.getLabels();
        if (labels != null)
        {
            int len = labels.length;
            for (int i = 0; i < len; i++)
            {
                if (UiUtils.isCpuAbiContains(labels[i])) return true;
            }
        }
        return result;
    }
    
    /**
     * The Handler's no-argument constructor binds it to the Looper of the thread that constructs
     * this VoiceInput, so message 0 runs the start on that thread.
     */
    private Handler         stateHandler = new VoiceInputHandler(this);
    
    /**
     * Stored so that a later switchMode also passes it to the new engine.
     */
    public void setEngineListener(VoiceRecognitionBase.StatusCallback statusCallback) {
        this.engineListener = statusCallback;
        if (engine != null) {
            engine.setCallback(engineListener);
        }
    }
    
    public void refreshEngineState() {
        if (engine != null) {
            // States 1, 4, 5, 7, 8 and 9 start listening, 2 and 6 restart, and 3 stops. Other
            // states, including 0, do nothing.
            switch (engine.getState()) {
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                startListeningDelayed();
                break;
            case 2:
            case 6:
                restartListening();
                break;
            case 3:
                cancelListening();
                break;
            }
        }
    }

}
