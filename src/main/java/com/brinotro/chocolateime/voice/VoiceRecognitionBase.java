/*
 * Holds what every voice recognition engine shares: the STATE_ and MSG_ code tables, a current
 * state, an active flag and a status callback. It also owns a VoiceMessageHandler through which
 * sendCode, sendMessage and cancelMessages queue engine messages. Subclasses supply start, stop,
 * cancel, destroy and labels. It also throttles closely spaced events and replaces spoken
 * punctuation names in text with Chinese punctuation marks.
 */
package com.brinotro.chocolateime.voice;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

import java.util.Calendar;

/**
 * 语音识别引擎的基类
 * 
 *
 */
public abstract class VoiceRecognitionBase {

	/**
	 * 准备状态
	 */
	public static final int STATE_PREPARING = 1;

	/**
	 * 准备就绪
	 */
	public static final int STATE_READY = 2;

	/**
	 * 监听中
	 */
	public static final int STATE_LISTENING = 3;

	/**
	 * 读语音
	 */
	public static final int STATE_SPEECH_BEGIN = 4;

	/**
	 * 语音识别结束
	 */
	public static final int STATE_SPEECH_END = 5;

	/**
	 * 结果计算
	 */
	public static final int STATE_RESULT_PENDING = 6;

	/**
	 * 返回结果
	 */
	public static final int STATE_RESULT = 7;

	/**
	 * 部分结果返回
	 */
	public static final int STATE_PARTIAL = 8;

	/**
	 * 错误状态
	 */
	public static final int STATE_ERROR = 9;

	/**
	 * 引擎消息
	 */
	public static final int MSG_NONE = 0;
	/**
	 * MSG_ and STATE_ codes share number ranges, and the handler sees only the number. For
	 * example, sendCode(STATE_READY) and sendCode(MSG_STOP) both post a message whose what is 2.
	 */
	public static final int MSG_START = 1;
	public static final int MSG_STOP = 2;
	public static final int MSG_CANCEL = 3;
	public static final int MSG_RESET = 4;
	public static final int MSG_SHOW = 5;
	public static final int MSG_HIDE = 6;
	public static final int MSG_UPDATE = 7;
	public static final int MSG_RMS = 8;
	public static final int MSG_ERROR_NETWORK = 9;
	public static final int MSG_ERROR_TIMEOUT = 10;
	public static final int MSG_ERROR_AUDIO = 11;
	public static final int MSG_ERROR_SERVER = 12;
	public static final int MSG_ERROR_CLIENT = 13;
	public static final int MSG_ERROR_NO_MATCH = 14;
	public static final int MSG_ERROR_BUSY = 15;
	public static final int MSG_ERROR_PERMISSION = 16;
	public static final int MSG_ERROR_UNKNOWN = 17;
	public static final int MSG_TIMER = 18;
	public static final int MSG_PARTIAL_TIMER = 19;
	public static final int MSG_RESULT_TIMER = 20;

	/**
	 * 延迟时间（毫秒）
	 */
	public static final int RESTART_DELAY_MS = 3000;

	/**
	 * 超时时间（毫秒）
	 */
	public static final int TIMEOUT_MS = 5000;

	/**
	 * 两次事件的最小间隔（毫秒），间隔小于该值的事件被忽略
	 */
	private static final int THROTTLE_INTERVAL_MS = 35;

	/**
	 * 最近一次传入的事件时间戳
	 */
	private long timestamp = 0;

	/**
	 * 最近一次接受事件的时间
	 */
	private long lastAcceptTime = 0;

	/**
	 * 语音识别引擎是否激活
	 */
	private boolean active = false;

	/**
	 * 默认状态
	 */
	public static final int STATE_DEFAULT = 0;

	/**
	 * 设置状态
	 * 
	 * @param state
	 *            声音的状态
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 得到当前的状态
	 * 
	 * @return 返回当前的状态
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置语音引擎的激活区域
	 * 
	 * @param active
	 *            true : 激活
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * 语音引擎是否激活
	 * 
	 * @return true : 激活
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Return whether an event should be processed or ignored.  Typically
	 * we don't handle events too close together.
	 *
	 * @param timestamp time of the event
	 */
	public boolean shouldProcess(long timestamp) {
		// The incoming time is compared with lastAcceptTime, which is set from the wall clock
		// whenever an event is accepted. With lastAcceptTime at 1000, an event at 1020 is ignored
		// (20 < 35), while one at 1040 is processed. The first event is compared against 0.
		this.timestamp = timestamp;
		if (this.timestamp - lastAcceptTime < THROTTLE_INTERVAL_MS) {
			return false;
		} else {
			lastAcceptTime = Calendar.getInstance().getTimeInMillis();
			return true;
		}
	}

	/**
	 * 处理引擎消息的Handler
	 */
	Handler handler = new VoiceMessageHandler(this);

	/**
	 * 发送一个空消息
	 * 
	 * @param code
	 *            消息码
	 */
	public void sendCode(int code) {
		// The message is queued for VoiceMessageHandler and handled later, not during this call.
		handler.sendEmptyMessage(code);
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 *            消息
	 */
	public void sendMessage(Message message) {
		handler.sendMessage(message);
	}

	/**
	 * 移除队列中指定的消息
	 * 
	 * @param what
	 *            消息码
	 */
	public void cancelMessages(int what) {
		// Removes only messages still waiting with that what value; a message already being
		// handled is not affected.
		handler.removeMessages(what);
	}

	/**
	 * 设置当前的状态，为出错的状态
	 */
	public void setErrorState() {
		// Only sets the field; no message is posted and no callback is invoked.
		state = STATE_ERROR;
	}

	/**
	 * 语音识别状态变化的回调接口
	 * 
	 *
	 */
	public interface StatusCallback {
		public void onStatusChanged(int oldState, int newState, String textSpoken);
	}

	/**
	 * callback
	 */
	StatusCallback callback;

	public abstract void startListening();

	public abstract void stopListening();

	public abstract void destroy();

	public abstract void cancel();

	public abstract String[] getLabels();

	/**
	 * 设置状态回调
	 * 
	 * @param listener
	 *            状态监听器
	 */
	public void setCallback(StatusCallback listener) {
		// Stores the listener, replacing any earlier one; null is accepted.
		callback = listener;
	}

	/**
	 * 发送MSG_NONE，并在500毫秒后重新发送MSG_TIMER
	 */
	public void scheduleRestart() {
		// Any pending MSG_TIMER is removed before a new one is queued, so repeated calls leave a
		// single timer that fires 500 ms after the latest call.
		handler.sendEmptyMessage(MSG_NONE);
		handler.removeMessages(MSG_TIMER);
		handler.sendEmptyMessageDelayed(MSG_TIMER, 500);
	}

	/**
	 * 当前的状态
	 */
	private int state;

	/**
	 * 当前识别得到的内容
	 */
	String text;

	/**
	 * 标点名称的字符串资源
	 */
	static final int[] promptIds = {	
			R.string.period, R.string.comma, R.string.question, R.string.bang_ext, R.string.bang };

	/**
	 * 符号
	 */
	static final String[] punctuationMarks = { "。", "，", "？", "！", "！" };

	/**
	 * 将文本中的标点名称替换为对应的符号
	 * 
	 * @param text
	 *            识别得到的文本
	 * @param pattern
	 *            标点名称的字符串资源ID，按正则表达式匹配
	 * @param replacement
	 *            替换的值
	 * @return 替换后的文本，text为null时返回null
	 */
	final String replacePunctuation(String text, int[] pattern, String[] replacement) {
		if (text == null) {
			return null;
		}
		// pattern and replacement are paired by index; promptIds and punctuationMarks both have
		// five entries. Each resource string is used as a regular expression, and replacements run
		// in array order, so an earlier replacement can change what a later pattern matches.
		for (int i = 0; i < pattern.length; i++) {
			text = text.replaceAll(ChocolateIME.appContext.getString(pattern[i]), replacement[i]);
		}		
		return text;
	}
}
