/*
 * Lists keyboard music for selection: built-in tracks under a local label, then, when an account
 * exists, tracks from a music list request under a download label, each group sorted. fetchSounds
 * also asks the base activity to sync user data. When a selected track is found in that path, it
 * becomes the KeyboardMusicPlayer's source.
 */
package com.brinotro.chocolateime.fragment;

import android.content.Context;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.net.request.ApiRequest;
import com.brinotro.chocolateime.sound.KeyboardMusicPlayer;
import com.brinotro.chocolateime.sound.SoundPlayer;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardMusicFragment extends SoundListFragment {

	public static KeyboardMusicFragment newInstance() {
		return new KeyboardMusicFragment();
	}
	
	@Override
	protected boolean isPaidMode() {
		return true;
	}
	
	@Override
	protected SoundPlayer createSoundManager() {
		return createSoundAdapter();
	}
	
	@Override
	protected List<Resource> fetchSounds(boolean fromCache) throws Exception {
		
		Context context = ChocolateIME.appContext;
		
		List<Resource> items = new ArrayList<Resource>();
		
		List<MusicResource> builtIn = MusicResource.listBuiltIn();
		MusicResource found = null;
		// A label row is added only for a non-empty group, and only the first selected track
		// across both groups is kept.
		if (builtIn != null && builtIn.size() > 0) {
			items.add(new LabelSoundItem(context.getString(R.string.sound_selection_label_local)));
			Collections.sort(builtIn);
			for (MusicResource music : builtIn) {
				items.add(music);
				if (found == null && music.isSelected()) {
					found = music;
				}
			}
		}
		
		Account account = Account.getInstance();
		boolean noAccount = account == null;
		boolean noToken = account != null && !account.hasToken();
		// The two flags separate having no account at all from having an account without a token.
		getBaseActivity().syncUserData(noAccount, noToken);
		
		if (Account.getInstance() != null) {
			ApiRequest request = new MusicResource.MusicListRequest(fromCache);
			try {
				request.execute();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed cache read is logged and the request's list is still read afterwards; a
				// failed fetch with fromCache false is rethrown to the caller.
				if (!fromCache) {
					throw e;
				}
			}
			List<MusicResource> downloaded = ((MusicResource.MusicListRequest) request).getMusicList();
			if (downloaded != null && downloaded.size() > 0) {
				items.add(new LabelSoundItem(context.getString(R.string.sound_selection_label_download)));
				Collections.sort(downloaded);
				for (MusicResource music : downloaded) {
					items.add(music);
					if (found == null && music.isSelected()) {
						found = music;
					}
				}
			}
			
			if (found != null && soundManager instanceof KeyboardMusicPlayer) {
				KeyboardMusicPlayer player = (KeyboardMusicPlayer) soundManager;
				player.setSource(found);
			}
		}
		
		return items;
	}
	
	protected KeyboardMusicPlayer createSoundAdapter() {
		KeyboardMusicPlayer player = new KeyboardMusicPlayer();
		player.loadSounds();
		return player;
	}

}
