/*
 * Counts outgoing requests in fixed ten-minute windows and keeps a shared allowed flag.
 * recordRequest increments the count and, once the window has elapsed, sets the flag for the next
 * window from the closed window's total and starts a new window. isAllowed reports the flag. Two
 * separate lock objects guard the count/window fields and the flag.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.FileLogger;

import java.util.Calendar;

public class NetworkAccessLimiter {

    private static final long WINDOW_MS = 1000 * 60 * 10;
    /**
     * The limit is strict: a window with exactly 600 requests still leaves access allowed, while
     * 601 turns it off.
     */
    private static final int MAX_REQUESTS = 600;
    private static NetworkAccessLimiter instance;
    
    /**
     * 网络在当前时间窗口的初识时间
     */
    private long windowStart;
    
    /**
     * 日志专用非公共参数
     */
    private String tag = NetworkAccessLimiter.class.getSimpleName();
    
    /**
     * 在规定时间窗口时间段内请求的次数
     */
    private int requestCount = 0;
    
    private boolean allowed = true;

    
    /**
     * countLock guards requestCount and windowStart; allowedLock guards allowed.
     */
    private String countLock = "lock1";
    private String allowedLock = "lock2"; 
    
    public NetworkAccessLimiter() {
        clearWindowState();
    }


    /**
     * 重置时间窗口时间段内请求次数，windowStart start
     */
    private void clearWindowState() {
        synchronized (countLock) {
            requestCount = 0;
            windowStart = Calendar.getInstance().getTimeInMillis();
        }
        synchronized (allowedLock) {
            allowed = true;
        }
    }
    
    public void resetWindow() {
        clearWindowState();
    }
    
    /**
     * 方法的唯一获取对象
     * @return 该类方法的控制对象
     */
    public static NetworkAccessLimiter getInstance() {
        if (instance == null) {
            instance = new NetworkAccessLimiter();
        }
        return instance;
    }
    
    /**
     * 每次在请求前请求此方法刷新网络状态
     * <p>Record a http access, check the frequency of the present window</p>
     */
	public synchronized void recordRequest() {
		// Any exception from counting or the window check is swallowed, so recording never fails
		// the caller.
		try {
			synchronized (countLock) {
				requestCount++;
			}
			checkWindow();
		} catch (Exception e) {
		}
	}

	/**
	 * 网络状态检查\刷新
	 */
	private void checkWindow() {
		long now = Calendar.getInstance().getTimeInMillis();
		// The check only runs when a request is recorded, so a window ends at the first request
		// after ten minutes, not on a timer. The flag then stays false until a later window closes
		// with 600 or fewer requests, or resetWindow is called.
		if (now - windowStart >= WINDOW_MS) {
			if (requestCount > MAX_REQUESTS) {
				FileLogger.logVerbose(tag, "network access frequently,disable !!!!!!!!!!!!!!!!!!!!!!");
				ChocolateIME.showToast("network access frequently,disable !!!!!!!!!!!!!!!!!!!!!!");
				synchronized (allowedLock) {
					allowed = false;
				}
			} else {
				synchronized (allowedLock) {
					allowed = true;
				}
			}
			synchronized (countLock) {
				requestCount = 0;
				windowStart = Calendar.getInstance().getTimeInMillis();
			}
		}
    }

    /**
     * Reads the flag without taking allowedLock, and logs only when access is blocked.
     */
    public boolean isAllowed() {
        if (!allowed) {
            FileLogger.logVerbose(tag, "statusNetworkAccess : false");
        }
        return allowed;
    }
    
}
