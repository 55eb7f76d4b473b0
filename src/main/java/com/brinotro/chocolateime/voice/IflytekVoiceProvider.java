/*
 * Drives iFlytek cloud dictation as a VoiceRecognitionBase provider, reached through the lazily
 * created getInstance singleton. startListening builds the SpeechRecognizer on first use, starts a
 * session with IflytekRecognizerListener as the callback and arms a 3-second message 3.
 * stopListening ends capture and arms a 5-second message 20. destroy cancels pending messages and
 * drops the recognizer, so the next start rebuilds it. The listener shares resultText,
 * consecutiveErrors and parseResult with this class, and parseResult turns each JSON result into
 * plain text.
 */
package com.brinotro.chocolateime.voice;

import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekVoiceProvider extends VoiceRecognitionBase
{
	static final String TAG = IflytekVoiceProvider.class.getSimpleName();
	/**
	 * Returned as-is by getLabels.
	 */
	private static final String[] supportedAbis = { "arm" };
	private SpeechRecognizer recognizer;
	private static IflytekVoiceProvider instance = null;
	/**
	 * Built up across onResult calls and reset by onBeginOfSpeech.
	 */
	String resultText = "";
	RecognizerListener listener = new IflytekRecognizerListener(this);

	private InitListener initListener = new IflytekInitListener(this);
	/**
	 * Count of back-to-back 10118 errors, kept by the listener.
	 */
	int consecutiveErrors;
	/**
	 * Static, so the 800 ms restart guard spans every instance.
	 */
	private static long lastStartTime = 0;

	public IflytekVoiceProvider()
	{
		// Sets the range VoiceWaveform uses when it smooths volume levels for message 8.
		VoiceWaveform.getInstance().setRange(0, 30);
	}

	@Override
	public void startListening()
	{
		// When voice input is not allowed, message 3 is posted at once and the provider is not
		// marked active.
		if (!LatinIME.canStartVoiceInput())
		{
			this.handler.sendEmptyMessage(3);
			return;
		}
		setActive(true);

		cancelMessages(20);

		// The recognizer is created lazily, and again after destroy() has nulled it. If creation
		// fails it stays null and code 14 is sent.
		if (this.recognizer == null) {
			initRecognizer();
		}

		if (this.recognizer != null)
		{
			// ignore restarts within 800 ms of the previous start
			if (Calendar.getInstance().getTimeInMillis() - lastStartTime >= 800L) {
				// A restart 500 ms after the last one skips this block entirely, yet
				// setActive(true) above has already run and no code is sent.
				sendCode(1);
				lastStartTime = Calendar.getInstance().getTimeInMillis();

				this.recognizer.startListening(this.listener);

				// Times out after 3 s unless onBeginOfSpeech or onError cancels message 3.
				this.handler.sendMessageDelayed(this.handler.obtainMessage(3), 3000L);
			}
		}
		else
			sendCode(14);
	}

	@Override
	public void stopListening()
	{
		sendCode(6);
		cancelMessages(20);

		if (this.recognizer != null)
		{
			this.recognizer.stopListening();
			// Message 20 tears the provider down if no result or error cancels it within 5 s.
			this.handler.sendMessageDelayed(this.handler.obtainMessage(20), 5000L);
		}
		else {
			sendCode(14);
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public void destroy()
	{
		setActive(false);

		setErrorState();

		cancelMessages(3);
		cancelMessages(20);
		cancelMessages(18);

		// cancel and destroy each swallow their own exception, so a failing cancel still lets
		// destroy run, and the field is nulled either way.
		if (this.recognizer != null)
		{
			try
			{
				this.recognizer.cancel();
			} catch (Exception localException) {
			}
			try {
				this.recognizer.destroy();
			} catch (Exception localException1) {
			}
			this.recognizer = null;
		}
		else {
			sendCode(14);
		}
	}

	@Override
	public String[] getLabels()
	{
		return supportedAbis;
	}

	public static IflytekVoiceProvider getInstance()
	{
		if (instance == null) {
			instance = new IflytekVoiceProvider();
		}
		return instance;
	}

	/**
	 * Registers the app id with SpeechUtility before it creates the recognizer, then sets the
	 * session parameters once. A change to the auto-punctuation setting takes effect only after
	 * destroy() forces a rebuild.
	 */
	private void initRecognizer()
	{
		if (this.recognizer == null)
		{
			sendCode(1);
			Setting.setLocationEnable(false);
			SpeechUtility.createUtility(ChocolateIME.appContext, "appid=YOUR_IFLYTEK_APP_ID");

			this.recognizer = SpeechRecognizer.createRecognizer(ChocolateIME.appContext, this.initListener);

			if (this.recognizer != null)
			{
				this.recognizer.setParameter("params", null);
				this.recognizer.setParameter("engine_type", "cloud");
				this.recognizer.setParameter("result_type", "json");
				this.recognizer.setParameter("language", "zh_cn");

				// Silence limits in milliseconds: 4000 before speech starts and 1000 after it
				// ends.
				this.recognizer.setParameter("vad_bos", "4000");
				this.recognizer.setParameter("vad_eos", "1000");


				if (AppSettings.isVoiceInputAutoPunctuation()) {
					this.recognizer.setParameter("asr_ptt", "1");
				}
				else {
					this.recognizer.setParameter("asr_ptt", "0");
				}

				this.recognizer.setParameter("cloud_grammar", null);
				this.recognizer.setParameter("domain", "iat");
				this.recognizer.setParameter("sample_rate", "16000");
			}
		}
	}

	/**
	 * Expects an object whose "ws" array holds words, each with a "cw" candidate array, and keeps
	 * the first candidate's "w": {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} gives "abc".
	 * Empty input gives "", and on a parse error the words appended so far are returned.
	 */
	String parseResult(String json)
	{
		if (TextUtils.isEmpty(json))
			return "";
		StringBuffer ret = new StringBuffer();
		try
		{
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++)
			{
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret.toString();
	}
}
