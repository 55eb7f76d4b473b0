/*
 * Plays keyboard sounds from a SoundPool on its own thread: callers add sound types with
 * queueSound, and run takes them off a shared queue and plays them one at a time. In default mode
 * a key click sits under key 1 and a warning under key 2. In music mode each play sounds the next
 * chord of a note list, using files numbered 21 to 108. Every mode change schedules
 * LoadSoundsTask, which unloads the pool and reloads it for the current mode, so plays made before
 * that finishes find no sound ID; interrupt ends the loop and releases the pool.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.account.SoundEffect;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.thread.LoggingThread;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class KeySoundPlayer extends LoggingThread {
   public static final int SOUND_DEFAULT = 1;
   public static final int SOUND_WARNING = 2;
   private static final int MODE_DEFAULT = 0;
   private static final int MODE_MUSIC = 1;
   /**
    * Guarded by its own monitor: queueSound adds and notifies, and run polls it and waits on it.
    */
   private final Queue<Integer> pendingQueue = new LinkedList<>();
   private boolean stopped = false;
   private SoundPool soundPool;
   /**
    * Maps keys 1 and 2, or note numbers 21 to 108 in music mode, to SoundPool IDs; rebuilt by
    * loadSounds and read by getSoundId, both synchronized on this.
    */
   private HashMap<Integer, Integer> soundIds;
   private AudioManager audioManager;
   private Context context;
   /**
    * Stream of the last play call; it is stopped before the next sound, so a new key press cuts
    * off the previous one.
    */
   private int activeStreamId;
   /**
    * Chords played in order, each a list of note numbers; noteIndex points at the next chord.
    */
   private List<List<Integer>> signatureNotes;
   private int noteIndex;
   private int mode;
   /**
    * 0 means no custom resource, so the current sound effect decides the click sound.
    */
   private int customSoundId;

   public KeySoundPlayer(Context context) {
      this.soundIds = new HashMap<>();
      this.noteIndex = 0;
      this.mode = 0;
      this.customSoundId = 0;
      this.context = context;
      // Up to 5 simultaneous streams on stream type 1, AudioManager.STREAM_SYSTEM.
      this.soundPool = new SoundPool(5, 1, 0);
      this.audioManager = (AudioManager)context.getSystemService("audio");
      this.updateMode();
   }

   public void updateMode() {
      // Music mode is chosen only when normal key sound is off and the music keyboard is on; a
      // reload is scheduled even if the mode stays the same.
      if(!AppSettings.isKeyboardSoundEnabled() && AppSettings.isMusicKeyboard()) {
         this.mode = 1;
      } else {
         this.mode = 0;
      }

      this.scheduleLoad();
   }

   /**
    * A non-null list switches to music mode, reloading only if the mode changed, and restarts at
    * the first chord; null returns to default mode but keeps the old list.
    */
   public void setSignatureNotes(List<List<Integer>> notes) {
      if(notes != null) {
         if(this.mode != 1) {
            this.mode = 1;
            this.scheduleLoad();
         }

         this.signatureNotes = notes;
         this.noteIndex = 0;
      } else if(this.mode != 0) {
         this.mode = 0;
         this.scheduleLoad();
      }

   }

   public void setCustomSound(int soundResId) {
      // Forces default mode because the custom resource is loaded only by the default branch of
      // loadSounds.
      this.customSoundId = soundResId;
      this.mode = 0;
      this.scheduleLoad();
   }

   public void resetNoteIndex() {
      if(this.mode == 1) {
         this.noteIndex = 0;
      }

   }

   public void clearSignatureSound() {
      // signatureNotes is left as it is; only the stored preference and the mode change.
      AppSettings.removePreference("sound_signature");
      this.mode = 0;
      this.scheduleLoad();
   }

   private void scheduleLoad() {
      // loadSounds reads mode when the task runs, so it always loads for whatever mode is current
      // at that moment.
      ProtocolRunner.start(new KeySoundPlayer.LoadSoundsTask(), null);
   }

   private synchronized void loadSounds() {
      // Every previously loaded ID is unloaded first, so the other mode's sounds never stay in the
      // pool.
      for(Integer loadedId : this.soundIds.values()) {
         this.soundPool.unload(loadedId.intValue());
      }
      this.soundIds.clear();

      switch(this.mode) {
      case 1:
         // Notes 21..108 come from the downloaded "voice" folder when it is complete, otherwise from the assets.
         File voiceDir = new File(StoragePaths.getPublicStoragePath() + "voice");
         // The folder is used only when it lists more than 70 entries; 70 or fewer falls back to
         // the bundled assets.
         if(!voiceDir.exists() || !voiceDir.isDirectory() || voiceDir.list() == null || voiceDir.list().length <= 70) {
            for(int note = 21; note <= 108; ++note) {
               try {
                  AssetFileDescriptor assetFd = this.context.getAssets().openFd("keyboardMusic" + File.separator + "keySound" + File.separator + "files" + note + ".mid");
                  int assetSoundId;
                  try {
                     assetSoundId = this.soundPool.load(assetFd, 1);
                  } finally {
                     assetFd.close();
                  }
                  this.soundIds.put(note, assetSoundId);
               } catch (IOException e) {
                  e.printStackTrace();
                  // A missing asset stops the loop, so higher note numbers stay unloaded and are
                  // skipped when played.
                  break;
               }
            }
         } else {
            for(int note = 21; note <= 108; ++note) {
               int id = this.soundPool.load(StoragePaths.getPublicStoragePath() + "voice" + File.separator + "files" + note + ".mid", 1);
               this.soundIds.put(note, id);
            }
         }
         break;
      default:
         SoundEffect soundEffect = SoundManager.getCurrentSoundEffect();
         // A resource given to setCustomSound is loaded in place of the current effect's sound.
         if(this.customSoundId == 0 && soundEffect.isCustom()) {
            int soundId = this.soundPool.load(soundEffect.getSoundPath(), 1);
            this.soundIds.put(1, soundId);
         } else {
            int resourceSoundId = this.soundPool.load(this.context, this.customSoundId != 0 ? this.customSoundId : soundEffect.getSoundResId(), 1);
            this.soundIds.put(1, resourceSoundId);
         }

         // The warning sound is reloaded in default mode whatever the click sound is.
         int warningSoundId = this.soundPool.load(this.context, R.raw.warning, 1);
         this.soundIds.put(2, warningSoundId);
      }

   }

   private synchronized Integer getSoundId(Integer key) {
      return this.soundIds.get(key);
   }

   private void unloadSounds(int mode) {
      switch(mode) {
      case 1:
         for(int i = 21; i < 108; ++i) {
            this.soundPool.unload(i - 21);
         }
         break;
      default:
         this.soundPool.unload(1);
         this.soundPool.unload(2);
      }

      this.soundIds.clear();
   }

   public void playSound(int soundType) {
      try {
         // Key sounds are skipped entirely while music plays through a wired headset.
         if(this.audioManager.isMusicActive() && this.audioManager.isWiredHeadsetOn()) {
            return;
         }

         this.soundPool.stop(this.activeStreamId);
         // Scaled against stream 2, AudioManager.STREAM_RING: a setting of 5 with a maximum of 7
         // gives about 0.71 for both channels.
         float volume = (float)AppSettings.getKeyboardVolume() / (float)this.audioManager.getStreamMaxVolume(2);
         switch(this.mode) {
         case 1:
            // Without notes from setSignatureNotes, the current music resource's score is fetched
            // once and then kept.
            if(this.signatureNotes == null) {
               MusicResource musicResource = SoundManager.getCurrentMusicResource();
               if(musicResource != null) {
                  this.signatureNotes = musicResource.getScore();
               }
            }

            if(this.signatureNotes != null) {
               // Wraps at the end: with 3 chords, index 3 resets to 0 and the tune repeats.
               if(this.noteIndex >= this.signatureNotes.size()) {
                  this.noteIndex = 0;
               }

               Iterator<Integer> iterator = this.signatureNotes.get(this.noteIndex).iterator();

               while(iterator.hasNext()) {
                  Integer note = iterator.next();
                  // An unloaded note is skipped, so noteIndex still advances.
                  Integer noteSoundId = this.getSoundId(note);
                  if(noteSoundId != null) {
                     // Each note overwrites activeStreamId, so the next key press stops only the
                     // chord's last note.
                     this.activeStreamId = this.soundPool.play(noteSoundId.intValue(), volume, volume, 0, 0, 1.0F);
                  }
               }

               ++this.noteIndex;
            }
            break;
         default:
            // Before loading finishes, getSoundId returns null and intValue throws, which the
            // catch below prints and ignores.
            this.activeStreamId = this.soundPool.play(this.getSoundId(soundType).intValue(), volume, volume, 0, 0, 1.0F);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void queueSound(int soundType) {
      synchronized(this.pendingQueue) {
         this.pendingQueue.add(soundType);
         this.pendingQueue.notify();
      }
   }

   @Override
   public void run() {
      while(!this.stopped) {
         try {
            Integer sound;
            synchronized(this.pendingQueue) {
               sound = this.pendingQueue.poll();
               if(sound == null) {
                  // After waking, the loop polls again, so a wakeup with nothing queued just waits
                  // again.
                  this.pendingQueue.wait();
                  continue;
               }
            }

            // Checked after the lock is released, so a sound dequeued after interrupt() is not
            // played on the released pool.
            this.checkInterrupted();
            this.playSound(sound.intValue());
         } catch (InterruptedException e) {
         }
      }

   }

   private void checkInterrupted() throws InterruptedException {
      if(this.stopped) {
         throw new InterruptedException();
      }
   }

   @Override
   public void interrupt() {
      // Set before the thread is interrupted, so the InterruptedException from wait ends the loop
      // instead of resuming it.
      this.stopped = true;
      if(this.soundPool != null) {
         this.soundPool.release();
         this.soundPool = null;
      }

      super.interrupt();
   }

   private class LoadSoundsTask extends BroadcastTask {
      @Override
      public void execute() throws Exception {
         KeySoundPlayer.this.loadSounds();
      }
   }
}
