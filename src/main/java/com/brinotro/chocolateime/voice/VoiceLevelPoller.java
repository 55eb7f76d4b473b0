/*
 * Polls the recognition client's current level about every 50 ms while the engine is both speaking
 * and active. Each reading is smoothed through VoiceWaveform and sent as message 8 with the level
 * in arg1. Each run removes any queued copy of the engine's levelPoller before reposting, so one
 * poll is pending at most. Once speaking turns false or the engine goes inactive, the next run
 * stops the chain.
 */
package com.brinotro.chocolateime.voice;

class VoiceLevelPoller implements Runnable
{
    final BaiduVoiceEngine     engine;

    VoiceLevelPoller(BaiduVoiceEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void run()
    {
        if (this.engine.speaking && this.engine.isActive())
        {
            long sound = this.engine.voiceClient.getCurrentDBLevelMeter();
            this.engine.sendMessage(this.engine.handler.obtainMessage(8,
                    VoiceWaveform.getInstance().smoothValue(sound), 0));
            this.engine.handler.removeCallbacks(this.engine.levelPoller);
            this.engine.handler.postDelayed(this.engine.levelPoller, 50L);
        }
    }
}
