/*
 * Drives the Unisay recognizer dialog as a VoiceRecognitionBase provider, reached through the
 * getInstance singleton. startListening builds and configures the dialog on first use, shows it
 * and arms a 3-second message 3. stopListening stops the dialog and arms a 5-second message 20,
 * and destroy closes it. UnisayEngineListener and UnisayViewListener, built with this instance,
 * send results, recording events and errors back through the shared handler and consecutiveErrors.
 */
package com.brinotro.chocolateime.voice;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.ztspeech.recognizer.OnEngineListenerPlus;
import com.ztspeech.recognizer.interf.NewRecognizerViewListenerInterface;
import com.ztspeech.recognizerDialog.UnisayRecognizerDialog;

import java.util.Calendar;

public class UnisayVoiceProvider extends VoiceRecognitionBase {
	/**
	 * Returned as-is by getLabels.
	 */
	private static final String[] supportedAbis = { "arm" };
	private UnisayRecognizerDialog dialog = null;

	private static UnisayVoiceProvider instance = null;

	int consecutiveErrors;
	/**
	 * Static start time for the 800 ms guard against rapid restarts.
	 */
	private static long lastStartTime = 0;

	// 实现监听方法的类
	private OnEngineListenerPlus engineListener = new UnisayEngineListener(this);

	// 实现交互界面监听的方法
	private NewRecognizerViewListenerInterface viewListener = new UnisayViewListener(this);

	public static UnisayVoiceProvider getInstance() {
		if (instance == null) {
			instance = new UnisayVoiceProvider();
		}
		return instance;
	}

	public UnisayVoiceProvider() {
		// Volume levels from onVoiceValue are smoothed against the range 0 to 100.
		VoiceWaveform.getInstance().setRange(0, 100);
	}

	// 雁联语音识别引擎初始化，在连接之前必须调用
	private void initDialog() {
		if (dialog == null) {
			try {
				// 初始化识别界面
				dialog = new UnisayRecognizerDialog(ChocolateIME.appContext, "", engineListener,
						viewListener);
			} catch (ExceptionInInitializerError e) {
				// If SDK class initialisation fails, dialog stays null, the provider is marked
				// inactive and code 14 is sent. The next startListening tries again.
				setActive(false);
				sendCode(14);
				return;
			}
			dialog.setHttpPort(80);
			// 是否输出调试信息
			dialog.setDebug(false);
			// 设置发送路径
			dialog.setPath("/speechtrans/servlet?");
			// 设置应用ID
			dialog.setAppID("YOUR_UNISAY_APP_ID");
			dialog.setCustomParam("csi=333");
			dialog.setCheckHeadSwitch(true);
			dialog.setMaxStallTime(800);
			// 设置VAD断句参数
			dialog.setVADParam(5, 10);
			dialog.setVADParam(2, 400);
			dialog.setVADParam(1, 6000);
			dialog.setVADParam(4, 4000);
			dialog.setVADParam(3, 35);
			// 设置socket超时时间
			dialog.setReadTimeout(30000);
			dialog.setMinPostSize(1700);
			dialog.setToChineseEngine();
		}
	}

	/**
	 * 开始连接雁联后端，开始语音识别
	 */
	@Override
	public void startListening() {
		if (!LatinIME.canStartVoiceInput()) {
			this.handler.sendEmptyMessage(3);
			return;
		}
		setActive(true);
		initDialog();
		// A start within 800 ms of the last one does nothing. When dialog creation failed, nothing
		// beyond initDialog's code 14 is sent.
		if (Calendar.getInstance().getTimeInMillis() - lastStartTime >= 800L) {
			if (dialog != null) {
				lastStartTime = Calendar.getInstance().getTimeInMillis();
				// What-code 1, which VoiceMessageHandler turns into state 2.
				handler.sendEmptyMessage(1);
				dialog.show();
				// Removing any earlier message 3 first leaves just one 3-second timeout pending.
				handler.removeMessages(3);
				handler.sendMessageDelayed(handler.obtainMessage(3), 3000L);
			}
		}
	}

	/**
	 * 结束语音识别
	 */
	@Override
	public void stopListening() {
		sendCode(6);
		cancelMessages(20);
		if (dialog != null) {
			dialog.stop();
			handler.sendMessageDelayed(handler.obtainMessage(20), 5000L);
		} else {
			sendCode(14);
		}
	}

	@Override
	public void cancel() {
	}

	/**
	 * 关闭雁联的识别窗口
	 */
	@Override
	public void destroy() {
		setActive(false);

		setErrorState();

		cancelMessages(3);
		cancelMessages(20);
		cancelMessages(18);
		if (dialog != null) {
			// The dialog is closed but kept, so a later startListening reuses it without running
			// initDialog's setup again.
			dialog.close();
		} else {
			sendCode(14);
		}
	}

	@Override
	public String[] getLabels() {
		return supportedAbis;
	}

}
