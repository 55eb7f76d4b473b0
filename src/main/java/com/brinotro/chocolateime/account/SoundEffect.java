/*
 * Describes a key-press sound selectable as a Resource and keeps a static registry of such sounds.
 * The first call to getByName or getAllEffects fills a name-keyed map and an ordered list from
 * seven built-in raw resources. registerCustom can add more only after that. A separate system
 * effect, marked by SPECIAL_TYPE_ID and never registered, follows the theme's sound path. apply
 * and isSelected share AppSettings: the sound flag selects the system effect, and otherwise the
 * stored signature names the chosen effect.
 */
package com.brinotro.chocolateime.account;

import android.content.Context;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundEffect extends Resource {

	public static final int SPECIAL_TYPE_ID = 0x1001;

	public static final String SYSTEM_EFFECT_NAME = ChocolateIME.appContext
			.getString(R.string.sound_effect_theme);

	private static final String EFFECT_TYPE_LABEL = ChocolateIME.appContext
			.getString(R.string.sound_selection_type_name_effect);

	private static List<SoundEffect> effectList;
	private static HashMap<String, SoundEffect> effectsByName;
	private static SoundEffect systemEffect;
	private int soundResId;
	private boolean custom = false;
	private String sounPath;

	public SoundEffect(int soundResId, String name, String soundPath) {
		this.setName(name);
		custom = true;
		this.soundResId = soundResId;
		this.sounPath = soundPath;
	}

	/**
	 * Reads the display name from string sound_effect_<name> and the sound from raw resource
	 * <name>. A missing raw resource leaves soundResId 0, and a missing string makes getString
	 * throw Resources.NotFoundException.
	 */
	public SoundEffect(Context ctx, String name) {
		int strId = ctx.getResources().getIdentifier(
				"sound_effect_" + name, "string",
				ctx.getPackageName());
		this.soundResId = ctx.getResources().getIdentifier(
				name, "raw", ctx.getPackageName());
		setName(ctx.getResources().getString(strId));
	}

	public int getSoundResId() {
		return soundResId;
	}

	public String getSoundPath() {
		return sounPath;
	}
	
	public boolean isCustom() {
		return custom;
	}

	@Override
	public String getId() {
		return getName();
	}

	@Override
	public void apply() {
		// Choosing the system effect sets the keyboard-sound flag. Any other effect clears it,
		// turns off the music keyboard and stores its name as the signature.
		boolean isSystem = getSoundResId() == SPECIAL_TYPE_ID;
		if (!isSystem) {
			AppSettings.setMusicKeyboard(false);
			AppSettings.setSoundSignature(getId());
		}
		AppSettings.setKeyboardSoundEnabled(isSystem);
		LatinIME ime = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
		if (ime != null) {
			ime.getSoundPlayer().setSource(this);
		}
	}

	@Override
	public boolean isSelected() {
		return (getSoundResId() == SPECIAL_TYPE_ID && AppSettings.isKeyboardSoundEnabled())
				|| (!AppSettings.isKeyboardSoundEnabled()
						&& !AppSettings.isMusicKeyboard() && getId().equals(AppSettings
						.getSoundSignature()));
	}

    
    
	private static void ensureLoaded() {
		if (effectsByName == null || effectList == null) {
			effectsByName = new HashMap<String, SoundEffect>();
			effectList = new ArrayList<SoundEffect>();
			registerFromResources(ChocolateIME.appContext, "iphone");
			registerFromResources(ChocolateIME.appContext, "camera");
			registerFromResources(ChocolateIME.appContext, "button");
			registerFromResources(ChocolateIME.appContext, "mario1");
			registerFromResources(ChocolateIME.appContext, "stapler");
			registerFromResources(ChocolateIME.appContext, "water_drop");
			registerFromResources(ChocolateIME.appContext, "dog");
		}
	}

	public static SoundEffect getByName(String name) {
		ensureLoaded();
		// While a custom theme is active and the sound flag is on, every name resolves to the
		// system effect.
		if(ThemeManager.isCustomThemeActive() && AppSettings.isKeyboardSoundEnabled()){
			return getSystemEffect();
		}
		// Keys are the localized display names, not the raw names given to registerFromResources;
		// an unknown name falls back to the iphone effect.
		SoundEffect effect = effectsByName.get(name);
		if (effect == null) {
			effect = effectsByName.get(ChocolateIME.appContext.getString(R.string.sound_effect_iphone));
		}
		return effect;
	}
	
	public static SoundEffect getSystemEffect(){
		if (systemEffect == null) {
			systemEffect = new SoundEffect(SoundEffect.SPECIAL_TYPE_ID,
					SoundEffect.SYSTEM_EFFECT_NAME,
					KeyboardTheme.currentSoundPath);
		}
		// Refreshed on every call so the cached object follows theme changes.
		systemEffect.sounPath = KeyboardTheme.currentSoundPath;
		return systemEffect;
	}
	

	public static List<SoundEffect> getAllEffects() {
		ensureLoaded();
		// A copy in registration order, so callers cannot change the registry through it.
		return new ArrayList<SoundEffect>(effectList);
	}

	public static SoundEffect registerFromResources(Context ctx, String name) {
		return register(newFromResources(ctx, name));
	}

	public static SoundEffect registerCustom(int id, String name, String path) {
		return register(newCustom(id, name, path));
	}

	/**
	 * Throws unless ensureLoaded has created the collections, so calling registerCustom first
	 * fails here.
	 */
	private static SoundEffect newFromResources(Context ctx, String name) {
		if (effectsByName == null || effectList == null) {
			throw new IllegalStateException("this method must be called in getSoundEffectNameList()");
		} else {
			return new SoundEffect(ctx, name);
		}
	}
	
	private static SoundEffect newCustom(int id, String name, String path) {
		if (effectsByName == null || effectList == null) {
			throw new IllegalStateException("this method must be called in getSoundEffectNameList()");
		} else {
			return new SoundEffect(id, name, path);
		}
	}

	private static SoundEffect register(SoundEffect effect) {
		// A duplicate name keeps the first entry and returns null, for custom effects too.
		if (effectsByName.containsKey(effect.getName())) {
			effect = null;
		} else {
			effectsByName.put(effect.getName(), effect);
			effectList.add(effect);
		}
		return effect;
	}

	@Override
	public String getTypeName() {
		return EFFECT_TYPE_LABEL;
	}

}
