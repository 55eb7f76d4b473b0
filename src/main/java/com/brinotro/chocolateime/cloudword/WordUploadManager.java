/*
 * Queues word upload requests and runs them one at a time as WordUploadTask instances, through one
 * shared instance returned by getInstance. submitWordAt does one of three things with a request.
 * It rejects it through its callback, or queues it and dispatches at once, or queues it and lets
 * ManagerHandler dispatch after 5000 ms when the coordinates are the 10000/10000 pair.
 * dispatchNext is synchronized on the manager and starts a task only when none is running. Before
 * starting, it fills in the pair from LocationService if a position has arrived meanwhile. Every
 * task gets the shared doneListener, which it calls after delivering its result.
 */
package com.brinotro.chocolateime.cloudword;

import android.os.AsyncTask;
import android.os.Handler;

import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.state.LocationService;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WordUploadManager {

	private static final int MSG_DISPATCH = 0;
	private static final int MSG_DISPATCH_DELAYED = 1;

	/**
	 * Called with a result code and a request. The task calls it from its post-execute step with a
	 * request it rebuilt, and submitWordAt calls it directly with ERROR_CODE_600000 when it
	 * rejects a request.
	 */
	public interface UploadCallback {
	    public void onResult(int resultCode,  UploadRequest request);
	}

	public interface DoneListener {
	    public void onDone();
	}
	
	public interface CandidateCallback {
		public void onCandidates(List<CharSequence> s1, List<CharSequence> s2, List<Integer> s3);
	}

    /**
     * Mutable holder passed through the queue. After construction only the coordinates can change,
     * which dispatchNext uses to swap in a location. hint stays null unless the eight-argument
     * constructor is used.
     */
    public static class UploadRequest {
        private Float coordX;
        private UploadCallback callback;
        private Float coordY;
        private String key;
        private String tag;
        private String extra;
        private int scene;
        private String hint;

        public UploadRequest(Float coordX, Float coordY, String key, String tag, String extra,
                int scene, UploadCallback callback) {
            this.coordX = coordX;
            this.coordY = coordY;
            this.key = key;
            this.tag = tag;
            this.extra = extra;
            this.scene = scene;
            this.callback = callback;
        }

        public UploadRequest(Float coordX, Float coordY, String key, String tag, String extra,
                int scene, String hint, UploadCallback callback) {
            this.coordX = coordX;
            this.coordY = coordY;
            this.key = key;
            this.tag = tag;
            this.extra = extra;
            this.scene = scene;
            this.hint = hint;
            this.callback = callback;
        }
        
        /**
         * Scene defaults to 0 and hint stays null.
         */
        public UploadRequest(Float coordX, Float coordY, String key, String tag, String extra, UploadCallback callback) {
            this(coordX, coordY, key, tag, extra, 0, callback);
        }

        public void setCoordX(Float coordX) {
            this.coordX = coordX;
        }

        public void setCoordY(Float coordY) {
            this.coordY = coordY;
        }

        public Float getCoordX() {
            return coordX;
        }

        public Float getCoordY() {
            return coordY;
        }

        public String getKey() {
            return key;
        }

        public String getTag() {
            return tag;
        }

        public String getExtra() {
            return extra;
        }

        public int getScene() {
            return scene;
        }

        public UploadCallback getCallback() {
        	return callback;
        }
        
        public String getHint() {
            return hint;
        }
    }

    private static WordUploadManager instance;

    /**
     * Unbounded FIFO queue: requests leave in submission order, one per dispatchNext call that
     * finds the manager idle.
     */
    private Queue<UploadRequest> pendingQueue = new LinkedList<UploadRequest>();
    /**
     * The task most recently started. isIdle treats null or FINISHED as free, so through this
     * manager at most one upload is running at a time.
     */
    WordUploadTask currentTask;
    /** 延迟分发上传请求，等待定位结果 */
    Handler handler = new ManagerHandler(this);
    
    /**
     * Shared by every task this manager starts. Because it is public and read at each dispatch,
     * replacing it affects only tasks created afterwards.
     */
    public DoneListener doneListener = new ResetCallback(this);
    
    public void enqueue(UploadRequest req) {
    	this.pendingQueue.offer(req);
    }
    
    /**
     * Returns null when the queue is empty; dispatchNext then does nothing.
     */
    public UploadRequest dequeue() {
    	return this.getPendingCount() > 0 ? pendingQueue.poll() : null;
    }
    
    public int getPendingCount() {
    	return pendingQueue.size();
    }
    
    public boolean isIdle() {
        return currentTask == null ||
                currentTask.getStatus() == AsyncTask.Status.FINISHED;
    }
    
    /**
     * The position read here goes through the same checks in submitWordAt as explicit coordinates,
     * so a 10000 pair from the service is either rejected or deferred there.
     */
    public void addCurrentLocationWord(String key, String value, String extra, int scene, UploadCallback callback) {
		addWordAt(LocationService.getInstance().getLatitude(), LocationService.getInstance().getLongitude(), key, value, extra, scene, callback);
	}
    
    /**
     * Same as submitWordAt with a null hint.
     */
    public void addWordAt(Float coordX, Float coordY, String code, String text, String extra, int scene, UploadCallback callback) {
    	submitWordAt(coordX, coordY, code, text, extra, scene, null, callback);    	
    }

    public void addCurrentLocationWordDefaultScene (String code, String text, String extra, UploadCallback callback) {
        addCurrentLocationWord(code, text, extra, 0, callback);
    }
    
    /** 提交上传请求 */
    public void submitWordAt(Float coordX, Float coordY, String code, String text, String extra, int scene, String hint, UploadCallback callback) {
    	// locating is true only while LocationService reports STAGE_INIT. In that stage a 10000
    	// pair from the service does not cause rejection.
    	boolean locating = LocationService.getInstance().getStage() == LocationService.STAGE_INIT;
    	// The rejection test reads the service's own position, not coordX/coordY. So while the
    	// service holds the 10000 pair outside STAGE_INIT, even a request with explicit
    	// coordinates fails with ERROR_CODE_600000 and is never queued. A null callback means the
    	// rejection goes unreported.
    	if (LocationService.getInstance().getLatitude() == 10000
    	        && LocationService.getInstance().getLongitude() == 10000 && !locating) {
    	    if (callback != null) {
    	        callback.onResult(SystemException.ERROR_CODE_600000,
    	                new UploadRequest(coordX, coordY, code, text, extra, scene, hint, callback));
    	    }
    	} else {
    	    enqueue(new UploadRequest(coordX, coordY, code, text, extra, scene, hint, callback));
    	    // Example: three requests with the pair arriving within 5 s queue three entries but
    	    // schedule one message, because hasMessages sees the pending one. That message
    	    // dispatches only the head of the queue.
    	    if (coordX == 10000 && coordY == 10000) {
    	        if (!handler.hasMessages(MSG_DISPATCH_DELAYED)) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_DISPATCH_DELAYED), 5000);
    	        }
    	    } else {
    	        // With real coordinates dispatch is tried at once. If a task is still running,
    	        // dispatchNext returns without starting another, and the request waits in the
    	        // queue.
    	        dispatchNext();
    	    }
    	}
    }
    
    /**
     * Being synchronized keeps the idle check, dequeue and task start together, so two callers
     * cannot both start a task.
     */
    final synchronized void dispatchNext() {
    	if (!isIdle()) {
    	    return;
    	}
    	UploadRequest req = this.dequeue();
        if (req != null) {
            // The pair is replaced only when both service coordinates differ from 10000. Otherwise
            // the task starts with the pair, and postWords answers with a location error code
            // without contacting the server.
            if (req.getCoordX() == 10000 && req.getCoordY() == 10000) {
                Float coordX = LocationService.getInstance().getLatitude();
                Float coordY = LocationService.getInstance().getLongitude();
                if (coordX != 10000 && coordY != 10000) {
                    req.setCoordX(coordX);
                    req.setCoordY(coordY);
                }
            }
            // WordUploadTask names its third to fifth parameters code, extra and key. Passing key,
            // tag and extra in this order makes the request it rebuilds carry the same key, tag
            // and extra as req.
            currentTask = new WordUploadTask(req.getCoordX(),
                    req.getCoordY(), req.getKey(), req.getTag(), req.getExtra(), req.getScene(), req.getHint(), req.getCallback(), doneListener);
            // An AsyncTask instance can be executed only once, so a fresh task is created for each
            // request.
            currentTask.execute();
        }
    }

    /**
     * Creates the single instance lazily on first call. Its field initializer builds
     * ManagerHandler through the no-argument Handler constructor, which binds to the calling
     * thread's Looper. The first call must therefore come from a thread that has one.
     */
    public static WordUploadManager getInstance() {
        if (instance == null) {
            instance = new WordUploadManager();
        }
        return instance;
    }
    
}
