package com.brinotro.chocolateime;

import android.inputmethodservice.InputMethodService;

import com.brinotro.chocolateime.database.DbManager;
import com.brinotro.chocolateime.dbentity.GifEntity;

import java.util.List;

/**
 * The input method service.
 */
public class LatinIME extends InputMethodService {

  /**
   * Rebuilds an emoticon that the engine packed into a word: the first char carries two
   * characters, low byte first, and the second char follows. Zero bytes are no characters, so
   * ":)" packed as (':' | ')' << 8, 0) comes back as ":)".
   */
  public static String buildEmoticon(int low, int high, char last) {
    StringBuilder emoticon = new StringBuilder();
    if (low != 0)
      emoticon.append((char) low);
    if (high != 0)
      emoticon.append((char) high);
    if (last != 0)
      emoticon.append(last);
    return emoticon.toString();
  }

  /**
   * Returns the GIF entry whose match word is word, or null when there is none.
   */
  public static GifEntity findGifWord(String word) {
    List<GifEntity> gifs = DbManager.getInstance(ChocolateIME.appContext).findAll(GifEntity.class);
    if (gifs != null && word != null) {
      for (GifEntity gif : gifs) {
        if (word.equals(gif.getWord()))
          return gif;
      }
    }
    return null;
  }
}
