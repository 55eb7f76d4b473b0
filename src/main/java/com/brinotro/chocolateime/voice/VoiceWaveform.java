/*
 * Holds the geometry and level state for the voice-input level animation as a singleton. setRange
 * splits an input range into two halves. findRangeIndex maps a smoothed amplitude to level 1 or 2,
 * and setLevel turns the level into a pointer offset of barStep per level. levelForX maps an
 * offset back to a level, so updateLevel only ever raises it. Sizes come from the voice_working
 * drawable and the screen size once, at construction.
 */
package com.brinotro.chocolateime.voice;

import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceWaveform
{

    public static final int STYLE_DEFAULT = 2;

    private static VoiceWaveform instance;

    private static int[] DARK_COLORS = { -7957351, -7234142, -6444884, -5195075, -4735295 };

    private static int[] LIGHT_COLORS = { -3355444, -3026479, -2697514, -2368549, -2039584 };

    /**
     * Chosen once when the class loads, so a later change to LatinIME.darkStyle does not switch
     * the palette.
     */
    private static int[] COLORS = LatinIME.darkStyle ? DARK_COLORS : LIGHT_COLORS;
    
    private static final int TWO_DP         = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 2.0f);
    
    private static final int ONE_POINT_SIX_DP = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 1.6f);

    private int              minX;

    private int              maxX;

    private List<int[]>      ranges      = new ArrayList<int[]>();

    private int              strokeWidth;

    private int              halfWidth;

    private int              iconWidth;

    private int              iconHeight;

    private int              gapPx;

    private int              gap2Px;

    private int              pointerX;

    private int              pointerY;

    private int              barStep;

    private int              height;

    private int              level;

    private long             lastTime    = 0;

    private long             smoothed    = 0;

    public VoiceWaveform()
    {
        initSizes();
    }

    public static VoiceWaveform getInstance()
    {
        if (instance == null)
        {
            instance = new VoiceWaveform();
        }
        return instance;
    }

    private void initSizes()
    {
        // 设置语音动画的大小
        Drawable voicedrawable = ChocolateIME.appContext.getResources().getDrawable(R.drawable.voice_working);
        this.iconHeight = voicedrawable.getIntrinsicHeight();
        this.iconWidth = voicedrawable.getIntrinsicWidth();
        this.halfWidth = iconWidth / 2;
        if (ChocolateIME.screenWidth != 0)
        {
            // 40% of the shorter screen side, e.g. 1080x1920 gives 432 px; 130 dp is used when
            // screenWidth is still 0.
            this.height = (int) ((ChocolateIME.screenWidth < ChocolateIME.screenHeight ? ChocolateIME.screenWidth : ChocolateIME.screenHeight) * 0.4);
        }
        else //使用默认高度
        {
            this.height = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 130f);
        }
        this.pointerX = this.pointerY = this.halfWidth + 1;
        this.gapPx = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 4f);
        this.gap2Px = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 2f);
        this.strokeWidth = UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 1f);
        // Two bars fit between halfWidth and height; e.g. height 432 and halfWidth 32 give barStep
        // 200.
        this.barStep = ((this.height - this.halfWidth) / 2);
    }

    public int getHalfWidth()
    {
        return this.halfWidth;
    }

    public void setLevel(int level)
    {
        this.level = level;
        // Level L puts the pointer at barStep*L + halfWidth, which levelForX maps back to L for
        // any L of 1 or more.
        int y = this.barStep * level + this.halfWidth;
        setPointerY(y);
        setPointerX(y);
    }

    public void setPointerY(int pointerY)
    {
        this.pointerY = pointerY;
    }

    public void setPointerX(int pointerX)
    {
        this.pointerX = pointerX;
    }

    public int getPointerY()
    {
        return pointerY;
    }

    public int getPointerX()
    {
        return pointerX;
    }

    public void updateLevel(int amplitude)
    {
        // Raises the level only when the new bucket is higher. After reset the pointer is 0,
        // levelForX gives -1, and any amplitude sets a level.
        if (findRangeIndex(amplitude) > levelForX(getPointerY()))
        {
            setLevel(findRangeIndex(amplitude));
        }
    }

    public void reset()
    {
        setPointerY(0);
        setPointerX(0);
    }

    public void setRange(int minX, int maxX)
    {
        this.minX = minX;
        this.maxX = maxX;
        computeRanges(this.minX, this.maxX);
    }

    private void computeRanges(int min, int max)
    {
        // Integer halving: 0..100 gives [0,49] and [50,99], so a maximum of 100 falls above the
        // last range.
        int range = (max - min) / 2;
        ranges.clear();
        for (int i = 0; i < 2; i++)
        {
            int[] r = new int[2];
            r[0] = min + (range * i);
            r[1] = r[0] + range - 1;
            ranges.add(r);
        }
    }

    public int findRangeIndex(int key)
    {
        int left = 0;
        int right = ranges.size() - 1;
        // Values above the top range give 2 and values below the bottom give 1. With ranges
        // [0,49],[50,99], key 30 gives 1, 49 gives 1, 70 gives 2 and 99 gives 2, so the result is
        // always 1 or 2.
        if (key > ranges.get(1)[1])
        {
            return 2;
        }
        else if (key < ranges.get(0)[0])
        {
            return 1;
        }
        while (left <= right)
        {
            int mid = (left + right) / 2;
            if (key == ranges.get(mid)[1])
            {
                return mid + 1;
            }
            else if (key < ranges.get(mid)[1])
            {
                right = mid - 1;
            }
            else
            {
                left = mid + 1;
            }
        }
        return left + 1;
    }

    public int levelForX(int y)
    {
        // Rounds the offset up to whole barSteps, with at least 1: with barStep 200, offsets 50
        // and 200 give 1 and 250 gives 2. Offsets at or below halfWidth give -1.
        int newY = y - this.halfWidth;
        if (newY <= 0)
        {
            return -1;
        }
        else
        {
            int mod = newY % this.barStep;
            int level = newY / this.barStep;
            if ((mod != 0) || (level == 0))
            {
                level++;
            }
            return level;
        }
    }

    public int getIconHeightScaled()
    {
        // Grows by 0.75 of the base size per level, truncated. With a 4 px base, level 2 gives 4 +
        // (int)(4*1.5) = 10.
        return ONE_POINT_SIX_DP + (int)(ONE_POINT_SIX_DP * (1.5 * this.level / 2));
    }
    
    public int getIconWidthScaled() {
        return TWO_DP + (int)(TWO_DP * (1.5 * this.level / 2));
    }

    public static int getColor(int level)
    {
        // Level 1 or below maps to COLORS[0] and level 2 or above to COLORS[1], so only the first
        // two entries are reached here.
        return level - 1 < 0 ? COLORS[0] : (level >= 2 ? COLORS[1] : COLORS[level - 1]);
    }

    public int smoothValue(long newValue)
    {
        // Averages the new reading with the previous raw reading, not the previous average: 40
        // then 60 gives 50. The first call averages with 0.
        smoothed = (lastTime + newValue) / 2;
        lastTime = newValue;
        return (int) smoothed;
    }

    public int getHeight()
    {
        return height;
    }

}
