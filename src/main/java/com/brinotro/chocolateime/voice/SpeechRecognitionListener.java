/*
 * Turns Android RecognitionListener callbacks into messages on the handler of the
 * SystemVoiceEngine it holds, so recognizer events are processed through that handler's queue.
 * State changes are sent as empty messages with STATE_ codes, loudness as MSG_RMS, final text as
 * MSG_UPDATE carrying the result list, and failures as MSG_ERROR_ codes. Buffer, event and
 * partial-result callbacks are ignored.
 */
package com.brinotro.chocolateime.voice;

import static com.brinotro.chocolateime.voice.VoiceRecognitionBase.*;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.brinotro.chocolateime.util.Logger;

import java.util.List;

/**
 * SystemVoiceEngine使用的语音识别状态监听
 */
class SpeechRecognitionListener implements RecognitionListener {

	/**
	 * controller，得到SystemVoiceEngine对象
	 */
	final SystemVoiceEngine controller;
	/**
	 * 类的构造器
	 * 
	 * @param controller
	 */
	SpeechRecognitionListener(SystemVoiceEngine controller) {
		this.controller = controller;
	}

	/**
	 * 录制准备完毕时调用，表示引擎进入STATE_READY状态
	 * 
	 * @param params
	 *            其他参数
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
		Logger.info(SystemVoiceEngine.TAG, "MSG_CONNECT_SUCCEE");
		// 连接成功
		controller.cancelMessages(MSG_CANCEL);
		controller.sendCode(STATE_READY);
	}

	/**
	 * 当用户开始说话声音刚进入麦克风时调用，表示引擎进入SPEECH_BEGIN状态
	 */
	@Override
	public void onBeginningOfSpeech() {
		controller.sendCode(STATE_SPEECH_BEGIN);
	}

	/**
	 * 当语音识别结束，还没有结果返回的时候，进入RESULT_PENDING状态
	 */
	@Override
	public void onEndOfSpeech() {
		controller.sendCode(STATE_RESULT_PENDING);
	}

	/**
	 * 引擎测量声音大小时调用，显示在对话框声音强弱的图标中
	 * 
	 * 
	 * @param rmsdB
	 *            测量的声音大小
	 */
	@Override
	public void onRmsChanged(float rmsdB) {
		// The dB level is truncated toward zero into arg1, with arg2 set to 0; for example 6.9
		// becomes 6 and -2.7 becomes -2.
		controller.sendMessage(controller.handler.obtainMessage(MSG_RMS,
				((int) rmsdB), 0));
	}

	/**
	 * 接收到音频缓冲时调用，这里不处理
	 * 
	 * @param bytes
	 *            音频的字节内容
	 */
	@Override
	public void onBufferReceived(byte[] bytes) {
		// do nothing.
	}

	/**
	 * 语音识别为一段文字时调用，是最后一次为用户听写的结果，进入RESULT状态
	 * 
	 * @param bundle
	 *            语音识别的信息，存储所有的结果，只要有一个结果，就直接跳出，否则按出错处理
	 */
	@Override
	public void onResults(Bundle bundle) {
		if (bundle != null) {
			// The key is the value of SpeechRecognizer.RESULTS_RECOGNITION, and the whole
			// candidate list, not just its first entry, is sent as the message object.
			List<String> list = bundle.getStringArrayList("results_recognition");
			if (list != null && list.size() > 0) {
				controller.sendMessage(controller.handler.obtainMessage(MSG_UPDATE,
						list));
				return;
			}
		}
		// Reached for a null bundle, a missing list or an empty list; all three are reported as
		// MSG_ERROR_CLIENT instead of a result.
		controller.sendCode(MSG_ERROR_CLIENT);
	}

	/**
	 * 在语音识别过程中出现错误的时候调用，根据错误枚举值，生成对应的出错信息
	 * 
	 * @param errorType
	 *            错误类型
	 */
	@Override
	public void onError(int errorType) {
		Logger.info(SystemVoiceEngine.TAG, "onError : " + errorType);
		// Each case sends the code written in it rather than the code with the matching name; for
		// example ERROR_AUDIO goes on as MSG_ERROR_SERVER and ERROR_NETWORK as MSG_ERROR_TIMEOUT.
		switch (errorType) {
		case SpeechRecognizer.ERROR_AUDIO:
			controller.sendCode(MSG_ERROR_SERVER);
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			controller.sendCode(MSG_ERROR_NO_MATCH);
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			controller.sendCode(MSG_ERROR_UNKNOWN);
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			controller.sendCode(MSG_ERROR_TIMEOUT);
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			controller.sendCode(MSG_ERROR_CLIENT);
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			controller.sendCode(MSG_ERROR_BUSY);
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			controller.sendCode(MSG_ERROR_PERMISSION);
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			controller.sendCode(MSG_ERROR_NETWORK);
			break;
		case SpeechRecognizer.ERROR_SERVER:
			controller.sendCode(MSG_ERROR_AUDIO);
			break;
		// Any error constant not listed above is reported as MSG_ERROR_CLIENT, the same code that
		// ERROR_NO_MATCH produces.
		default:
			controller.sendCode(MSG_ERROR_CLIENT);
			break;

		}
	}

	/**
	 * 其他事件，这里不处理
	 * 
	 * @param eventType
	 *            事件类型
	 * @param params
	 *            参数
	 */
	@Override
	public void onEvent(int eventType, Bundle params) {
		// do nothing.
	}

	/**
	 * 返回部分识别结果，这里不需要用到
	 * 
	 * @param partialResults
	 *            部分识别的结果Bundle
	 */
	@Override
	public void onPartialResults(Bundle partialResults) {
		// do nothing.
	}
}
