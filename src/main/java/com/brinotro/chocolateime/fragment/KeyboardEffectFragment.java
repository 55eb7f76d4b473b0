/*
 * Lists keyboard sound effects for selection, backed by a SoundListPlayer that loads its sounds
 * when created. fetchSounds builds the list only from the local cache, adding the system effect
 * when a custom theme is active. It then hands the same effects to the player, together with the
 * selected one.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.account.SoundEffect;
import com.brinotro.chocolateime.sound.SoundListPlayer;
import com.brinotro.chocolateime.sound.SoundPlayer;
import com.brinotro.chocolateime.theme2.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class KeyboardEffectFragment extends SoundListFragment {

	public static KeyboardEffectFragment newInstance() {
		return new KeyboardEffectFragment();
	}
	
	@Override
	protected boolean isPaidMode() {
		return false;
	}
	
	@Override
	protected List<Resource> fetchSounds(boolean fromCache) {
		List<Resource> items = null;
		List<SoundEffect> effects = null;
		SoundEffect found = null;
		// When fromCache is false nothing is built and null is returned. If several effects report
		// selected, the last one in the list becomes the player's source.
		if (fromCache) {
			items = new ArrayList<Resource>();
			effects = SoundEffect.getAllEffects();
			if (ThemeManager.isCustomThemeActive()) {
				effects.add(SoundEffect.getSystemEffect());
			}
			if (effects.size() > 0) {
				for (SoundEffect effect : effects) {
					items.add(effect);
					if (effect.isSelected()) {
						found = effect;
					}
				}
			}
			if (soundManager instanceof SoundListPlayer) {
				SoundListPlayer player = (SoundListPlayer) soundManager;
				player.setItems(effects);
				if (found != null) {
					player.setSource(found);
				}
			}
		}
		return items;
	}
	
	@Override
	protected SoundPlayer createSoundManager() {
		SoundPlayer<SoundEffect> player = new SoundListPlayer();
		player.loadSounds();
		return player;
	}

}
