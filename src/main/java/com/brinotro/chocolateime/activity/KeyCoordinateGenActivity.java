/*
 * Drives a tool that records key coordinates for several keyboard layouts. Each press of the start
 * button calls advanceStep, which switches the live LatinIME to the next layout and sets fileName
 * from screen size, keyboard size, height mode, offsets and layout flags. Key data arrives
 * separately as an ACTION_KEY_ADJUSTED broadcast, and its EXTRA_KEY_INFO text is written to
 * octopus_keys/<fileName>.txt on external storage. The receiver is registered only between
 * onResume and onPause. latinIME comes from the LatinIME listener callbacks, which are registered
 * in onCreate and removed in onDestroy.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.BroadcastHelper;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class KeyCoordinateGenActivity extends BaseActivity implements LatinIME.LatinIMEListener {
    /**
     * Action and extra names the receiver matches on; they are public so other code can send with
     * the same strings.
     */
    public static final String ACTION_KEY_ADJUSTED = "action.key.adjusted";
    public static final String EXTRA_KEY_INFO      = "extra.key.info";

    private EditText           editor;
    private TextView           displayText;
    LatinIME                   latinIME;

    private Button             startButton;

    /**
     * Ordinal of the LayoutMode the next press runs, from 0 up to S_SAVE's ordinal 6.
     */
    private int                stepIndex           = 0;
    /**
     * Output file name for the layout set up most recently; it stays null until the first step
     * other than S_SAVE runs.
     */
    private String             fileName;

    /**
     * Runs the step at stepIndex, then advances to the next one. It needs latinIME to be set via
     * onImeShow. The button then shows the name of the step the next press will run.
     */
    final void advanceStep() {
        latinIME.resetKeyboard();
        // Steps follow enum declaration order, so the first press sets up the 9-key layout with
        // both zeroKey and vertical true.
        LayoutMode mode = LayoutMode.values()[stepIndex];
        switch (mode) {
        case S_9KEY_CHN:
            saveNineKeyLayout(false, false, false);
            break;
        case S_9KEY_CHN_VERT:
            saveNineKeyLayout(false, false, true);
            break;
        case S_9KEY_CHN_ZERO:
            saveNineKeyLayout(false, true, false);
            break;
        case S_9KEY_CHN_ZERO_VERT:
            saveNineKeyLayout(false, true, true);
            break;
        case S_QWERTY_CHN:
            saveQwertyLayout(false);
            break;
        case S_QWERTY_ENG:
            saveQwertyLayout(true);
            break;
        // S_SAVE changes nothing, so one press leaves the current layout and fileName in place
        // before the index wraps.
        default:
            break;
        }
        stepIndex++;
        // Trace: after S_SAVE, stepIndex becomes 7, which exceeds 6, so it resets to 0 and the
        // button shows S_9KEY_CHN_ZERO_VERT.
        if (stepIndex > LayoutMode.S_SAVE.ordinal()) {
            stepIndex = 0;
        }
        startButton.setText(LayoutMode.values()[stepIndex].toString());
    }

    private void saveNineKeyLayout(boolean eng, boolean zeroKey, boolean vertical) {
        // The flag digits are inverted: zeroKey and vertical each write 0 when true and 1 when
        // false. The first step's name therefore ends _0_0_9key_chn and S_9KEY_CHN's ends
        // _1_1_9key_chn.
        fileName = String.valueOf(ChocolateIME.screenWidth) + "_" + ChocolateIME.screenHeight
                + "_" + LatinIME.getKeyboardWidth() + "_" + LatinIME.getKeyboardHeight()
                + "_" + LatinIME.getKeyboardHeightMode() + "_" + LatinIME.getKeyboardOffsetX()
                + "_" + LatinIME.getKeyboardOffsetY()
                + "_" + (zeroKey ? 0 : 1) + "_" + (vertical ? 0 : 1) 
                + "_9key" + (eng ? "_eng" : "_chn");

        // The hide flags are stored as the negation of this step's flags, and this happens before
        // resetGeekOptions and the keyboard switch run.
        AppSettings.setGeekModeUseStatus(true);
        AppSettings.setHide0Key(!zeroKey);
        AppSettings.setHideLeftVertCandidate(!vertical);
        GeekActivity.GeekModeConfig.resetGeekOptions(true);
        // Switch to the keyboard whose key coordinates are recorded
        if (eng) {
            latinIME.switchKeyboardWithSubMode(1, 0, true);
        } else {
            latinIME.switchKeyboard(6, true);
        }
    }

    private void saveQwertyLayout(boolean eng) {
        fileName = String.valueOf(ChocolateIME.screenWidth) + "_" + ChocolateIME.screenHeight
                + "_" + LatinIME.getKeyboardWidth() + "_" + LatinIME.getKeyboardHeight()
                + "_" + LatinIME.getKeyboardHeightMode() + "_" + LatinIME.getKeyboardOffsetX()
                + "_" + LatinIME.getKeyboardOffsetY()
                + "_qwerty" + (eng ? "_eng" : "_chn");
        // Qwerty names carry no flag digits; only the language suffix tells the two qwerty steps
        // apart.
        if (eng) {
            latinIME.switchKeyboard(2, true);
        } else {
            latinIME.switchKeyboard(7, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_coord_gen_activity);
        editor = (EditText) findViewById(R.id.editor);
        displayText = (TextView) findViewById(R.id.txt_display);
        // latinIME is only set through onImeShow on this listener. It stays null until
        // that callback arrives.
        LatinIME.addListener((LatinIME.LatinIMEListener) this);
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(new KeyCoordinateClickListener(this));
        // Created once here and reused by each onResume/onPause registration pair.
        keyAdjustReceiver = new KeyAdjustReceiver();

    }

    private void ensureKeysDirectory() {
        String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dir = externalRoot + File.separator + "octopus_keys" + File.separator;
        File f = new File(dir);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
    }

    private KeyAdjustReceiver keyAdjustReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        BroadcastHelper.registerReceiver2(keyAdjustReceiver, new IntentFilter(ACTION_KEY_ADJUSTED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        BroadcastHelper.unregisterReceiver2(keyAdjustReceiver);
    }

    @Override
    public void onDestroy() {
        LatinIME.removeListener((LatinIME.LatinIMEListener) this);
        super.onDestroy();
    }

    private class KeyAdjustReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_KEY_ADJUSTED)) {
                String info = intent.getStringExtra(EXTRA_KEY_INFO);
                // fileName is read when the broadcast arrives, so data is filed under the layout
                // of the last step run; a broadcast that comes before any layout step is dropped.
                if (fileName != null) {
                    File f = new File(
                            Environment.getExternalStorageDirectory(),
                            "octopus_keys");
                    if (!f.exists() || !f.isDirectory()) {
                        f.mkdirs();
                    }
                    f = new File(f, fileName + ".txt");
                    FileWriter writer = null;
                    try {
                        // FileWriter replaces an existing file, so a later broadcast for the same
                        // name overwrites the earlier data.
                        writer = new FileWriter(f);
                        writer.write(info);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IoUtils.closeQuietly(writer);
                    }
                }
            }
        }
    }

    @Override
    public void onImeShow(LatinIME ime) {
        this.latinIME = ime;
    }

    @Override
    public void onImeHide(LatinIME ime) {
        // Stores the instance passed on hide just as on show, instead of clearing the field.
        this.latinIME = ime;
    }

    /**
     * Declaration order is the run order used by advanceStep, and S_SAVE must stay last because
     * its ordinal is the wrap limit.
     */
    enum LayoutMode {
        S_9KEY_CHN_ZERO_VERT,
        S_9KEY_CHN_ZERO,
        S_9KEY_CHN_VERT,
        S_9KEY_CHN,
        S_QWERTY_CHN, 
        S_QWERTY_ENG, 
        S_SAVE
    }
}
