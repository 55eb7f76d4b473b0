/*
 * A sound and vibration settings screen. Two seek bars, volume and vibration strength, are built
 * from the same item layout and each runs from 0 to 7. Their starting values come from
 * AppSettings. Moves on them are handled by SoundVolumeSeekListener and SoundVibrateSeekListener,
 * which are given this activity, so they can reach its package-private fields and methods such as
 * playSound. Two rows open SoundSelectActivity2 in single-page mode for effect or music.
 * refreshSummaries rewrites those rows' summaries on every resume. A SoundPool is created on the
 * first playSound call and released in onDestroy.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.util.HashMap;

public class SoundSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Eight entries, indexed 0 to VOLUME_MAX, matching the seek bar range 0 to 7.
     */
    public static long[] STRENGTH_LEVELS = new long[] {0, 12, 20, 28, 33, 38, 44, 50} ;
    /**
     * Used as the vibration bar's maximum; the volume bar sets the same value, 7, as a literal.
     */
    public static int VOLUME_MAX = 7;

    private Resources resources;

    private TextView volumeTitle;
    private TextView volumeMinLabel;
    private TextView volumeMaxLabel;
    private ImageView volumeMinIcon;
    private ImageView volumeMaxIcon;
    SeekBar volumeSeekBar;
    private TextView vibrateTitle;
    private TextView vibrateMinLabel;
    private TextView vibrateMaxLabel;
    private ImageView vibrateMinIcon;
    private ImageView vibrateMaxIcon;
    SeekBar vibrateSeekBar;
    AudioManager audioManager;
    Vibrator vibrator;
    SeekBarStyler volumeHelper;
    private SoundPool soundPool;
    /**
     * Key 1 holds the sample ID that SoundPool.load returns; playSound looks it up on later calls.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    private SettingsItemView effectItem;
    private SettingsItemView musicItem;

    /**
     * The level and changed flags for each bar are reset when the bars are set up; the seek
     * listeners get the activity and can reach these package-private fields.
     */
    int volumeLevel;
    boolean volumeChanged = false;

    int vibrateLevel;
    boolean vibrateChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sound_setting_activity);

        setupActionBar();
        resources = getResources();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        volumeHelper = SeekBarStyler.getInstance();

        setupViews();
    }

    @Override
    public void onDestroy() {
        // The pool exists only if playSound was called, so it may still be null here.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    private void setupViews() {
        RelativeLayout containerVolume = (RelativeLayout) findViewById(R.id.sound_setting_item_volume_container);

        // Both containers hold the same child IDs, so each lookup is scoped to its own container
        // to get the right bar's views.
        volumeTitle = (TextView) containerVolume.findViewById(R.id.text_geek_mode_seekbar_item_title);
        volumeMinLabel = (TextView) containerVolume.findViewById(R.id.text_geek_mode_small);
        volumeMaxLabel = (TextView) containerVolume.findViewById(R.id.text_geek_mode_big);
        volumeMinIcon = (ImageView) containerVolume.findViewById(R.id.imageview_geek_mode_small);
        volumeMaxIcon = (ImageView) containerVolume.findViewById(R.id.imageview_geek_mode_big);
        volumeSeekBar = (SeekBar) containerVolume.findViewById(R.id.seekbar_geek_mode);
        ImageView volumeIcon = (ImageView) containerVolume.findViewById(R.id.img_geek_seekbar_list_icon);

        volumeIcon.setVisibility(View.GONE);
        volumeMinLabel.setVisibility(View.GONE);
        volumeMaxLabel.setVisibility(View.GONE);
        volumeMinIcon.setVisibility(View.VISIBLE);
        volumeMaxIcon.setVisibility(View.VISIBLE);
        // newDrawable().mutate() gives this view its own drawable instance, so changes to it do
        // not spread to other users of the same resource.
        volumeMinIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_sound_off).getConstantState().newDrawable().mutate());
        volumeMaxIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_sound_on_for_dialog).getConstantState().newDrawable().mutate());

        RelativeLayout containerVibrate = (RelativeLayout) findViewById(R.id.sound_setting_item_vibrate_strength_container);

        vibrateTitle = (TextView) containerVibrate.findViewById(R.id.text_geek_mode_seekbar_item_title);
        vibrateMinLabel = (TextView) containerVibrate.findViewById(R.id.text_geek_mode_small);
        vibrateMaxLabel = (TextView) containerVibrate.findViewById(R.id.text_geek_mode_big);
        vibrateMinIcon = (ImageView) containerVibrate.findViewById(R.id.imageview_geek_mode_small);
        vibrateMaxIcon = (ImageView) containerVibrate.findViewById(R.id.imageview_geek_mode_big);
        vibrateSeekBar = (SeekBar) containerVibrate.findViewById(R.id.seekbar_geek_mode);
        ImageView vibrateIcon = (ImageView) containerVibrate.findViewById(R.id.img_geek_seekbar_list_icon);

        vibrateIcon.setVisibility(View.GONE);
        vibrateMinLabel.setVisibility(View.GONE);
        vibrateMaxLabel.setVisibility(View.GONE);
        vibrateMinIcon.setVisibility(View.VISIBLE);
        vibrateMaxIcon.setVisibility(View.VISIBLE);
        vibrateMinIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_vibrate_off).getConstantState().newDrawable().mutate());
        vibrateMaxIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_vibrate_on).getConstantState().newDrawable().mutate());


        volumeTitle.setText(resources.getString(R.string.geek_mode_key_volume_regulate));
        volumeMinLabel.setText(resources.getString(R.string.geek_mode_small));
        volumeMaxLabel.setText(resources.getString(R.string.geek_mode_big));
        volumeIcon.setImageResource(R.drawable.img_geek_key_volume_icon);

        bindSeekBarClicks(volumeMinLabel, volumeMaxLabel, volumeSeekBar);
        volumeSeekBar.setMax(7);
        volumeLevel = AppSettings.getKeyboardVolume();
        volumeChanged = false;
        // For the volume bar, level 3 goes to setDefaultProgress and every other level to
        // setNormalProgress.
        if (volumeLevel == 3) {
            volumeHelper.setDefaultProgress(volumeSeekBar, volumeLevel);
        } else {
            volumeHelper.setNormalProgress(volumeSeekBar, volumeLevel);
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SoundVolumeSeekListener(this));

        vibrateTitle.setText(R.string.geek_mode_key_vibrate_regulate);
        vibrateMinLabel.setText(R.string.geek_mode_weak);
        vibrateMaxLabel.setText(R.string.geek_mode_strong);
        vibrateIcon.setImageResource(R.drawable.img_geek_key_vibrate_icon);

        bindSeekBarClicks(vibrateMinLabel, vibrateMaxLabel, vibrateSeekBar);
        vibrateSeekBar.setMax(VOLUME_MAX);

        // When vibration is off, the stored strength is forced to 0 before it is read, so the bar
        // starts at 0 and takes the setDefaultProgress branch.
        if (!AppSettings.isVibrateOn()) {
            AppSettings.setKeyboardVibrate(0);
        }
        vibrateLevel = AppSettings.getKeyboardVibrate();
        vibrateChanged = false;
        if (vibrateLevel == 0) {
            volumeHelper.setDefaultProgress(vibrateSeekBar, vibrateLevel);
        } else {
            volumeHelper.setNormalProgress(vibrateSeekBar, vibrateLevel);
        }
        vibrateSeekBar.setOnSeekBarChangeListener(new SoundVibrateSeekListener(this));

        effectItem = (SettingsItemView) findViewById(R.id.res_key_effect);
        musicItem = (SettingsItemView) findViewById(R.id.res_key_music);
        effectItem.setOnClickListener(this);
        musicItem.setOnClickListener(this);
    }

    /**
     * The music row shows a name only when key effects are off, the music keyboard is on and a
     * current music exists; the effect row then reads "off". In every other case the effect row
     * shows the current effect's name and the music row reads "off". With sound off, both rows are
     * disabled but their summaries are still set.
     */
    final void refreshSummaries() {
        MusicResource music = null;
        String soundSummary, musicSummary;
        soundSummary = getString(R.string.sound_setting_value_off);
        music = SoundManager.getCurrentMusic();
        boolean isSoundOn = AppSettings.isSoundOn();
        boolean isKeyboardEffect = AppSettings.isKeyboardSoundEnabled();
        boolean isMusicKeyboard = AppSettings.isMusicKeyboard();
        if (!isKeyboardEffect && isMusicKeyboard && music != null) {
            musicSummary = getString(R.string.sound_setting_value_music) + " " + music.getName();
            effectItem.setSummary(soundSummary);
            musicItem.setSummary(musicSummary);
        } else {
            // 打字音
            String effect = getString(R.string.sound_setting_value_effect) + " "
                    + SoundManager.getCurrentEffect().getName();
            effectItem.setSummary(effect);
            musicItem.setSummary(soundSummary);
        }
        effectItem.setEnabled(isSoundOn);
        musicItem.setEnabled(isSoundOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a choice made in SoundSelectActivity2 shows up on return.
        refreshSummaries();
    }

    /**
     * Volume is stream divided by level as a float; for example, stream 3 and level 7 give about
     * 0.43 for both channels. The first call only creates a pool of up to 7 streams on STREAM_RING
     * and loads the sample. It then returns, and the load listener plays the sample with the
     * volume captured at that moment. Later calls play the stored sample at once.
     */
    void playSound(int stream, int level) {
        if (soundPool == null) {
            soundPool = new SoundPool(7, AudioManager.STREAM_RING, 0);
            final float firstVolume = (float) stream / level;
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    pool.play(sampleId, firstVolume, firstVolume, 1, 0, 1.0f);
                }
            });
            soundIds.put(1, soundPool.load(this, R.raw.iphone, 1));
            return;
        }
        int i = 1;
        soundPool.play(soundIds.get(i),
                (float) stream / level, (float) stream / level,
                1, 0, 1.0f);
    }

    private void bindSeekBarClicks(TextView resetView, TextView maxView, final SeekBar bar) {
        // The reset and max labels each get a listener that holds this activity and the bar they
        // control.
        resetView.setOnClickListener(new SoundResetClickListener(this, bar));
        maxView.setOnClickListener(new SoundMaxClickListener(this, bar));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both rows open SoundSelectActivity2 with the tab strip hidden; SOUND_TYPE_KEY picks
            // the effect or music page, which also sets that screen's title.
            case R.id.res_key_effect: {
                    Intent intent = new Intent(this, SoundSelectActivity2.class);
                    intent.putExtra(SoundSelectActivity2.SLIDING_TAB_LAYOUT_KEY, false);
                    intent.putExtra(SoundSelectActivity2.SOUND_TYPE_KEY, SoundSelectActivity2.TAB_EFFECT);
                    startActivity(intent);
                }
                break;
            case R.id.res_key_music: {
                    Intent intent = new Intent(this, SoundSelectActivity2.class);
                    intent.putExtra(SoundSelectActivity2.SLIDING_TAB_LAYOUT_KEY, false);
                    intent.putExtra(SoundSelectActivity2.SOUND_TYPE_KEY, SoundSelectActivity2.TAB_MUSIC);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
