/*
 * Runs batch analyses of pinyin data: it reads syllable, tone, hanzi and word-list files, maps
 * pinyin to phone-keypad digit keys, queries the Engine, and writes tables, counts and timings to
 * text files. A public start method claims the analyser through tryBeginTask, sets taskType and
 * the file names, then loads its inputs. Large files and line lists go to loaders that repost
 * MSG_LOAD_TEXT until processLoadedText routes back to the task's starter. Each task then handles
 * one item or batch per handler message and reposts its own code until done. Cursor fields keep
 * each task's position between messages, and showPreview and showMessage report progress and
 * results.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PinyinAnalyser {

    /**
     * Task type for the engine query-timing run. It is declared among the message codes but is
     * compared against taskType: startEfficiencyTest sets it, and loadNextChunk and
     * processLoadedText branch on it.
     */
    private final static int TASK_ENGINE_TIMING = 11;
    /**
     * Codes posted to handler, one per kind of step. A long task does one item or batch, posts its
     * code and returns, so the run is split into many short handler turns. Each step method first
     * removes pending copies of its own code so a step is not queued twice.
     */
    private final static int MSG_CANDIDATE_LIST = 1;
    private final static int MSG_ANALYSE_TONE = 2;
    private final static int MSG_LOAD_TEXT = 3;
    private final static int MSG_PROCESS_LOADED_TEXT = 4;
    private final static int MSG_DIGITIZE_KEYS = 5;
    private final static int MSG_COMPARE_KEYS = 6;
    private final static int MSG_COMMON1000 = 7;
    private final static int MSG_COMMON1000_SAVE = 8;
    private final static int MSG_PINYIN_TONE = 9;
    private final static int MSG_PINYINTABLE = 10;
    private final static int MSG_HEAD_HANZI = 11;
    private final static int MSG_DIGIT_SUGGESTIONS = 12;
    private final static int MSG_FENYIN = 13;
    private final static int MSG_REMOVE_DUPLICATE = 14;
    private final static int MSG_LOG = 15;
    private final static int MSG_PINYIN_GROUPS = 16;
    private final static int MSG_LOG_TOTALS = 17;
    private final static int MSG_FINISH_ANALYSIS = 18;
    private final static int MSG_ENGINE_TIMING = 19;
    private final static int LOAD_BATCH_LINES = 500;

    /**
     * Values for taskType. loadNextChunk uses them to pick the reader that continues loading, and
     * processLoadedText uses them to pick the starter that resumes once loading ends.
     */
    private final static int TASK_PINYIN_COMPOSING = 1;
    private final static int TASK_PINYIN_ANALYSER = 2;
    private final static int TASK_QUEUE_COMPARE = 3;
    private final static int TASK_COMMON1000 = 4;
    private final static int TASK_REMOVE_HEAD = 5;
    private final static int TASK_HEAD_TABLE = 6;
    private final static int TASK_PINYIN_TABLE = 7;
    private final static int TASK_EFFICIENCY = 8;
    private final static int TASK_REMOVE_DUPLICATE = 9;
    private final static int TASK_FENYIN_INIT = 10;

    // GB2312 byte ranges: level 1 hanzi high byte 0xB0-0xCF, level 2 high byte 0xD0-0xF7
    static final int GB_HIGH_MIN = 0xB0;
    static final int unusedNumber = 0xCF;
    static final int GB_HIGH_MID = 0xD0;
    static final int GB_HIGH_END = 0xF7;
    static final int GB_LOW_MIN = 0xA1;
    static final int GB_LOW_END = 0xFE;

	/**
	 * Selects one of four output targets. writeLogFile, writeLogLine and writeLogBytes map
	 * LOG_RESULT to resultFileName/resultStream, LOG_LOG to logFileName/logStream, LOG_RESULT3 to
	 * the third name and stream, and LOG_RESULT4 to the fourth. writeLogLine and writeLogBytes
	 * send any other value to the result stream.
	 */
	private final static int LOG_RESULT = 1;
	private final static int LOG_LOG = 2;
	private final static int LOG_RESULT3 = 3;
	private final static int LOG_RESULT4 = 4;

	/**
	 * Static, so the values outlive one analyser instance. uniqueWords holds the distinct digit
	 * keys collected by analyseInputReader. logQueryResult keeps the longest and shortest query
	 * time in mazElapsed and minElapsed and the slowest query's line in slowestSample.
	 * finishAnalysis reports these values and resets the word set and the sample.
	 */
	private static Set<String> uniqueWords = new HashSet<String>();
	private static long mazElapsed = 0;
	/**
	 * -1 means no query has been timed yet; logQueryResult replaces it with the first elapsed
	 * value it sees.
	 */
	private static long minElapsed = -1;
	private static long memoryBaseline = 0;
	private static long appMemoryUsed = 0;
    /**
     * Recorded at the end of analyseInputReader so that finishAnalysis writes its summary to the
     * same log target that the run used, and then closes it.
     */
    private static int logTaskType = 0;
    private static int logCount = 0;
	private static String slowestSample;

	/**
	 * Whitespace- or line-split contents of the input files. The step methods index these through
	 * rowIndex and colIndex, and the parallel arrays (toneLines with toneHanzis, danziKeys with
	 * pinyinSyllables, cizuKeys with cizuSyllables) must share indices.
	 */
	private String[] pinyinSyllables;
	private String[] toneLines;
	private String[] toneHanzis;
	private String[] cizuSyllables;
	private String[] danziKeys;
	private String[] cizuKeys;

	/**
	 * Loop cursors shared by the composing, tone and key-queue tasks. Because they persist between
	 * handler messages, only one of those tasks can use them at a time.
	 */
	private int rowCount;
	private int rowIndex;
	private int colIndex;
	private int toneCount;
	private int danziCount;
	private int cizuCount;
	private int danziMinLength;
	private int danziMaxLength;
	private int cizuMinLength;
	private int cizuMaxLength;
    private int matchCount;

    /**
     * headLetter is how many distinct leading hanzi go into the head part of the head table.
     * headHanziCounter counts them as processHeadHanzi walks the frequency list.
     */
    private int headLetter;
    private int headHanziCounter;

    private Engine engine;
    Context context;
    private View anchorView;
    private int anchorWidth;
    private int anchorHeight;
    /**
     * State of the chunked reader for files over 10 KB: the open stream, bytes read so far against
     * the total, the text gathered so far, and whether each chunk is decoded as "UNICODE".
     */
    private FileInputStream chunkStream;
    private int chunkRead = 0;
    private int chunkTotal = 0;
    private String chunkText;
    private String chunkFileName;
    private boolean chunkUnicode = false;
    private TextView previewView;
	private PopupWindow previewPopup;

    CustomDialog dialog;
    Handler handler;

    final boolean enabledFlag = false;
	final boolean finalFlag = true;

	/**
	 * Split input lines reused by the Common1000, remove-head, head-table and digit-suggestion
	 * tasks. The index fields hold each task's position in them between messages.
	 */
	private String[] sourceWords;
	private String[] sourceMeanings;
	private String[] targetLines;
	private String[] fourthLines;
	private int sourceCount;
	private int meaningCount;
	private int targetCount;
	private int fourthCount;
	private int sourceIndex;
	private int digitHeaderCount;
	private int targetIndex;
	private int fourthIndex;

	String resultFileName;
	String logFileName;
	String thirdFileName;
	private String fourthFileName;
	private String firstFileName;
	private String secondFileName;

	/**
	 * Streams opened by writeLogLine's "open_file" marker and closed by its "close_file" marker. A
	 * null stream makes the FileUtil write helpers do nothing.
	 */
	private FileOutputStream resultStream;
	private FileOutputStream logStream;
	private FileOutputStream thirdStream;
	private FileOutputStream fourthStream;

	private int taskType;
	private String outputFileName;

	/**
	 * True pairs every syllable with every syllable, joined by an apostrophe. False queries each
	 * syllable alone and also classifies the candidates by GB2312 level.
	 */
	boolean analyseAllMode = false;
    /**
     * When true, the tone report keeps only the per-syllable totals and leaves out the per-tone
     * hanzi lists.
     */
    boolean toneCompact = false;

	/**
	 * Per-query counts of level-1, level-2 and other (GBK) candidates. analysePinyinComposing
	 * resets them and logCandidateList increments them.
	 */
	private int level1Count = 0;
	private int level2Count = 0;
	private int gbkCount = 0;

	/**
	 * Cached input texts. Null means not loaded yet. processLoadedText stores a finished chunked
	 * load into the first null slot, in the same order the starters load their files.
	 */
	private String pinyinText = null;
	private String toneText = null;
	private String danziText = null;
	private String commonDanziText = null;
	private String commonCizuText = null;
	private String firstText = null;
	private String secondText = null;
	private String thirdText = null;
	private String fourthText = null;

	/** 拼音 -> 数字音 */
	private Map<String, String> digitByHanzi = null;
	/** 数字音 -> 拼音 */
	private Map<String, String> digitToHanzis = null;
	/** 数字音 -> 汉字 */
	private Map<String, String> digitToPinyins = null;
	private Map<String, String> digitSuggestions = null;
	/** 数字串记录链表，用于遍历hash列表 */
	private ArrayList<String> digitOrder = null;
	/** 按汉字数排序过后的数字串链表 */
	private ArrayList<String> digitSorted = null;
	/**
	 * Largest and smallest hanzi-string length seen while buildDigitSuggestions sorts the digit
	 * keys. They let the sort append or prepend without scanning the list.
	 */
	private int maxKeyLength;
    private int minKeyLength;

	/**
	 * State of the Common1000 scan. firstLetters holds the distinct leading characters of the
	 * frequency-sorted lines. letterIndex walks firstLetters for the current word, letterMatched
	 * records a hit, and removedHanzis collects the words with no hit.
	 */
	private char lastLetter = 0;
	private int letterIndex;
	private boolean letterMatched;
	private char[] firstLetters;
	private ArrayList<String> removedHanzis = new ArrayList<String>();

    /**
     * pinyinToneEntryHashTable maps a bare pinyin to its per-tone hanzi. pinyins keeps the pinyin
     * in first-seen order and sortedPinyins keeps them in ascending order. removeHeadHash maps
     * each sorted pinyin to the head hanzi that are removed from its tones.
     */
    private Map<String, PinyinToneEntry> pinyinToneEntryHashTable = null;
	private Map<String, String> removeHeadHash = null;
	private ArrayList<String> pinyins = null;
	private ArrayList<String> sortedPinyins = null;
	/**
	 * Reporting values for the tone table: the longest tone string and its text, and the invalid
	 * lines found while parsing.
	 */
	private int maxToneLength;
	private String maxToneText;
	private int invalidToneCount;
	private String invalidToneText;
	private String firstSorted;
	private String lastSorted;
	/**
	 * outputOffset is the running position in the emitted hanzi array. hanziBlockSize and
	 * pinyinBlockSize are side outputs of sortByGb, read right after each call.
	 */
	private int outputOffset;
	private int hanziBlockSize;
	private int pinyinBlockSize;
    private int removeCount;

	/**
	 * Indexed 0 to 4 for tones 1 to 5. The totals and level counts are reset after each syllable;
	 * toneMaxCounts and toneMaxText keep the maximum per tone across the whole run.
	 */
	private int[] toneTotals = new int[5];
	private int[] toneMaxCounts = new int[5];
	private int[] toneLevel1 = new int[5];
	private int[] toneLevel2 = new int[5];
	private int[] toneGbk = new int[5];
	private String[] toneMaxText = new String[5];
    private ArrayList<String> tone1 = new ArrayList<String>();
    private ArrayList<String> tone2 = new ArrayList<String>();
    private ArrayList<String> tone3 = new ArrayList<String>();
    private ArrayList<String> tone4 = new ArrayList<String>();
    private ArrayList<String> tone5 = new ArrayList<String>();
	private ArrayList<String> matchedDanzi = new ArrayList<String>();

	/**
	 * Pinyin to concatenated hanzi, split into the head part (the first headLetter distinct hanzi
	 * in frequency order) and the tail part (the rest).
	 */
	private Map<String, String> headHanzis = null;
	private Map<String, String> headHanziTails = null;
    /**
     * The last hanzi that was counted into the head. It starts as a space so that the first hanzi
     * always counts.
     */
    private String separator = " ";

	/**
	 * loadingChunked makes every starter return early while a chunked load is pending. running is
	 * the busy flag that tryBeginTask sets and isRunning reports.
	 */
	boolean loadingChunked = false;
	boolean running = false;

	/**
	 * Parallel lists filled by parseFenyinLine: the word, its pinyin with digits removed, and its
	 * frequency share an index. wrongLines holds the lines that did not have three tab-separated
	 * fields.
	 */
	private ArrayList<String> wrongLines = new ArrayList<String>();
	private ArrayList<String> digitKeys = new ArrayList<String>();
	private ArrayList<String> pinyinKeys = new ArrayList<String>();
	private ArrayList<String> sourceHanzis = new ArrayList<String>();
	private ArrayList<String> sourcePinyins = new ArrayList<String>();
	private ArrayList<Integer> frequencies = new ArrayList<Integer>();
	private ArrayList<String> sourceUnused = new ArrayList<String>();
	private ArrayList<Integer> sourceFreq = new ArrayList<Integer>();
	/**
	 * Cursor and size for the loaded line lists. currentReader carries the open file from one load
	 * batch to the next. lineCount counts every line read, blank and comment lines included.
	 */
	private int itemIndex;
	private int itemCount;
	private BufferedReader currentReader;
	private int lineCount;

	/**
	 * stopFlag marks that uniqueWords already holds a complete key set. The time and memory pairs
	 * are set from outside and reported by logTotals.
	 */
	private boolean stopFlag = false;
	private long startTime = 0;
	private long startMemory = 0;
	private long endTime = 0;
	private long endMemory = 0;
    private Thread workerThread = null;

	/**
	 * Data for the multi-pinyin task: how often each first field occurs, and the parallel first
	 * and second fields of every line.
	 */
	private Map<String, Integer> duplicateCounts = new HashMap<String, Integer>();
	private ArrayList<String> duplicateKeys = new ArrayList<String>();
	private ArrayList<String> duplicateHanzis = new ArrayList<String>();
	private int duplicateIndex;
	private int duplicateCount;
    private int multiLineCount;
	private BufferedReader fenyinReader;

	/**
	 * State of the engine-timing run: cursor and size, reader, line count, summed and extreme
	 * query times, success count, and the wall-clock start.
	 */
	private int efficiencyIndex;
	private int efficiencyCount;
	private BufferedReader efficiencyReader;
	private int efficiencyLineCount;
    private long efficiencyTotalTime;
	private int efficiencySucceed;
	private int efficiencyMin;
	private int efficiencyMax;
    private long efficiencyStart;
	/**
	 * processEngineTiming stops a pass when efficiencyIndex % 200 == 199. The first pass therefore
	 * handles 199 entries (indices 0 to 198) and every later pass handles 200.
	 */
	private int efficiencyBatch = 200;
	private ArrayList<String> effKeys = new ArrayList<String>();
	private ArrayList<String> effPinyins = new ArrayList<String>();
	private ArrayList<String> effUnused = new ArrayList<String>();
	private Map<String, String> effSeen = new HashMap<String, String>();

	/**
	 * Parallel lists kept in descending order of composingTotals. The level lists are filled only
	 * in single-syllable mode.
	 */
	ArrayList<String> pinyinComposings = new ArrayList<String>();
	ArrayList<Integer> composingTotals = new ArrayList<Integer>();
	ArrayList<Integer> composingLevel1 = new ArrayList<Integer>();
	ArrayList<Integer> composingLevel2 = new ArrayList<Integer>();
	ArrayList<Integer> composingGbk = new ArrayList<Integer>();

	/**
	 * Keyed by digit key. processPinyinGroups collects every word whose pinyin maps to that key.
	 */
	private Map<String, PinyinGroup> pinyinGroups = new HashMap<String, PinyinGroup>();

	/**
	 * Gets the Engine instance and a handler bound to this analyser, keeps the anchor view and its
	 * size for placing the preview popup, and prepares the external storage folder.
	 */
	public PinyinAnalyser(Context ctx, View anchor, int w, int h) {
        engine = Engine.getInstance();
        handler = new ServiceMessageHandler(this);
		context = ctx;
 		anchorView = anchor;
		anchorWidth = w;
		anchorHeight = h;
        initStorage();
	}

    /**
     * Summarises an analyseInputReader run. It stops the worker thread, measures the heap after a
     * garbage collection, writes the slowest query and the memory delta against memoryBaseline,
     * closes the log chosen by logTaskType, and posts "finish" so handleMessage hides the preview
     * and shows a dialog.
     */
    final void finishAnalysis() {
    	this.writeLogLine(logTaskType, "\n\n\n"+";统计 :");
		workerThread.interrupt();
		workerThread = null;
        UiUtils.runGarbageCollector();
        // Heap size minus free heap, measured after the collector has run so that freed objects
        // are not counted.
        appMemoryUsed = UiUtils.getTotalHeapSize() - UiUtils.getFreeHeapSize();

        writeLogLine(logTaskType, "\n" +";耗时最长 "+mazElapsed+" 毫秒,该数据为 "+ slowestSampleText());

        // Clears the names and stopFlag so the next run chooses its files again and collects its
        // digit keys again.
        resultFileName = null;
        logFileName = null;
        thirdFileName = null;
        stopFlag = false;

        // The set becomes null here. Because stopFlag was cleared above, the next
        // analyseInputReader does not call size() on it, and it recreates the set before adding
        // keys.
        if (uniqueWords != null) uniqueWords.clear();
        uniqueWords = null;
        slowestSample = null;
        UiUtils.runGarbageCollector();

        writeLogLine(logTaskType, "\n"
        		+";APP application used memory "+(appMemoryUsed - memoryBaseline) / 1024+"秒");
        closeLogStream( logTaskType, logCount );
        logMessage("finish");
    }

    /**
     * Closes the stream that type selects by passing the close_file marker to writeLogLine.
     */
    private void closeLogStream(int type, int count){
    	writeLogLine(type, "close_file");
    }

    /**
     * Writes the elapsed seconds and memory delta from setStartStats and setEndStats to the third
     * file. Integer division truncates: 2500 ms is reported as 2 seconds.
     */
    final void logTotals() {
    		writeLogLine( LOG_RESULT3, "open_file");
			this.writeLogLine(LOG_RESULT3, "\n" +";程序所用时间总共为 "+ (endTime - startTime) / 1000 + " 秒 ");
			this.writeLogLine(LOG_RESULT3 ,"\n" +";程序所用内存总共为 "+ (endMemory - startMemory) + " bytes ");
			writeLogLine( LOG_RESULT3, "close_file");
	}

	/**
	 * msg.obj must be a non-null string. Text starting with "finish" or ending with the exit
	 * suffix hides the preview and opens a dialog; any other text replaces the preview.
	 */
	public void handleMessage(Message msg) {
		if ( msg.obj.toString().startsWith("finish")  ){
				showPreview(null);
				showMessage("the object is finished");
		}else if ( msg.obj.toString().endsWith("退出")  ){
			showPreview(null);
			showMessage(msg.obj.toString());
		} else{
			showPreview(msg.obj.toString());
		}
	}

    /**
     * Retries the storage lookup if it was not mounted, then creates the subfolder and points
     * FileUtil at it. After this, every path built from FileUtil.getDir resolves inside that
     * folder.
     */
    private void initStorage() {
        if (!FileUtil.isMounted()) {
            FileUtil.initStoragePath();
        }
        if (FileUtil.isMounted()) {
            if (!FileUtil.fileExists("AnalysingPinyin")) {
                FileUtil.makeDir("AnalysingPinyin");
            }
            FileUtil.setSubDir("AnalysingPinyin");
        }
    }

    /**
     * Returns the whole text of a file in app-private storage, or null when the text is not ready.
     * Null comes from a missing file (a dialog is shown), a read error, or a file over 10 KB. In
     * the last case the chunked loader takes over, and processLoadedText later calls the task's
     * starter again with the text cached.
     */
    private String readInternalFile(String fileName, boolean unicodeFlag) {
        String text = "";
        Context ctx = this.context;
        try {
            String filesDir = ctx.getFilesDir().toString();
            File file = new File(filesDir+File.separator+fileName);
            // The dialog tells the user which path is missing. The null return makes the calling
            // starter stop.
            if (!file.exists()) {
                showPreview(null);
                showMessage(filesDir+File.separator+fileName+" is not existed!");
                text = null;
            }
            else {
                FileInputStream instream = ctx.openFileInput(fileName);
                if (instream != null) {
                    // available() is used as the file size, and all of it is read in one call.
                    int size = instream.available();
                    if (size > 0) {
                    	// large files are loaded chunk by chunk through the handler
                    	if(size > 10*1024){
                    		chunkStream = instream;
                    		chunkTotal = size;
                    		chunkRead = 0;
                    		chunkText = "";
                    		loadingChunked = true;
                    		chunkFileName = fileName;
                    		chunkUnicode = unicodeFlag;
                    		showPreview("Load file <"+fileName+"> size:"+size);
                    		handler.sendMessage(handler.obtainMessage(MSG_LOAD_TEXT));
                    		return null;
                    	}
                    	showPreview("Load file <"+fileName+"> size:"+size+"\n");
	                    byte[] buffer = new byte[size];
	                    instream.read(buffer, 0, size);
	                    // "UNICODE" decodes the whole buffer as two-byte text with the byte order
	                    // taken from its leading mark.
	                    if(unicodeFlag){
	                    	text = "";
	     				   	text += new String(buffer, "UNICODE");
	                    }else{
		                    // Keeps only bytes above zero. Zero bytes and bytes of 0x80 or more
		                    // (negative as Java bytes) are dropped, so only the ASCII part of the
		                    // file survives.
		                    for (int i = 0; i < size; i++) {
		                        if (buffer[i] > 0) {
		                            text += String.valueOf((char) buffer[i]);
		                        }
		                    }
	                    }
                    }
                    instream.close();
                }
            }
            return text;
        }
        catch (Exception e) {
            e.printStackTrace();
            showPreview(null);
            showMessage("Fail to read the file!\n"+e.getMessage());
            return null;
        }
    }

	/**
	 * One chunked-load step. Tasks that read line lists continue with their own reader. The others
	 * read the next 2048 bytes of chunkStream into chunkText and repost until chunkRead reaches
	 * chunkTotal, then post MSG_PROCESS_LOADED_TEXT.
	 */
	final void loadNextChunk(){
		handler.removeMessages(MSG_LOAD_TEXT);
		if(taskType == TASK_EFFICIENCY){
			loadFenyinLines(currentReader, null);
		}else if(taskType == TASK_REMOVE_DUPLICATE){
			loadDuplicateFile(fenyinReader, null);
		}else if(taskType == TASK_FENYIN_INIT){
			loadCizuLines(currentReader,null);
		}else if(taskType == TASK_ENGINE_TIMING){
			loadEfficiencyLines(efficiencyReader,null);
		}else{
	    	try{
	    		// All bytes are read, so the progress shown is 100%, and the gathered text is
	    		// handed on.
	    		if(chunkRead >= chunkTotal){
	    			chunkStream.close();
	    			showPreview("Load file <"+chunkFileName+"> size:"+chunkTotal+"\n"+(100*chunkRead/chunkTotal)+"%");
	    			handler.sendMessage(handler.obtainMessage(MSG_PROCESS_LOADED_TEXT));
	    			return;
	    		}
    			// 2048 is even, so a full chunk never splits a two-byte unit. Only the last chunk
    			// can be shorter: with a total of 5000, chunks are 2048, 2048 and 904.
    			int size = 2048;
    			if( (chunkTotal-chunkRead) < size){
    				size = chunkTotal-chunkRead;
    			}
    			showPreview("Load file <"+chunkFileName+"> size:"+chunkTotal+"\n"+(100*chunkRead/chunkTotal)+"%");
                byte[] buffer=null;
                // Each chunk is decoded on its own. The two bytes placed in front of every later
                // chunk give its decoder the same byte order that the first chunk's own leading
                // bytes gave.
                if(chunkUnicode){
                	int start = 0;
    				if(chunkRead>0){
    					start = 2;
    				}
                    buffer = new byte[start+size];
                    // prepend the byte order mark for every chunk after the first
                    if(chunkRead > 0){
	                    buffer[0]= -1;
	                    buffer[1]= -2;
                    }
                    chunkStream.read(buffer, start, size);
                    chunkText +=  new String(buffer, "UNICODE");

                }else{
                    buffer = new byte[size];
                    chunkStream.read(buffer, 0, size);
	                for (int i = 0; i < size; i++) {
	                    if (buffer[i] > 0) {
	                        chunkText += String.valueOf((char) buffer[i]);
	                    }
	                }
                }
                // A read error is only printed. The loop still reposts, and chunkRead still
                // advances if the failing call came after this line.
                chunkRead += size;
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_TEXT));
		}
	}

	/**
	 * Called when a load finishes. It stores chunkText into the first empty text slot for this
	 * task type and re-enters the task's starter, which skips the texts it already has and loads
	 * the next file or begins the work.
	 */
	final void processLoadedText(){
		// Cleared first so that the starter's loadingChunked guard lets it through.
		loadingChunked = false;
		if(taskType == TASK_PINYIN_ANALYSER){
			if(pinyinText == null){
				pinyinText = chunkText;
			}else if(toneText == null){
				toneText = chunkText;
			}else if(danziText == null){
				danziText = chunkText;
			}
			startToneAnalysis();
		}else if(taskType == TASK_QUEUE_COMPARE){
			if(commonDanziText==null){
				commonDanziText = chunkText;
			}else if(commonCizuText==null){
				commonCizuText = chunkText;
			}
			startCompareKeyQueues();
		}else if(taskType == TASK_COMMON1000 || taskType == TASK_REMOVE_HEAD
				|| taskType == TASK_HEAD_TABLE || taskType == TASK_PINYIN_TABLE){
			if(firstText==null){
				firstText = chunkText;
			}else if(secondText==null){
				secondText = chunkText;
			}else if(thirdText==null){
				thirdText = chunkText;
			}else if(fourthText==null){
				fourthText = chunkText;
			}
			if(taskType == TASK_COMMON1000){
				loadCommon1000();
			}else if(taskType == TASK_REMOVE_HEAD){
				startRemoveHead();
			}else if(taskType == TASK_HEAD_TABLE){
				startHeadAnalysis();
			}else if(taskType == TASK_PINYIN_TABLE){
				startDigitFenyin();
			}
		}else if(taskType == TASK_EFFICIENCY){
			startFenyinLoad();
		} else if(taskType == TASK_REMOVE_DUPLICATE) {
			processDuplicateHanzi();
		} else if(taskType == TASK_FENYIN_INIT) {
			startEngineReadCheck();
		}else if ( taskType == TASK_ENGINE_TIMING ) {
			startEfficiencyLoad(null);
		}
	}

	/**
	 * Appends text to outputFileName in app-private storage, opening and closing the file on every
	 * call. Returns true only when non-empty text was written. Starters delete the old file first,
	 * because MODE_APPEND would otherwise add to the previous run.
	 */
	private boolean writeInternalFile( String text) {
        Context ctx = this.context;
        try {
            FileOutputStream outStream = ctx.openFileOutput(outputFileName,
                    Context.MODE_APPEND);
            if (outStream != null) {
            	boolean flag = false;
                if (text != null && text.length() > 0) {
                    outStream.write(text.getBytes());
                    flag = true;
                }
                outStream.close();
                return flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as writeInternalFile, but the app-private file is chosen by type. An unknown type keeps
     * resultFileName.
     */
    private boolean writeLogFile(int type, String text) {
        Context ctx = this.context;
        try {
        	String theFileName = resultFileName;
        	switch(type){
        		case LOG_RESULT:
        			theFileName = resultFileName;
        			break;
        		case LOG_LOG:
        			theFileName = logFileName;
        			break;
        		case LOG_RESULT3:
        			theFileName = thirdFileName;
        			break;
        		case LOG_RESULT4:
        			theFileName = fourthFileName;
        			break;
        	}
            FileOutputStream outStream = ctx.openFileOutput(theFileName, Context.MODE_APPEND);
            if (outStream != null) {
                boolean flag = false;
                if (text != null && text.length() > 0) {
                    outStream.write(text.getBytes());
                    flag = true;
                }
                outStream.close();
                return flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * A line ending in "open_file" opens the chosen stream, which truncates the file. A line
	 * ending in "close_file" flushes and closes it. Any other text is written as-is with the
	 * platform's default encoding, so callers add their own line breaks.
	 */
	private void writeLogLine(int type, String line){
		if(line.endsWith("open_file")){
			switch(type){
				case LOG_LOG:
					logStream = FileUtil.openOutputStream(logFileName);
					break;
				case LOG_RESULT3:
					thirdStream = FileUtil.openOutputStream(thirdFileName);
					break;
				case LOG_RESULT4:
					fourthStream = FileUtil.openOutputStream(fourthFileName);
					break;
				case LOG_RESULT:
				default:
					resultStream = FileUtil.openOutputStream(resultFileName);
					break;
			}
		} else if (line.endsWith("close_file")) {
			switch(type){
				case LOG_LOG:
					FileUtil.closeStream(logStream);
					break;
				case LOG_RESULT3:
					FileUtil.closeStream(thirdStream);
					break;
				case LOG_RESULT4:
					FileUtil.closeStream(fourthStream);
					break;
				case LOG_RESULT:
				default:
					FileUtil.closeStream(resultStream);
					break;
			}
		}else{
			switch(type){
				case LOG_LOG:
					FileUtil.writeString(logStream, line);
					break;
				case LOG_RESULT3:
					FileUtil.writeString(thirdStream, line);
					break;
				case LOG_RESULT4:
					FileUtil.writeString(fourthStream, line);
					break;
				case LOG_RESULT:
				default:
					FileUtil.writeString(resultStream, line);
					break;
			}
		}
	}

	/**
	 * Writes raw bytes to the stream that type selects. A null array is ignored.
	 */
	private void writeLogBytes(int type, byte[] bytes){
		if(bytes!=null){
			switch(type){
				case LOG_LOG:
					FileUtil.writeBytes(logStream, bytes);
					break;
				case LOG_RESULT3:
					FileUtil.writeBytes(thirdStream, bytes);
					break;
				case LOG_RESULT4:
					FileUtil.writeBytes(fourthStream, bytes);
					break;
				case LOG_RESULT:
				default:
					FileUtil.writeBytes(resultStream, bytes);
					break;
			}
		}
	}

    /**
     * Maps letters to phone-keypad digits (abc=2, def=3, ghi=4, jkl=5, mno=6, pqrs=7, tuv=8,
     * wxyz=9) after lower-casing. Any other character, including spaces and digits, is dropped.
     * For example "ni hao" gives "64426". Null or empty input returns null.
     */
    private String toDigitKey(String word) {
    	String KeyStr = null;
    	if(word!=null && word.length()>0){
        	KeyStr = "";
	        for(int i = 0; i < word.length(); i++){
	        	char c=word.toLowerCase().charAt(i);//into lower case
	        	if( c >= 'a' && c <= 'c'){
	        		KeyStr+="2";
	        	} else if( c >= 'd' && c <= 'f'){
	        		KeyStr+="3";
	        	} else if( c >= 'g' && c <= 'i'){
	        		KeyStr+="4";
	        	} else if( c >= 'j' && c <= 'l'){
	        		KeyStr+="5";
	        	} else if( c >= 'm' && c <= 'o'){
	        		KeyStr+="6";
	        	} else if( c >= 'p' && c <= 's'){
	        		KeyStr+="7";
	        	} else if( c >= 't' && c <= 'v'){
	        		KeyStr+="8";
	        	} else if( c >= 'w' && c <= 'z'){
	        		KeyStr+="9";
	        	}
			}
    	}
        return KeyStr;
    }

	/**
	 * Inserts sep before every uppercase letter after the first character, so "XiAn" with " "
	 * becomes "Xi An". text must not be empty, because its first character is read
	 * unconditionally.
	 */
	private String spellWithSeparator(String text, String sep){
		String dst = ""+text.charAt(0);
		for(int i=1; i< text.length(); i++){
			char c = text.charAt(i);
			if(c >= 'A' && c <= 'Z' ){
				dst = dst + sep + c;
			}else{
				dst = dst+ c;
			}
		}
		return dst;
	}

	/**
	 * One composing step. It builds the query from the current syllable or syllable pair, gathers
	 * every candidate page the loop condition allows, counts and logs the candidates, and inserts
	 * the count into the descending lists. It then advances the cursors and either reposts or
	 * writes the ranked summary.
	 */
	final void analysePinyinComposing(){
		handler.removeMessages(MSG_CANDIDATE_LIST);
		if(rowIndex < rowCount && colIndex < rowCount){
			String action = null;
			ArrayList<CharSequence> candidates = null;
			if(analyseAllMode){
				// All-pairs mode: row syllable, apostrophe, column syllable, as in "ba'ma".
				// Progress is the position in the rowCount×rowCount grid.
				action = pinyinSyllables[rowIndex]+"'"+pinyinSyllables[colIndex];
				showPreview("["+((rowIndex*rowCount+colIndex)*100/(rowCount*rowCount))+"%]Processing...\n"+action);
				engine.setNoSplitMode(false);
				candidates = engine.queryCandidates(null, action, 0, 0, 100);
				// Keeps loading pages only while the last candidate is null or at least two
				// characters long. Paging therefore stops once single-character candidates start,
				// which are the entries logCandidateList does not count in this mode.
				while(candidates != null && candidates.size()>0
						&& (candidates.get(candidates.size()-1)==null
								|| candidates.get(candidates.size()-1).length()>=2)
							&& engine.hasMoreResults()){
					ArrayList<CharSequence> list = engine.loadMoreCandidates();
					if(list !=null && list.size()>0){
						for(int i=0;i<list.size();i++){
							candidates.add(list.get(i));
						}
					}
				}
				// Clears the engine's composing state so that the next query starts fresh.
				engine.resetAfterCommit(-1);
				int count = logCandidateList(action, candidates, true);
				if(count >0){
					// Keeps composingTotals in descending order. A count not above the last one is
					// appended; otherwise it goes before the first smaller entry. Totals [9,5,3]
					// with count 4 become [9,5,4,3].
					if(this.composingTotals.size()==0 || count <=  this.composingTotals.get(this.composingTotals.size()-1)){
						this.pinyinComposings.add(action);
						this.composingTotals.add(count);
					}else{
						for(int i=0;i<this.pinyinComposings.size();i++){
							if(count > this.composingTotals.get(i)){
								this.composingTotals.add(i, count);
								this.pinyinComposings.add(i, action);
								break;
							}
						}
					}
				}
			}else{
				action = pinyinSyllables[colIndex];
				showPreview("["+(100*colIndex/rowCount)+"%]Processing...\n"+action);
				engine.setNoSplitMode(false);
				candidates = engine.queryCandidates(null, action, 0, 0, 100);
				while(candidates != null && candidates.size()>0
						&& engine.hasMoreResults()){
					ArrayList<CharSequence> list = engine.loadMoreCandidates();
					if(list !=null && list.size()>0){
						for(int i=0;i<list.size();i++){
							candidates.add(list.get(i));
						}
					}
				}
				engine.resetAfterCommit(-1);
				// Reset before logCandidateList so that the level counts belong to this syllable
				// only.
				level1Count = 0;
				level2Count = 0;
				gbkCount = 0;
				int count = logCandidateList(action, candidates, false);
				if(count >0){
					// Same descending insertion as above, with the three level lists moved in step
					// so that index i still describes the same syllable.
					if(this.composingTotals.size()==0 || count <=  this.composingTotals.get(this.composingTotals.size()-1)){
						this.pinyinComposings.add(action);
						this.composingTotals.add(count);
						this.composingLevel1.add(level1Count);
						this.composingLevel2.add(level2Count);
						this.composingGbk.add(gbkCount);
					}else{
						for(int i=0;i<this.pinyinComposings.size();i++){
							if(count > this.composingTotals.get(i)){
								this.composingTotals.add(i, count);
								this.pinyinComposings.add(i, action);
								this.composingLevel1.add(i, level1Count);
								this.composingLevel2.add(i, level2Count);
								this.composingGbk.add(i, gbkCount);
								break;
							}
						}
					}
				}
			}
		}
		colIndex++;
		// Single-syllable mode only walks colIndex, so it ends when colIndex reaches rowCount.
		if(!analyseAllMode && colIndex>=rowCount ){
			writeInternalFile("\n\n"
				+"====================="
			);
			writeInternalFile(
					"\n\n"
				+"[Available PINYIN composing total count: "+pinyinComposings.size()+"]\n");
			if(pinyinComposings.size()>0){
				for(int i=0;i<pinyinComposings.size();i++){
					writeInternalFile(
						pinyinComposings.get(i)+" [Total:"
						+String.valueOf(composingTotals.get(i))+", "
						+"Level1:" +String.valueOf(composingLevel1.get(i)) + ", "
						+"Level2:" +String.valueOf(composingLevel2.get(i)) + ", "
						+"GBK:" +String.valueOf(composingGbk.get(i)) + "]\n"
					);
				}
			}
			showPreview(null);
			showMessage("Finish to analyse the Pinyin composing!");
		} else if(rowIndex>=rowCount) {
			writeInternalFile("\n\n"
					+"====================="
			);
			writeInternalFile(
					"\n\n"
				+"[Available PINYIN composing total count: "+pinyinComposings.size()+"]\n");
			if(pinyinComposings.size()>0){
				for(int i=0;i<pinyinComposings.size();i++){
					writeInternalFile(
						pinyinComposings.get(i)+" ["+String.valueOf(composingTotals.get(i))
						+"]\n"
					);
				}
			}
			showPreview(null);
			showMessage("Finish to analyse the Pinyin composing!");
		}else{
			// The column wraps to 0 and the row advances, covering the grid row by row.
			if(colIndex>=rowCount){
				colIndex = 0;
				rowIndex++;
			}
			handler.sendMessage(handler.obtainMessage(MSG_CANDIDATE_LIST));
		}
	}

	/**
	 * One tone step. Starting at colIndex, it consumes every consecutive tone line whose text
	 * minus the last character matches the same syllable. It tallies each by its final tone digit
	 * and GB2312 level, writes the syllable's summary and lists, then updates the per-tone maxima
	 * and resets the counters.
	 */
	final void analyseToneCounts(){
		handler.removeMessages(MSG_ANALYSE_TONE);
		if(colIndex < toneCount){

			// The last character of a tone line is its tone digit, so "ma3" gives the key "ma".
			// toneLines must be grouped by syllable for the inner loop to collect all tones at
			// once.
			int stringLen = toneLines[colIndex].length();
			String key = toneLines[colIndex].substring(0, stringLen-1);
			showPreview("["+(100*colIndex/toneCount)+"%]Processing...\n"
					+ key
					+ " <-> "+
					toneLines[colIndex]);
			// walk all tone lines that share the same syllable
			String current = key;
			// Ends at the first line of another syllable. colIndex is then already on that line,
			// ready for the next message.
			while(current.equalsIgnoreCase(key)){
				int i = 0;
				for(i=0;i<5;i++){
					// Matches a tone digit from 1 to 5. A line with any other final character
					// advances colIndex without being counted.
					if((current+(i+1)).equalsIgnoreCase(toneLines[colIndex])){
						toneTotals[i]++;
						String hanzi = toneHanzis[colIndex];
						switch(i){
							case 0:
								tone1.add(hanzi);
								break;
							case 1:
								tone2.add(hanzi);
								break;
							case 2:
								tone3.add(hanzi);
								break;
							case 3:
								tone4.add(hanzi);
								break;
							case 4:
								tone5.add(hanzi);
								break;
						}
				        try{
				        	// GB2312 level 1 has a high byte of 0xB0 to 0xCF, level 2 has 0xD0 to
				        	// 0xF7, and both have a low byte of 0xA1 to 0xFE. Anything else,
				        	// including characters that cannot be encoded, counts as GBK here.
				        	// Encoding errors are ignored.
				        	byte[] bytes = hanzi.getBytes("GB2312");
					    	if(bytes.length>1){
					    		int b0 = bytes[0]&0xFF;
					    		int b1 = bytes[1]&0xFF;
					    		if(b0>=GB_HIGH_MIN  && b0<=GB_HIGH_MID-1 && b1>=GB_LOW_MIN && b1<=GB_LOW_END){
					    			toneLevel1[i]++;
					    		}else if(b0>=GB_HIGH_MID  && b0<=GB_HIGH_END && b1>=GB_LOW_MIN && b1<=GB_LOW_END){
					    			toneLevel2[i]++;
					    		}else{
					    			toneGbk[i]++;
					    		}
					    	}
					    }catch(Exception e){}
						break;
					}
				}
				colIndex++;
				if(colIndex < toneCount){
					stringLen = toneLines[colIndex].length();
					current = toneLines[colIndex].substring(0, stringLen-1);
				}else{
					break;
				}
			}
			// Writes one summary per syllable, for example "ma[Total:3. Tone1:1, Tone2:0, Tone3:2,
			// ...]", followed by the level totals.
			writeInternalFile("\n"
					+key
					+"[Total:"+(toneTotals[0]+toneTotals[1]+toneTotals[2]+toneTotals[3]+toneTotals[4])+". "
					+ "Tone1:" +toneTotals[0] + ", "
					+ "Tone2:" +toneTotals[1] + ", "
					+ "Tone3:" +toneTotals[2] + ", "
					+ "Tone4:" +toneTotals[3] + ", "
					+ "Tone5:" +toneTotals[4] + "]");
			writeInternalFile("----"
					+ "Total L1:" +(toneLevel1[0]+toneLevel1[1]+toneLevel1[2]+toneLevel1[3]+toneLevel1[4]) + ", "
					+ "L2:" +(toneLevel2[0]+toneLevel2[1]+toneLevel2[2]+toneLevel2[3]+toneLevel2[4]) + ", "
					+ "GBK:" +(toneGbk[0]+toneGbk[1]+toneGbk[2]+toneGbk[3]+toneGbk[4])
					+ (toneCompact ? " " : "\n")
			);
			String data;
			for(int i=0;i<5;i++){
				if(toneTotals[i]>0){
					data = "";
					switch(i){
						case 0:
							data = tone1.toString();
							tone1.clear();
							break;
						case 1:
							data = tone2.toString();
							tone2.clear();
							break;
						case 2:
							data = tone3.toString();
							tone3.clear();
							break;
						case 3:
							data = tone4.toString();
							tone4.clear();
							break;
						case 4:
							data = tone5.toString();
							tone5.clear();
							break;
					}
					if(toneCompact ==false){
						writeInternalFile(
							"Tone"+(i+1)+":[L1:"+toneLevel1[i]+", L2:"+toneLevel2[i]+", GBK:"+toneGbk[i]+"] " + data + "\n"
						);
					}
				}

				// Keeps the largest count per tone across all syllables, together with the
				// syllable that reached it.
				if(toneMaxCounts[i]<toneTotals[i]){
					toneMaxCounts[i] = toneTotals[i];
					toneMaxText[i] = key;
				}
				toneTotals[i] = 0;
				toneLevel1[i] = 0;
				toneLevel2[i] = 0;
				toneGbk[i] = 0;
			}
		}
		if(colIndex >= toneCount){
			writeInternalFile("\n\n"
			+"====================="
			+"\n\n"
			+"[Available PINYIN Tone MAX count:"+"\n"
			+"Tone1:" + toneMaxCounts[0] + "[" + toneMaxText[0] + "]\n"
			+"Tone2:" + toneMaxCounts[1] + "[" + toneMaxText[1] + "]\n"
			+"Tone3:" + toneMaxCounts[2] + "[" + toneMaxText[2] + "]\n"
			+"Tone4:" + toneMaxCounts[3] + "[" + toneMaxText[3] + "]\n"
			+"Tone5:" + toneMaxCounts[4] + "[" + toneMaxText[4] + "]"
			);
			showPreview(null);
			showMessage("Finish to analyse the Pinyin Tone!");
		}else{
			handler.sendMessage(handler.obtainMessage(MSG_ANALYSE_TONE));
		}

	}

	/**
	 * First pass of the key-queue task. It converts one pinyin per message: all danzi syllables
	 * first, then all cizu syllables. It records each key and the shortest and longest key lengths
	 * of each group, and then resets the cursors and starts comparePinyinKeys.
	 */
	final void digitizePinyinKeys(){
		handler.removeMessages(MSG_DIGITIZE_KEYS);
		if(rowIndex < rowCount){
			String pyKey = pinyinSyllables[rowIndex];
			String key = toDigitKey(pyKey);
			int len = key.length();
			// The first key sets both bounds. Any later key moves at most one of them, since a key
			// cannot be both shorter and longer than the bounds.
			if(rowIndex == 0){
				danziMinLength = len;
				danziMaxLength = len;
			}else if(len<danziMinLength){
				danziMinLength = len;
			}else if(len>danziMaxLength){
				danziMaxLength = len;
			}
			showPreview("["+(100*rowIndex/rowCount)+"%]Processing...\n"+pyKey+" -> "+key);
			writeInternalFile(pyKey + " [" + key + "]\n");
			danziKeys[rowIndex] = key;
			rowIndex++;
		}else{
			// Runs after the last cizu key has been built. It resets the cursors and match state
			// for the comparison pass.
			if (colIndex >= cizuCount) {
				rowIndex = 0;
				colIndex = 0;
				matchCount = 0;
				matchedDanzi.clear();
				writeInternalFile("\nCompared result:\n----------------\n");
				showPreview("Now comparing the key queues of Danzi and Cizu pinyin... ");
 				handler.sendMessage(handler.obtainMessage(MSG_COMPARE_KEYS));
				return;
			}
			String pyKey = cizuSyllables[colIndex];
			String key = toDigitKey(pyKey);
			int len = key.length();
			if(colIndex == 0){
				cizuMinLength = len;
				cizuMaxLength = len;
			}else if(len<cizuMinLength){
				cizuMinLength = len;
			}else if(len>cizuMaxLength){
				cizuMaxLength = len;
			}
			if(colIndex==0){
				writeInternalFile("\n----------------\n");
			}
			showPreview("      ["+(100*colIndex/cizuCount)+"%]Processing...      \n"+pyKey+" -> "+key);
			writeInternalFile(pyKey+" ["+key+"]\n");
			cizuKeys[colIndex] = key;
			colIndex++;
		}
		handler.sendMessage(handler.obtainMessage(MSG_DIGITIZE_KEYS));
	}

	/**
	 * Nested scan, one comparison per message. For the cizu key at colIndex, rowIndex walks every
	 * danzi key and records the danzi syllables whose digit key is identical. After a full scan,
	 * any matches are written and the next cizu key begins.
	 */
	final void comparePinyinKeys() {
		handler.removeMessages(MSG_COMPARE_KEYS);
		// cizu keys longer than the longest danzi key cannot match and are skipped
		if(colIndex < cizuCount && cizuKeys[colIndex].length()>danziMaxLength){
			String skipped = cizuSyllables[colIndex];
			colIndex++;
			showPreview("      ["+(100*colIndex/cizuCount)+"%]Processing... ["+matchCount+"]      \n"
					+ skipped
					+ " is skipped! "
				);
			handler.sendMessage(handler.obtainMessage(MSG_COMPARE_KEYS));
			return;
		}
		if (rowIndex < rowCount && colIndex < cizuCount) {
			// The length test is a cheap filter before the full string comparison.
			if(	danziKeys[rowIndex].length() == cizuKeys[colIndex].length() &&
				danziKeys[rowIndex].equals(cizuKeys[colIndex])){
				matchedDanzi.add(pinyinSyllables[rowIndex]);
				matchCount++;
			}
			rowIndex++;
			handler.sendMessage(handler.obtainMessage(MSG_COMPARE_KEYS));
			return;
		}else{
			// After a full danzi scan, the matches for this cizu syllable are written, and
			// rowIndex returns to 0 for the next one.
			if(colIndex < cizuCount){
				if(matchCount>0){
					writeInternalFile("\n"
						+ cizuSyllables[colIndex]
						+ " ["+cizuKeys[colIndex]+"]"
						+ ", total:" + matchCount
						+ ", " +matchedDanzi.toString()+" \n"
					);
					matchedDanzi.clear();
					matchCount = 0;
				}
				rowIndex = 0;
				colIndex++;
			}
			if (colIndex >= cizuCount) {
				showPreview(null);
				showMessage("Finish to compare the Pinyin key queues!");
			}else{
				handler.sendMessage(handler.obtainMessage(MSG_COMPARE_KEYS));
			}
			return;
		}

	}

    /**
     * Reads the space-separated syllables and starts the composing analysis at cell (0,0). The old
     * output is deleted first because writeInternalFile appends. A file over 10 KB returns null
     * here, and processLoadedText has no branch for this task type.
     */
    private void loadPinyinFile() {
    	String file_str=readInternalFile("pinyin.txt", false);
    	if(null==file_str)
    		return ;
    	String filesDir = context.getFilesDir().toString();
        File file = new File(filesDir + File.separator
                + outputFileName);
        if (file.exists()) {
            file.delete();
        }
        pinyinSyllables =  file_str.split(" ");
		rowCount = pinyinSyllables.length;
		rowIndex = 0;
		colIndex = 0;
		analysePinyinComposing();
    }

	/**
	 * Starter and re-entry point of the tone task. It loads the syllable file, the tone file and
	 * the hanzi file in that order, each only if not already cached, and returns whenever a load
	 * is pending or has failed.
	 */
	private void startToneAnalysis(){
		if(loadingChunked){
			return;
		}
		if(pinyinText==null){
			pinyinText = readInternalFile("pinyin.txt", false);
			if( pinyinText == null ){
				return;
			}
		}
		if (toneText == null) {
			// 加载拼音、拼音语调数据源
			toneText = readInternalFile("hanzi_sc_tone.txt", true);
			if(toneText==null){
				return;
			}
		}
		if(danziText == null){
			// 加载拼音对应的汉字数据源
			danziText = readInternalFile("hanzi_sc_danzi.txt", true);
			if(danziText==null){
				return;
			}
		}
	    String filesDir = context.getFilesDir().toString();
	    File file = new File(filesDir + File.separator
	            + outputFileName);
	    if (file.exists()) {
	        file.delete();
	    }
        pinyinSyllables = pinyinText.split(" ");
		rowCount = pinyinSyllables.length;
		rowIndex = 0;
		colIndex = 0;
        // toneLines and toneHanzis are parallel: the hanzi at index i has the tone line at index
        // i, so both files must split into the same number of entries.
        toneLines = toneText.split(" ");
        toneCount = toneLines.length;
        toneHanzis = danziText.split(" ");
        danziCount = toneHanzis.length;

        if(toneCount!=danziCount){
			showPreview(null);
			showMessage("hanzi_sc_tone.txt and hanzi_sc_danzi.txt are not matched!");
        }else{
	        // All per-tone counters and maxima are reset so that a second run does not carry over
	        // values.
	        for(int i=0;i<5;i++){
	        	toneTotals[i]=0;
	        	toneMaxCounts[i] = 0;
	        	toneMaxText[i] = "";
				toneLevel1[i]=0;
				toneLevel2[i]=0;
				toneGbk[i]=0;
	        }
	        writeInternalFile("Total pinyin tone count:"+toneCount+"\n");
			analyseToneCounts();
		}
	}

	/**
	 * Starter and re-entry point of the key-queue comparison. It loads the common danzi and cizu
	 * pinyin files, splits them on spaces, sizes the key arrays, and starts digitizePinyinKeys.
	 */
	private void startCompareKeyQueues(){
		if(loadingChunked){
			return;
		}
		if(commonDanziText == null){
			commonDanziText = readInternalFile("common_danzi_pinyin.txt", true);
			if(commonDanziText==null){
				return;
			}
		}
		if(commonCizuText == null){
			commonCizuText = readInternalFile("common_cizu_pinyin.txt", true);
			if(commonCizuText==null){
				return;
			}
		}
	    String filesDir = context.getFilesDir().toString();
	    File file = new File(filesDir + File.separator
	    		+ outputFileName);
	    if (file.exists()) {
	    	file.delete();
	    }
	    showPreview("Load the file content to array...");
		pinyinSyllables = commonDanziText.split(" ");
		rowCount = pinyinSyllables.length;
		cizuSyllables = commonCizuText.split(" ");
		cizuCount = cizuSyllables.length;
		rowIndex = 0;
		colIndex = 0;
        matchCount = 0;
		// Placeholder bounds only. digitizePinyinKeys overwrites both with the first key's length.
		cizuMinLength = 255;
		cizuMaxLength = 0;
		danziMinLength = 255;
		danziMaxLength = 0;
		if (rowCount == 0 || cizuCount == 0) {
            showPreview(null);
            showMessage("The input files is not all valid!");
		}else{
			danziKeys = new String[rowCount];
			cizuKeys = new String[cizuCount];
			writeInternalFile("Total Danzi pinyin count:" + rowCount + "\n"
						+"Total Cizu pinyin count:" + cizuCount + "\n\n"
					);
			digitizePinyinKeys();
		}
	}

	/**
	 * Counts and logs the leading run of usable candidates and returns that count. With
	 * writeLogFlag it stops at the first null or single-character entry. Without it, it stops only
	 * at null and sorts each candidate into the GB2312 level lists that make up the detailed log.
	 */
	private int logCandidateList(String action, ArrayList<CharSequence> candidates, boolean writeLogFlag){
		int count = 0;
		String strLvl1 = "[Level1:";
		String strLvl2 = "[Level2:";
		String strGBK = "[GBK:";
		if(candidates!=null && candidates.size()>0){
			for(int i=0;i<candidates.size();i++){
				CharSequence cs = candidates.get(i);
				if(cs==null || (cs.length()<2 && writeLogFlag==true)){
					break;
				}else{
					count++;
					if(writeLogFlag == false){
						try{
							// Uses the same level ranges as analyseToneCounts, applied to the
							// first character's two GB2312 bytes.
							byte[] bytes = cs.toString().getBytes("GB2312");
							if(bytes.length>1){
								int b0 = bytes[0]&0xFF;
								int b1 = bytes[1]&0xFF;
								if(b0>=GB_HIGH_MIN  && b0<=GB_HIGH_MID-1 && b1>=GB_LOW_MIN && b1<=GB_LOW_END){
									strLvl1 += cs.toString()+",";
									level1Count++;
								}else if(b0>=GB_HIGH_MID  && b0<=GB_HIGH_END && b1>=GB_LOW_MIN && b1<=GB_LOW_END){
									strLvl2 += cs.toString()+",";
									level2Count++;
								}else{
									strGBK += cs.toString()+",";
									gbkCount++;
								}
							}
						}catch(Exception e){}
					}
				}
			}
		}
		if(count>0){
			if(writeLogFlag){
				writeInternalFile(action +" [Count:" + count +"]\n");
			}else{
				writeInternalFile(
					action +" [Total:" + count +", "
					+ "Level1:" +level1Count + ", "
					+ "Level2:" +level2Count + ", "
					+ "GBK:" +gbkCount + "]\n");
				if(level1Count>0){
					writeInternalFile( strLvl1 + "]\n");
				}
				if(level2Count>0){
					writeInternalFile( strLvl2 + "]\n");
				}
				if(gbkCount>0){
					writeInternalFile( strGBK + "]\n");
				}
			}
			// Only the counted prefix is written, so the entries after the stopping point are left
			// out.
			writeInternalFile(candidates.subList(0, count).toString() + "\n\n");
		}
		return count;
	}

	/**
	 * 把常用1000字中首字母不在频率排序汉字表里出现的字挑出来
	 */
	void processCommon1000Step(){
		// Checks one pair per message: the current word against one entry of firstLetters. A match
		// jumps letterIndex to the end of the scan. A word whose whole scan finds no match is
		// added to removedHanzis. The task therefore takes about sourceCount×sourceCount messages
		// before saving starts.
		if(sourceIndex < sourceCount){
			showPreview("["+(100*sourceIndex/sourceCount)+"%]Processing...\n"+sourceWords[sourceIndex]+"-->"+firstLetters[letterIndex]);
			if(sourceWords[sourceIndex].charAt(0)==firstLetters[letterIndex]){
				letterMatched = true;
				// Set to sourceCount so that the increment below ends the scan for this word at
				// once.
				letterIndex = sourceCount;
			}
			letterIndex++;
			if(letterIndex>=sourceCount){
				if(letterMatched == false)
					removedHanzis.add(sourceWords[sourceIndex]);
				letterIndex = 0;
				letterMatched = false;
				sourceIndex++;
			}
			handler.sendMessage(handler.obtainMessage(MSG_COMMON1000));
		}else{
			targetIndex = 0;
			handler.sendMessage(handler.obtainMessage(MSG_COMMON1000_SAVE));
		}
	}

	/**
	 * Writes one target line per message. A line whose first character equals the first character
	 * of any removed word goes to the result file; every other line goes to the log file.
	 */
	void saveCommon1000Step(){
		boolean saveToResult = false;
		if(targetIndex < targetCount){
			if( targetLines[targetIndex] != null && targetLines[targetIndex].length()>0 ){
				showPreview("["+(100*targetIndex/targetCount)+"%]Saving...\n"+targetLines[targetIndex].substring(0,1));
				for(int i=0;i<removedHanzis.size();i++){
					char hanzi = targetLines[targetIndex].charAt(0);
					if(removedHanzis.get(i).charAt(0)==hanzi){
						writeLogFile(LOG_RESULT, targetLines[targetIndex]);
						saveToResult = true;
						break;
					}
				}
				if(saveToResult == false){
					writeLogFile(LOG_LOG, targetLines[targetIndex]);
				}
			}
			targetIndex++;
			handler.sendMessage(handler.obtainMessage(MSG_COMMON1000_SAVE));
		}else{
			showPreview(null);
			showMessage("Finish to Pickout Hanzi Common1000!");
		}
	}

	/**
	 * Starter and re-entry point of the Common1000 task. It loads the common list and both
	 * frequency files, deletes the old outputs, and fills firstLetters before starting
	 * processCommon1000Step.
	 */
	void loadCommon1000(){
		if(loadingChunked){
			return;
		}
		if(firstText == null){
			firstText = readInternalFile("usual_hanzi_1000_space_uni.txt", true);
			if(firstText==null){
				return;
			}
		}
		if(secondText == null){
			secondText = readInternalFile("HZout_NoTone_freq_sort_uni.txt", true);
			if(secondText==null){
				return;
			}
		}
		if(thirdText == null){
			thirdText = readInternalFile("HZout_NoTone_uni.txt", true);
			if(thirdText==null){
				return;
			}
		}
    	String filesDir = context.getFilesDir().toString();
        File file = new File(filesDir + File.separator
                + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + logFileName);
        if (file.exists()) {
            file.delete();
        }
	    showPreview("Load the file content to array...");
		sourceWords = firstText.split(" ");
		sourceCount = sourceWords.length;
		sourceMeanings = secondText.split("\n");
		meaningCount = sourceMeanings.length;
		targetLines = thirdText.split("\n");
		targetCount = targetLines.length;
		if (sourceCount == 0 || meaningCount == 0 || targetCount == 0) {
			showPreview(null);
			showMessage("The input files is not all valid!");
		}else{
			sourceIndex = 0;
			digitHeaderCount = 0;
			targetIndex = 0;
			letterIndex = 0;
			lastLetter = 0;
			letterMatched = false;
			firstLetters = new char[sourceCount];
			// Collects first characters that differ from the previous line's, so lines sorted by
			// first letter give each letter once: lines "a1","a2","b1" give ['a','b']. At most
			// sourceCount letters are stored, and unused slots stay zero.
			for(int i=0;i<meaningCount;i++){
				if(letterIndex>=sourceCount) break;
				char c=sourceMeanings[i].charAt(0);
				if(lastLetter != c){
					lastLetter = c;
					firstLetters[letterIndex] = c;
					letterIndex++;
				}
			}
			lastLetter = 0;
			letterIndex = 0;
			processCommon1000Step();
		}
	}

	/**
	 * 生成拼音语调表及其汉字表，可先去除头部汉字
	 */
	private void startRemoveHead(){
		// The head list is loaded only when hanzi are to be removed; removeCount 0 builds the full
		// table.
		if(loadingChunked){
			return;
		}
		if(firstText == null){
			firstText = readInternalFile("gbk_hanzi_return_uni.txt", true);
			if(firstText==null){
				return;
			}
		}
		if(secondText == null){
			secondText = readInternalFile("gbk_pinyin_tone_return_uni.txt", true);
			if(secondText==null){
				return;
			}
		}
		if(removeCount > 0 && thirdText == null){
			thirdText = readInternalFile("HZout_NoTone_head4000_hanzi_list_uni.txt", true);
			if(thirdText==null){
				return;
			}
		}
    	String filesDir = context.getFilesDir().toString();
        File file = new File(filesDir + File.separator
                + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + logFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + thirdFileName);
        if (file.exists()) {
            file.delete();
        }
		// The first two files are parallel CRLF-separated lists: a hanzi per line and its pinyin
		// with a tone digit per line. Their line counts must be equal.
		sourceWords = firstText.split("\r\n");
		sourceCount = sourceWords.length;
		sourceMeanings = secondText.split("\r\n");
		meaningCount = sourceMeanings.length;
		if(removeCount > 0){
			targetLines = thirdText.split("\r\n");
			targetCount = targetLines.length;
		}
		if (sourceCount == 0 || meaningCount == 0 || sourceCount != meaningCount) {
			showPreview(null);
			showMessage("The input files is not all valid!");
		}else{
			sourceIndex = 0;
			digitHeaderCount = 0;
			targetIndex = 0;
			pinyinToneEntryHashTable = new HashMap<String, PinyinToneEntry>();
			removeHeadHash = new HashMap<String, String>();
			pinyins = new ArrayList<String>();
			sortedPinyins = new ArrayList<String>();
			maxToneLength = 0;
			maxToneText = "";
			invalidToneCount = 0;
			invalidToneText = "";
			outputOffset = 0;
			processHeadHanzi2();
		}
	}

	/**
	 * Reads one hanzi and pinyin-tone pair per message. It splits off the final tone digit and
	 * appends the hanzi to that tone's string in the entry for the bare pinyin, creating the entry
	 * and recording the pinyin's first appearance as needed. Once all pairs are read,
	 * generateToneHanziTable starts, unless some line was invalid.
	 */
	final void processHeadHanzi2(){
    	if(	sourceIndex < sourceCount ){
			showPreview("["+(100*sourceIndex/sourceCount)+"%]Processing...\n"+sourceWords[sourceIndex]+"-->"+sourceMeanings[sourceIndex]);
			String hanzi = sourceWords[sourceIndex];
    		String meanings = sourceMeanings[sourceIndex];
    		char tone = meanings.charAt( meanings.length()-1);
    		String Pinyin = meanings.substring(0, meanings.length()-1);
    		if( Pinyin != null && Pinyin.length() > 0 && tone >= '1' && tone <= '5' ){
	        	PinyinToneEntry pinyinToneEntry = pinyinToneEntryHashTable.get(Pinyin);
	        	if(pinyinToneEntry == null) {
	        		pinyinToneEntry = new PinyinToneEntry();
	        		pinyinToneEntry.key = Pinyin;
	        		pinyinToneEntry.tones = new String[5];
	        		for (int i=0; i<pinyinToneEntry.tones.length; i++){
	        			pinyinToneEntry.tones[i] = "";
	        		}
	        		pinyinToneEntryHashTable.put( Pinyin,  pinyinToneEntry);
	        		pinyins.add(Pinyin);
	        	}
	        	// Converts the tone digit to an index: '3' minus '1' is 2, so "ma3" adds the hanzi
	        	// to tones[2].
	        	pinyinToneEntry.tones[tone-'1'] += hanzi;
    		}else{
    			invalidToneCount++;
    			invalidToneText += hanzi+" " + sourceMeanings[sourceIndex]+"; ";
    		}
    		sourceIndex++;
			handler.sendMessage(handler.obtainMessage(MSG_PINYIN_TONE));
    	}else{
    		// Any invalid line stops the task after the scan. The dialog lists every invalid pair,
    		// so the input can be corrected before a table is generated.
    		if(invalidToneCount > 0){
    			showPreview(null);
    			showMessage("Have some invalid pinyin tones: "+ invalidToneText);
    		}else{
    			digitHeaderCount = 0;
    			showPreview("Sort the pinyin...");
    			handler.sendMessage(handler.obtainMessage(MSG_PINYINTABLE));
    		}
    	}
	}

	/**
	 * Returns cise without any character that occurs in removeBase, keeping order and duplicates:
	 * "abcd" with "bd" gives "ac".
	 */
	private String removeChars(String cise, String removeBase) {
		int len = cise.length();
		String ret = "";
		for(int i=0;i<len;i++){
			String c = cise.subSequence(i, i+1).toString();
			if(removeBase.contains(c)==false){
				ret += c;
			}
		}
		return ret;
	}

	/**
	 * 按编码排序，GB2312汉字在前，其他字符在后
	 */
	private String sortByGb(String chars) {
		// Insertion-sorts the characters of chars into ascending order in two groups: GB2312 hanzi
		// (high byte 0xB0 to 0xF7, low byte 0xA1 to 0xFE) first, everything else after. It records
		// the group sizes in hanziBlockSize and pinyinBlockSize. "cab" gives "abc" with sizes 0
		// and 3.
		ArrayList<String> hanzis = new ArrayList<String> ();
		ArrayList<String> Pinyins = new ArrayList<String> ();
		hanziBlockSize = 0;
		pinyinBlockSize = 0;
		char hanziFirst = 0 ;
		char hanziLast = 0 ;
		char pinyinFirst = 0 ;
		char pinyinLast = 0 ;
		for(int i=0;i<chars.length();i++){
			char c = chars.charAt(i);
			String c2 = chars.substring(i, i+1);
			boolean isAHanzi = false;
	        try{
	        	byte[] bytes = c2.getBytes("GB2312");
		    	if(bytes.length>1){
		    		int b0 = bytes[0]&0xFF;
		    		int b1 = bytes[1]&0xFF;
		    		if(b0>=GB_HIGH_MIN  && b0<=GB_HIGH_END && b1>=GB_LOW_MIN && b1<=GB_LOW_END){
		    			isAHanzi = true;
		    		}
		    	}
		    }catch(Exception e){}
			ArrayList<String> list = isAHanzi ? hanzis : Pinyins;
			// The first and last characters of each group are kept so that a new largest or
			// smallest character is appended or prepended without a scan.
			if(isAHanzi && hanziFirst==0){
				list.add(c2);
				hanziFirst = c;
				hanziLast = c;
			}else if( isAHanzi==false && pinyinFirst == 0 ){
				list.add(c2);
				pinyinFirst = c;
				pinyinLast = c;
			}else if( c>(isAHanzi ? hanziLast : pinyinLast) ){
				list.add(c2);
				if(isAHanzi){
					hanziLast = c;
				}else{
					pinyinLast = c;
				}
			}else if( c<(isAHanzi ? hanziFirst : pinyinFirst) ){
				list.add(0, c2);
				if(isAHanzi){
					hanziFirst = c;
				}else{
					pinyinFirst = c;
				}
			}else{
				// Scans from index 1 for the first character not smaller than c, which inserts c
				// before it. In "cab", 'b' lands between 'a' and 'c'.
				int j = 1;
				while(c > list.get(j).charAt(0)){
					j++;
				}
				list.add(j, c2);
			}
		}
		hanziBlockSize = hanzis.size();
		pinyinBlockSize = Pinyins.size();
		String ret ="";
		for(int i=0; i< hanziBlockSize;i++){
			ret += hanzis.get(i);
		}
		for(int i=0; i<pinyinBlockSize; i++){
			ret += Pinyins.get(i);
		}
		return ret;
	}

    /**
     * Builds the tone tables, one handler message per call. The first call sorts the pinyin,
     * writes the pinyin array, maps each sorted pinyin to its head line and opens both table
     * headers. Each later call emits one pinyin's five offset entries and its hanzi codes. The
     * call after the last pinyin closes the tables and reports the longest tone string.
     */
    void generateToneHanziTable(){
    	if(sortedPinyins.size() == 0){
    		String pinyin = pinyins.get(0);
    		sortedPinyins.add(pinyin);
			firstSorted = pinyin;
			lastSorted = pinyin;
			if(removeCount > 0){
				// The head file must hold exactly one line per pinyin, since line i is paired with
				// sorted pinyin i.
				if(targetCount != pinyins.size()){
					showPreview(null);
					showMessage("The removed count is invalid: "+targetCount+", the valid pinyin count is: "+pinyins.size());
					return;
				}
			}
			for(int i=1;i<pinyins.size();i++){
				String py = pinyins.get(i);
				// firstSorted tracks the largest pinyin so far and lastSorted the smallest. New
				// extremes are appended or prepended, and anything else is inserted by a scan from
				// index 1.
				int len = py.compareTo(firstSorted);
				if(len > 0){
					sortedPinyins.add(py);
					firstSorted = py;
    			}else if( py.compareTo(lastSorted) < 0 ){
    				sortedPinyins.add(0,py );
    				lastSorted = py;
    			}else{
    				int j = 1;
    				while( py.compareTo(sortedPinyins.get(j)) > 0){
    					j++;
    				}
    				sortedPinyins.add(j,py );
    			}
    		}
    		this.writeLogFile(LOG_RESULT, "private String[] pinyin_table = {\r\n");
    		String py = sortedPinyins.get(0);
    		this.writeLogFile(LOG_RESULT, "\""+py+"\"");
    		if(removeCount > 0){
    			// Pairs sorted pinyin i with head line i, so the head file must follow the same
    			// ascending order.
    			removeHeadHash.put(py, targetLines[0]);
    		}
    		for(int i=1;i<sortedPinyins.size();i++){
    			py = sortedPinyins.get(i);
    			this.writeLogFile(LOG_RESULT, ",\r\n\""+py+"\"");
    			if(removeCount > 0){
    				removeHeadHash.put(py, targetLines[i]);
    			}
    		}
    		this.writeLogFile(LOG_RESULT, "\r\n};\r\n\r\n\r\n");
    		this.writeLogFile(LOG_RESULT, "private int[][][] pinyin_tone_offset_table = {");
    		this.writeLogFile(LOG_LOG, "/* Unicode encoding */ \r\n" +
    				"private char[] pinyin_tone_hanzi_table = {\r\n");
    	}else if( digitHeaderCount >= sortedPinyins.size() ){

    		this.writeLogFile(LOG_RESULT, "\r\n}" + ";");
    		this.writeLogFile(LOG_RESULT, "\r\n\r\n\r\n" +"Tone Number Max is "+maxToneLength+" : "+maxToneText);
    		this.writeLogFile(LOG_LOG, "\r\n}" + ";");
			showPreview(null);
			showMessage("Finish to generate the pinyin tone data!");
			return;
    	}else{
    		String py = sortedPinyins.get(digitHeaderCount++);
			showPreview("["+(100*digitHeaderCount/sortedPinyins.size())+"%]Generating...\n"+py);
			PinyinToneEntry pinyinToneEntry = pinyinToneEntryHashTable.get(py);
			if(pinyinToneEntry != null){
				for(int i=0;i<5;i++){
					if(removeCount > 0){
						// Strips the head hanzi for this pinyin before sorting, so the removed
						// characters appear in none of its tone strings.
						String removeBase = removeHeadHash.get(py);
						pinyinToneEntry.tones[i] = removeChars(pinyinToneEntry.tones[i], removeBase);
					}
					int len = pinyinToneEntry.tones[i].length();
					if (len > 0) {
						pinyinToneEntry.tones[i] = sortByGb(pinyinToneEntry.tones[i]);
						if(i==0){
							// One entry per tone: start offset in the hanzi array, length, GB2312
							// hanzi count, and other-character count. A tone with 3 characters at
							// offset 0 writes "{{0,3,h,p}" and moves outputOffset to 3.
							this.writeLogFile(LOG_RESULT, "\r\n{{" + outputOffset + "," + len + "," + hanziBlockSize + "," + pinyinBlockSize + "}");
						}else{
							this.writeLogFile(LOG_RESULT, ", {" + outputOffset + "," + len + "," + hanziBlockSize + "," + pinyinBlockSize + "}");
						}
						for(int j=0;j<len;j++){
							String hexText = Integer.toHexString(pinyinToneEntry.tones[i].charAt(j));
							String sepStr = ", 0x";
							// Eight hex codes per output line: the first code has no comma, and
							// every eighth offset starts a new line.
							if(outputOffset == 0){
								sepStr = "0x";
							}else if(outputOffset%8==0){
								sepStr = ",\r\n0x";
							}
							outputOffset++;
							this.writeLogFile(LOG_LOG, sepStr+hexText);
						}
						String logText = py+(i+1)+"," + len + "," + hanziBlockSize + "," + pinyinBlockSize+","
								+ pinyinToneEntry.tones[i] + "\r\n";
						this.writeLogFile(LOG_RESULT3, logText);
						if(len > maxToneLength){
							maxToneLength = len;
							maxToneText = py + " " +"Tone"+(i+1)+" : " +pinyinToneEntry.tones[i];
						}
					} else{
						// An empty tone still writes a zero entry, so every pinyin has exactly
						// five entries.
						if( i==0 ){
							this.writeLogFile(LOG_RESULT, "\r\n{{0,0,0,0}");
						}else{
							this.writeLogFile(LOG_RESULT, ", {0,0,0,0}");
						}
					}
				}
				// The comma is left off after the last pinyin so the generated array literal
				// closes cleanly.
				if(digitHeaderCount<sortedPinyins.size()){
					this.writeLogFile(LOG_RESULT, "}, ");
				}else{
					this.writeLogFile(LOG_RESULT, "}");
				}
			}
    	}
		handler.sendMessage(handler.obtainMessage(MSG_PINYINTABLE));
    }

	/**
	 * Starter and re-entry point of the head-table task. It loads the frequency-sorted hanzi and
	 * pinyin lists, which must be parallel, plus the valid pinyin table that fixes the output
	 * order. It then deletes all four outputs and starts processHeadHanzi.
	 */
	private void startHeadAnalysis(){
		if(loadingChunked){
			return;
		}
		if(firstText == null){
			firstText = readInternalFile("HZout_NoTone_SortByFreq_Hanzi_List_uni.txt", true);
			if(firstText==null){
				return;
			}
		}
		if(secondText == null){
			secondText = readInternalFile("HZout_NoTone_SortByFreq_Pinyin_List_uni.txt", true);
			if(secondText==null){
				return;
			}
		}
		if(thirdText == null){
			thirdText = readInternalFile("valid_pinyin_table_uni.txt", true);
			if(thirdText==null){
				return;
			}
		}
    	String filesDir = context.getFilesDir().toString();
        File file = new File(filesDir + File.separator
                + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + logFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + thirdFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + fourthFileName);
        if (file.exists()) {
            file.delete();
        }
		sourceWords = firstText.split("\r\n");
		sourceCount = sourceWords.length;
		sourceMeanings = secondText.split("\r\n");
		meaningCount = sourceMeanings.length;
		targetLines = thirdText.split("\r\n");
		targetCount = targetLines.length;
		if (sourceCount == 0 || meaningCount == 0 || targetCount == 0 || sourceCount != meaningCount ) {
			showPreview(null);
			showMessage("The input files is not all valid!");
		}else{
			sourceIndex = 0;
			headHanziCounter = 0;
			headHanzis  = new HashMap<String, String>( );
			headHanziTails  = new HashMap<String, String>( );
			processHeadHanzi();
		}
	}

	/**
	 * Reads one hanzi and pinyin pair per message and appends the hanzi to that pinyin's head or
	 * tail string. Lines go to the head until headLetter distinct hanzi have been seen. After the
	 * last pair, writeHeadTable writes the tables.
	 */
	final void processHeadHanzi(){
    	if(	sourceIndex < sourceCount ){
			showPreview("["+(100*sourceIndex/sourceCount)+"%]Processing...\n"+sourceWords[sourceIndex]+" - "+sourceMeanings[sourceIndex]);
			String hanzi = sourceWords[sourceIndex];
    		String pinyin = sourceMeanings[sourceIndex];
    		sourceIndex++;
			// Once headLetter distinct hanzi have been counted, every later line goes to the tail,
			// even a further reading of a hanzi already in the head.
			if( headHanziCounter >= headLetter ){
				String str = headHanziTails.get(pinyin);
				if( str != null ){
					str += hanzi;
					headHanziTails.put( pinyin, str );
				}else{
					headHanziTails.put(pinyin,hanzi);
				}
    		}else {
				String str = headHanzis.get(pinyin);
				if( str != null ){
					str += hanzi;
					headHanzis.put( pinyin, str );
				}else{
					headHanzis.put(pinyin,hanzi);
				}
	        	// Ends as the number of input lines that went into the head.
	        	digitHeaderCount = sourceIndex;

	        	// Counts a hanzi only when it differs from the previous head line, so consecutive
	        	// readings of one hanzi count once. With headLetter 2 and lines A(x), A(y), B(z),
	        	// C(w), the first three go to the head and C goes to the tail.
	        	if( hanzi.charAt(0) != separator.charAt(0) ){
	        		separator = hanzi;
	        		headHanziCounter++;
	        	}
    		}
    		if(sourceIndex == sourceCount){
    			showPreview("Save the result...");
    		}
			handler.sendMessage(handler.obtainMessage(MSG_HEAD_HANZI));
    	}else{
    		writeHeadTable();
    	}
	}

	/**
	 * Walks the valid pinyin table in order. For each pinyin it writes {start, head length,
	 * head+tail length} to the offset table and appends the head and then the tail hanzi as hex
	 * codes to the list table, so a pinyin's tail starts at start+head length. It also writes a
	 * readable line and the head hanzi to the other two files and logs the pinyin with the largest
	 * head.
	 */
	private void writeHeadTable(){
		this.writeLogFile(LOG_RESULT, "private int[][] pinyin_head"+headLetter+"_hanzi_offset_table = {\r\n");
    	this.writeLogFile(LOG_RESULT3, "private char[] pinyin_head"+headLetter+"_hanzi_list_table = {\r\n");
		int count = 0;
		int len;
		int len2;
		String py;
		String str;
		String str2;
		String str3;
		String strAll = "";
		int offset = 0;
		for(int i=0; i<targetCount; i++){
			py = targetLines[i];
			str = headHanzis.get(py);
			str2 = headHanziTails.get(py);
			len = 0; len2 = 0;
			// A pinyin with no hanzi gets length 0, and the word "null" appears in the readable
			// logs.
			if( str != null ){
				len = str.length();
			}else{
				str = "null";
			}
			if( str2 != null ){
				len2 = str2.length();
			}else{
				str2 = "null";
			}
			if( len > count ) {
				count = len;
				strAll = py;
			}
			// Start offset 0 is written for an empty head. Eight offset entries go on each output
			// line.
			this.writeLogFile(LOG_RESULT, "{"+(len>0 ? offset : 0)+","+len+","+(len+len2) +"},");
			if((i+1)%8==0){
				this.writeLogFile(LOG_RESULT, "\r\n");
			}
			for(int j=0;j<len;j++){
				String hexText = Integer.toHexString( str.charAt(j));
				String sepStr = ", 0x";

				if(offset == 0){
					sepStr = "0x";
				}else if(offset%8==0){
					sepStr = ",\r\n0x";
				}
				offset ++;
				this.writeLogFile(LOG_RESULT3, sepStr+hexText);
			}

			for(int j=0;j<len2;j++){
				String hexText = Integer.toHexString( str2.charAt(j));
				String sepStr = ", 0x";

				if(offset == 0){
					sepStr = "0x";
				}else if(offset%8==0){
					sepStr = ",\r\n0x";
				}
				offset ++;
				this.writeLogFile(LOG_RESULT3, sepStr+hexText);

			}
			str3 = py+","+len +","+(len+len2)+","+ str+","+str2+"\r\n";
			this.writeLogFile(LOG_LOG, str3);
			this.writeLogFile(LOG_RESULT4, str+"\r\n");
		}
		this.writeLogFile(LOG_RESULT, "\r\n};");
		this.writeLogFile(LOG_RESULT3, "\r\n};");
		this.writeLogFile(LOG_LOG, "\r\n\r\n"+"Max: "+strAll+","+count+","+headHanzis.get(strAll)
				+"\r\n"+"ValidateCount: "+offset+"; The header count: "+digitHeaderCount);
		showPreview(null);
		showMessage("Finish to anslyse the header Hanzi with Pinyin!");
	}

    /**
     * Shows text in a popup near the bottom of the anchor view and creates the popup on first use.
     * Null hides the text view but leaves the popup window in place. The popup sits centred
     * horizontally less 100 dp and 100 dp above the anchor's bottom: an anchor 1080 px wide, text
     * 400 px wide and 100 dp of 300 px give x = 340 - 300 = 40.
     */
    void showPreview(CharSequence text) {
    	Context ctx = context;
        if (previewPopup == null) {
        	LayoutInflater inf = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            previewPopup = new PopupWindow(ctx);
            previewView = new TextView(ctx);
            previewView.setTextSize(16);
            previewView.setTextColor(Color.BLACK);
            previewView.setBackgroundColor(0xFF808080);
            // The inflated layout replaces the TextView created above, so the view shown is the
            // inflated one.
            previewView = (TextView) inf.inflate(com.brinotro.octopusime.R.layout.candidate_preview, null);
            previewPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            previewPopup.setContentView(previewView);
            previewPopup.setBackgroundDrawable(null);
        }
        if (text != null) {

            previewView.setText(text);
            previewView.measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));

            int len = (int) previewView.getPaint().measureText(text, 0,
                    text.length());
            int textWidth = previewView.getMeasuredWidth();
            int textHeight = previewView.getMeasuredHeight();
            // Uses the view's last laid-out bottom when it is taller than the fresh measurement.
            if (textHeight < previewView.getBottom()) {
                textHeight = previewView.getBottom();
            }
            int gap = 100;
            int px = (this.anchorWidth - textWidth) / 2 - UiUtils.dpToPixels(gap);
            int py = this.anchorHeight - textHeight - UiUtils.dpToPixels(gap);
            // An open popup is moved and resized in place; otherwise it is sized and shown at the
            // computed position.
            if(previewPopup.isShowing()) {
                previewPopup.update(px, py,
                		textWidth, textHeight);
            } else {
                previewPopup.setWidth(textWidth);
                previewPopup.setHeight(textHeight);
                previewPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, px, py);
            }
            previewView.setVisibility(View.VISIBLE);
        } else {
            previewView.setVisibility(View.GONE);
        }
    }

    public void showMessage(String msg){
    	showDialog(msg, false);
    }

    /**
     * Opens a dialog attached to the anchor view's window. The OK listener is always added, and
     * cmd adds a Cancel button with a second listener. The window token and attached-dialog type
     * let it show over the window that owns anchorView.
     */
    public void showDialog(String msg, boolean cmd) {
        dialog = new CustomDialog(context);
        dialog.setMessage("Message");
        dialog.showMessage(msg);
        dialog.setPositiveButton(com.brinotro.octopusime.R.string.ok,
        		new ResetFlagsClickListener(this));
        if (cmd){
	        dialog.setNegativeButton(android.R.string.cancel,
	        		new SettingsDialogClickListener(this));
        }

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		IBinder token = anchorView.getWindowToken();
    	lp.token = token;
    	lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM flips the dialog's focusable setting with respect to the input
        // method, so it interacts with the input method the other way round from its default.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

	/**
	 * Returns true when a task is already running, after a toast, and the caller must return.
	 * Otherwise it sets running, clears any stale chunked-load state and returns false.
	 */
	final boolean tryBeginTask(){
		if ( running ) {
    		UiUtils.showToastBottom(context, "The analysing program is already running!  :(", Toast.LENGTH_SHORT);
		} else {
			running = true;
			loadingChunked = false;
			return false;
		}
		return true;
	}

    public boolean isRunning() { return running || loadingChunked; }

    /**
     * Ranks every syllable pair by how many multi-character candidates the engine gives.
     */
    public void startAnalyseComposing(){
    	if(tryBeginTask()) return;
    	taskType = TASK_PINYIN_COMPOSING;
    	analyseAllMode = true;
        outputFileName = "pinyinResult.txt";
        loadPinyinFile();
    }

    /**
     * Ranks single syllables by candidate count, split into GB2312 levels.
     */
    public void startAnalyseDanzi(){
    	if(tryBeginTask()) return;
    	taskType = TASK_PINYIN_COMPOSING;
    	analyseAllMode = false;
        outputFileName = "pinyinDanziResult.txt";
        loadPinyinFile();
    }

    /**
     * Clears the cached texts so that every input is read again for this run.
     */
    public void startToneWithFlag(boolean compactFlag){
    	if(tryBeginTask()) return;
    	taskType = TASK_PINYIN_ANALYSER;
    	toneCompact = compactFlag;
        outputFileName = "pinyinToneResult.txt";
        pinyinText = null;
        toneText = null;
        danziText = null;
        startToneAnalysis();
    }

    public void startCompareQueues(){
    	if(tryBeginTask()) return;
    	taskType = TASK_QUEUE_COMPARE;
        outputFileName = "PinyinDanziAndCizuCompareKeyQueues.txt";
        commonDanziText = null;
        commonCizuText = null;
        startCompareKeyQueues();
    }

    public void startCommon1000(){
    	if(tryBeginTask()) return;
    	taskType = TASK_COMMON1000;
        resultFileName = "Result_HZout_common1000_diff.txt";
        logFileName = "Result_HZout_NoTone_remove_diff.txt";
        firstText = null;
        secondText = null;
        thirdText = null;
        loadCommon1000();
    }

    public void startRemoveHeadDefault(){
    	startRemoveHeadCount(0);
    }

    /**
     * A count above 0 removes head hanzi using the head list and names the outputs with the count.
     * 0 builds full tables.
     */
    public void startRemoveHeadCount(int count){
    	if(tryBeginTask()) return;
    	taskType = TASK_REMOVE_HEAD;
		removeCount = count;
		if(removeCount > 0){
        	resultFileName = "Result_remove_head"+count+"_pinyin_tone_table.txt";
        	logFileName = "Result_remove_head"+count+"_hanzi_table.txt";
        	thirdFileName = "Result_remove_head"+count+"_hanzi_pinyin_tone_list.txt";
		}else{
			resultFileName = "Result_all_pinyin_tone_table.txt";
			logFileName = "Result_all_hanzi_table.txt";
			thirdFileName = "Result_all_hanzi_pinyin_tone_list.txt";
		}
		firstText = null;
		secondText = null;
		thirdText = null;
		startRemoveHead();
    }

    /**
     * letter is how many distinct top-frequency hanzi form the head part of the table.
     */
    public void startHeadLetter( int letter ){
    	if(tryBeginTask()) return;
    	taskType = TASK_HEAD_TABLE;
    	resultFileName = "Result_head"+letter+"_pinyin_hanzi_offset_table.txt";
		logFileName = "Result_head"+letter+"_pinyin_hanzi_number.txt";
		thirdFileName = "Result_head" + letter + "_pinyin_hanzi_list_table.txt";
		fourthFileName = "Result_head" + letter + "_pinyin_pure_hanzi_list.txt";
		firstText = null;
		secondText = null;
		thirdText = null;
		headLetter = letter;
		startHeadAnalysis();
    }

    public void startDigitKeyQueue(){
    	if(tryBeginTask()) return;
    	taskType = TASK_PINYIN_TABLE;
        resultFileName = "Result_pinyin_digit_key_queue_table.txt";
        logFileName = "Result_valid_digit_pinyin_table.txt";
        firstText = null;
        secondText = null;
        thirdText = null;
        fourthText = null;
        startDigitFenyin();
    }

	/**
	 * Starter and re-entry point of the digit-suggestion task. It loads four CRLF files: the valid
	 * pinyin list with its parallel suggestions, and the frequency-sorted pinyin list with its
	 * parallel hanzi list. It then maps every valid pinyin to a digit key and posts
	 * MSG_DIGIT_SUGGESTIONS.
	 */
	private void startDigitFenyin(){
		if(loadingChunked){
			return;
		}
		if(firstText == null){
			firstText = readInternalFile("Valid_pinyin_list.txt", true);
			if(firstText==null){
				return;
			}
		}
		if(secondText == null){
			secondText = readInternalFile("Valid_pinyin_suggestions.txt", true);
			if(secondText == null){
				return;
			}
		}
		if(thirdText == null){
			thirdText = readInternalFile("HZout_NoTone_SortByFreq_Pinyin_List_uni.txt", true);
			if(thirdText == null){
				return;
			}
		}
		if(fourthText == null){
			fourthText = readInternalFile("HZout_NoTone_SortByFreq_Hanzi_List_uni.txt", true);
			if(fourthText == null){
				return;
			}
		}

    	String filesDir = context.getFilesDir().toString();
        File file = new File(filesDir + File.separator
                + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(filesDir + File.separator
                + logFileName);
        if (file.exists()) {
            file.delete();
        }
		sourceWords = firstText.split("\r\n");
		sourceCount = sourceWords.length;
		sourceMeanings = secondText.split("\r\n");
		meaningCount = sourceMeanings.length;
		targetLines = thirdText.split("\r\n");
		targetCount = targetLines.length;
		fourthLines = fourthText.split("\r\n");
		fourthCount = fourthLines.length;

		if (sourceCount == 0 || meaningCount == 0 || targetCount == 0 || fourthCount == 0 || sourceCount != meaningCount ||
				targetCount != fourthCount ) {
			showPreview(null);
			showMessage("The input files is not all valid!");
		}else{
			targetIndex = 0;
			String py = "";
			digitByHanzi = new HashMap<String,String> ();
			digitToHanzis = new HashMap<String,String> ();
			digitToPinyins = new HashMap<String,String> ();
			digitOrder = new ArrayList<String> ();
			digitSorted = new ArrayList<String> ();
			// Builds the maps: digitByHanzi goes from each valid pinyin to its key, and
			// digitToHanzis goes from a key to its comma-joined pinyin. digitOrder lists the keys
			// in first-seen order, so "ba" and "ca" give "22" with "ba,ca".
			for(int i=0;i<sourceCount;i++){
				String hanzi = sourceWords[i];
				py = toDigitKey( hanzi );
				py.length();
				digitByHanzi.put(hanzi, py);
				String str = digitToHanzis.get(py);
				if(str==null){
					digitToHanzis.put(py, hanzi);
					digitOrder.add(py);
				}else{
					str = str.concat(","+hanzi);
					digitToHanzis.put(py, str);
				}
				writeLogFile(LOG_RESULT, hanzi+","+py+"\r\n");
			}
			showPreview("Generating the digit pinyin suggestions...");
			handler.sendMessage(handler.obtainMessage(MSG_DIGIT_SUGGESTIONS));
		}
	}

	/**
	 * Reads one frequency entry per message and appends its hanzi to the string of its pinyin's
	 * digit key. Once all are read, it sorts the keys by hanzi count and writes each key, its
	 * pinyin, the count and the hanzi.
	 */
	final void buildDigitSuggestions(){
		if(targetIndex < targetCount){
			showPreview("["+(100*targetIndex/targetCount)+"%]Processing...\n"+fourthLines[targetIndex]+" - "+targetLines[targetIndex]);
    		String hanzi = targetLines[targetIndex];
    		String py = digitByHanzi.get(hanzi);
    		String ori = fourthLines[targetIndex];
    		String str = digitToPinyins.get(py);
    		if(str==null){
    			digitToPinyins.put(py, ori);
    		}else{
    			str = str.concat( ori);
    			digitToPinyins.put(py, str);
    		}
    		targetIndex++;
    		if(targetIndex == targetCount){
    			showPreview("Saving...");
    		}
			handler.sendMessage(handler.obtainMessage(MSG_DIGIT_SUGGESTIONS));
    	}else{
    		// Insertion sort by string length, ascending. Lengths at or above the maximum are
    		// appended, lengths below the minimum are prepended, and others go before the first
    		// key whose string is at least as long.
    		String py = digitOrder.get(0);
    		int len = digitToPinyins.get(py).length();
    		digitSorted.add(py);
    		maxKeyLength = len;
    		minKeyLength = len;
			for(int i=1;i<digitOrder.size();i++){
				py = digitOrder.get(i);
				String str = digitToPinyins.get(py);
				len = str.length();
				if(len>=maxKeyLength){
					digitSorted.add(py);
					maxKeyLength = len;
    			}else if( len < minKeyLength ){
    				digitSorted.add(0, py );
    				minKeyLength = len;
    			}else{
    				int j = 1;
    				while( len > digitToPinyins.get(digitSorted.get(j)).length()){
    					j++;
    				}
    				digitSorted.add(j, py );
    			}
    		}
			for(int i=0;i<digitSorted.size();i++){
				py = digitSorted.get(i);
	    		writeLogFile(LOG_LOG, py+" "+digitToHanzis.get(py)+" "+digitToPinyins.get(py).length()+" "+digitToPinyins.get(py)+"\r\n");
			}
			showPreview(null);
			showMessage("Finish!");
    	}
	}

    /**
     * Starts the syllable-split check on external storage. It claims the analyser, deletes and
     * reopens four output files, clears the engine's user data and begins loading the word list.
     */
    public void startEngineRun(){
    	if(FileUtil.getDir()==null){
    		UiUtils.showToastBottom(context, "SD card is not ready!!!    :(", Toast.LENGTH_SHORT);
    		return;
    	}
    	if(tryBeginTask()) return;
    	taskType = TASK_EFFICIENCY;
        resultFileName = "analysePinyinFenyinResult.txt";
        logFileName = "analysePinyinFenyinResultLog.txt";
        thirdFileName = "PinyinFenyinAllDiffResult.txt";
        fourthFileName = "PinyinFenyinSameNumDiffItemResult.txt";

        commonCizuText = null;
        lineCount = 0;
        itemIndex = 0;
        itemCount = 0;
        clearFenyinBuffers();
        // FileUtil.getDir ends in a slash, so the file name is simply appended.
        File file = new File(FileUtil.getDir() + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(FileUtil.getDir() + logFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(FileUtil.getDir() + thirdFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(FileUtil.getDir() + fourthFileName);
        if (file.exists()) {
            file.delete();
        }
        writeLogLine(LOG_RESULT, "open_file");
        writeLogLine(LOG_LOG, "open_file");
        writeLogLine(LOG_RESULT3, "open_file");
        writeLogLine(LOG_RESULT4, "open_file");
        writeLogLine(LOG_LOG, "Start processing ... \r\n\r\n");
        engine.clearUserData(true);
        startFenyinLoad();
    }

	/**
	 * Entry and re-entry point: lineCount 0 means nothing has been read yet, so loading starts.
	 * After loading, processLoadedText calls this again, and the three comparison files get their
	 * column headers before processing begins.
	 */
	private void startFenyinLoad(){
		if(loadingChunked){
			return;
		}
		if(lineCount == 0){
			loadFenyinLines( null, FileUtil.getDir() + "Cizu_brinotro95K_utf8.txt" );
		}else{
			writeLogLine(LOG_RESULT, "词组\t数字音\t拼音\t分音\t拼音音节数\t"+"分音音节数\t"+"拼音音节数序列\t"+"分音音节数序列\t词频\t数字音候选"+"\r\n");
			writeLogLine(LOG_RESULT3, "词组\t数字音\t拼音\t分音\t拼音音节数\t"+"分音音节数\t"+"拼音音节数序列\t"+"分音音节数序列\t词频\t数字音候选"+"\r\n");
			writeLogLine(LOG_RESULT4, "词组\t数字音\t拼音\t分音\t拼音音节数\t"+"分音音节数\t"+"拼音音节数序列\t"+"分音音节数序列\t词频\t数字音候选"+"\r\n");
			processFenyinLines();
		}
	}

	private void loadFenyinLines(BufferedReader reader, String filePath) {
		showPreview("Load file line:"+lineCount+"\n"+(100*lineCount/150000)+"%");
		try {
			if(reader == null){
				reader = new BufferedReader(new FileReader(filePath));
				currentReader = reader;
				// Discards the file's first character before reading lines.
				char[] buf = new char[3];
				reader.read(buf, 0, 1);
			}
			String line = null;
			while(true){
				line = reader.readLine();
				if(line == null){
					break;
				}
				parseFenyinLine(line);
				// A batch ends when lineCount % 500 is 499, so the first batch reads 499 lines and
				// later batches read 500.
				if(lineCount%500==499){
					break;
				}
			}
			if(line==null){
				reader.close();
				itemCount = digitKeys.size();
				writeLogLine(LOG_LOG, "The total line count is "+lineCount+"\r\n"+
					"The total data count is "+itemCount
				);
				if(wrongLines.size()>0){
					writeLogLine(LOG_LOG, "\r\n\r\nThe total number of wrong data is " + wrongLines.size() );
					for(int i=0;i<wrongLines.size();i++){
						writeLogLine(LOG_LOG, "\r\n"+wrongLines.get(i) );
					}
				}else{
					writeLogLine(LOG_LOG, "\r\n\r\nOK! No wrong data :)");
				}
				showPreview("Finish to load file. The total line count is "+lineCount );
				handler.sendMessage(handler.obtainMessage(MSG_PROCESS_LOADED_TEXT));
			}else{
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_TEXT));
			}
		}catch(Exception e){
			e.printStackTrace();
            showPreview(null);
            showMessage("Fail to read the file!\n"+e.getMessage());
            // On error all four result streams are closed, so none of them stay open.
            IoUtils.closeQuietly(reader);
            writeLogLine(LOG_RESULT, "close_file");
            writeLogLine(LOG_LOG, "close_file");
            writeLogLine(LOG_RESULT3, "close_file");
            writeLogLine(LOG_RESULT4, "close_file");
		}

	}

	/**
	 * Parses "word<TAB>pinyin<TAB>frequency". Every line counts in lineCount. Blank lines and
	 * lines starting with ';' are skipped, and any other field count is kept in wrongLines. Digits
	 * are removed from the pinyin, so "ni3 hao3" is stored as "ni hao". A non-numeric frequency
	 * throws and ends the load through the caller's catch.
	 */
	private void parseFenyinLine(String line){
		line = line.trim();
		lineCount++;
		if(line.length()==0 || line.charAt(0)==';'){}
		else{
			String[] data = line.split("\t");
			if(data.length != 3){
				String wrongStr="Ln-"+lineCount+": "+line;
				wrongLines.add(wrongStr);
			}else{
				digitKeys.add(data[0].trim());
				pinyinKeys.add(data[1].replaceAll("\\d", "").trim());
				frequencies.add(Integer.valueOf(data[2]));
			}
		}
	}

	/**
	 * Checks one word per message. It queries the engine with the digit key of the word's pinyin,
	 * splits the engine's raw buffer into syllables at uppercase letters, and compares syllable
	 * counts and per-syllable lengths with the source pinyin. Every row goes to the result file;
	 * count mismatches go to the third file and same-count length mismatches to the fourth.
	 */
	final void processFenyinLines(){
		if(itemIndex < itemCount){
			String Hanzi = digitKeys.get(itemIndex);
			showPreview("["+(100*itemIndex/itemCount)+"%]Processing... \n"+Hanzi);
			String wordV = pinyinKeys.get(itemIndex);
			String dKey = toDigitKey(wordV);

			engine.setNoSplitMode(false);
			ArrayList<CharSequence> candidates = engine.queryCandidates(null, dKey, 0, 65535, 0);
			String str = "";
			String str_total = "null";
			if(candidates!=null && candidates.size()>0){
				str_total = candidates.toString();
				Engine.CandidateState state = engine.getPinyinState();
				if(state!=null){
					str = spellWithSeparator(state.rawBuffer.toString(), " ");
				}
			}
			engine.resetAfterCommit(-1);
			// With no candidates str is empty, so the split gives one empty syllable: count 1 and
			// length list "0".
			String[] output = str.split(" ");
			int len = output.length;
			String len1 = ""+output[0].length();
			for(int i=1;i<len;i++){
				len1 += ","+output[i].length();
			}
			String[] input = wordV.split(" ");
			int len2 = input.length;
			String len3 = ""+input[0].length();
			for(int i=1;i<len2;i++){
				len3 += ","+input[i].length();
			}
			writeLogLine(LOG_RESULT, Hanzi+"\t"+dKey+"\t"+wordV+"\t"+str
									+"\t"+len2+"\t"+len
									+"\t"+len3 +"\t" +len1
									+"\t"+String.valueOf(frequencies.get(itemIndex))
									+"\t"+str_total
									+"\r\n");
			// "xi an" against the engine's "xian" gives counts 2 and 1, so it goes to the third
			// file. "xi an" against "xia n" gives counts 2 and 2 but lengths "2,2" and "3,1", so
			// it goes to the fourth.
			if(len2 != len){
				writeLogLine(LOG_RESULT3, Hanzi+"\t"+dKey+"\t"+wordV+"\t"+str
						+"\t"+len2+"\t"+len
						+"\t"+len3 +"\t" +len1
						+"\t"+String.valueOf(frequencies.get(itemIndex))
						+"\t"+str_total
						+"\r\n");
			}else if(len3.equals(len1)==false){
				writeLogLine(LOG_RESULT4, Hanzi+"\t"+dKey+"\t"+wordV+"\t"+str
						+"\t"+len2+"\t"+len
						+"\t"+len3 +"\t" +len1
						+"\t"+String.valueOf(frequencies.get(itemIndex))
						+"\t"+str_total
						+"\r\n");
			}
			itemIndex++;
			// The lists are freed once the last item is done; the next message then finds
			// itemIndex equal to itemCount, which leads to the closing branch.
			if(itemIndex == itemCount){
				clearFenyinBuffers();
			}
			handler.sendMessage(handler.obtainMessage(MSG_FENYIN));
		}else{
			writeLogLine(LOG_RESULT, "close_file");
			writeLogLine(LOG_LOG, "close_file");
			writeLogLine(LOG_RESULT3, "close_file");
			writeLogLine(LOG_RESULT4, "close_file");
			showPreview(null);
			showMessage("Finish!");
		}
	}

	private void clearFenyinBuffers(){
		digitKeys.clear();
		pinyinKeys.clear();
		frequencies.clear();
		wrongLines.clear();
	}

    /**
     * Writes each line of the given external file with its digit key to a result file. It reads
     * the whole file in this one call, without handler steps, and drops the first character of the
     * file before reading lines.
     */
    public void startDigitQueueFile(String fileName){
    	if(FileUtil.getDir()==null){
    		UiUtils.showToastBottom(context, "SD card is not ready!!!    :(", Toast.LENGTH_SHORT);
    		return;
    	}
    	if(tryBeginTask()) return;
        resultFileName = "ResultDigitKeyQueue_"+fileName;
        File file = new File(FileUtil.getDir() + resultFileName);
        if (file.exists()) {
            file.delete();
        }
		String filePath = FileUtil.getDir() + fileName;
		BufferedReader reader = null;
		try {
			String line = null;
			if(line == null){
				reader = new BufferedReader(new FileReader(filePath));
				currentReader = reader;
				char[] buf = new char[3];
				reader.read(buf, 0, 1);
			}
	        writeLogLine(LOG_RESULT, "open_file");
	        line = null;
			while(true){
				line = reader.readLine();
				if(line == null){
					break;
				}
				line = line.trim();
		        writeLogLine(LOG_RESULT, line+"\t"+toDigitKey(line)+"\r\n");
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			IoUtils.closeQuietly(reader);
			writeLogLine(LOG_RESULT, "close_file");
            showPreview(null);
            showMessage("Fail to read the file!\n"+e.getMessage());
            return;
        }
		writeLogLine(LOG_RESULT, "close_file");
		showPreview(null);
		showMessage("Finish!");
    }

    /**
     * Lists words that occur on more than one line of the source file whose digit lookup resolves
     * to a different pinyin code. It writes one row per such word to a UTF-8 file and loads the
     * source in 500-line batches first.
     */
    public void startMultiPinyin(){
    	if(FileUtil.getDir()==null){
    		UiUtils.showToastBottom(context, "SD card is not ready!!!    :(", Toast.LENGTH_SHORT);
    		return;
    	}
    	if(tryBeginTask()) return;
    	taskType = TASK_REMOVE_DUPLICATE;
        resultFileName = "MultiPinyinHanziPyCode.txt";

        commonCizuText = null;
        lineCount = 0;
        duplicateIndex = 0;
        duplicateCount = 0;
        multiLineCount = 0;
        clearDuplicateBuffers();
        File file = new File(FileUtil.getDir() + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        writeLogLine(LOG_RESULT, "open_file");
		byte[] bs = new byte[]{-17,-69,-65}; // UTF-8 BOM
		writeLogBytes(LOG_RESULT, bs);
		engine.clearUserData(true);
		loadDuplicateFile(null, FileUtil.getDir() + "HZout_NoTone.txt");
    }

    /**
     * Reads up to 500 lines per call, keeping the first and second tab fields and counting how
     * often each first field appears. It goes on to processing only if every line had both fields;
     * otherwise it only shows the two counts.
     */
    private void loadDuplicateFile(BufferedReader reader, String filePath) {
    	showPreview("Load file line:"+multiLineCount);
    	try {
			if(reader == null){
				reader = FileUtils.openReader(filePath);
				fenyinReader = reader;
			}
			String line = null;
			while(true){
				line = reader.readLine();
				if(line == null){
					break;
				}
				String[] items = line.split("\t");
				if( items.length>=2 ){
					duplicateKeys.add(items[0]);
					duplicateHanzis.add(items[1]);
					Integer count = duplicateCounts.get(items[0]);
					if(count==null){
						count = 0;
					}
					count++;
					duplicateCounts.put(items[0], count);
				}
				multiLineCount++;
				if(multiLineCount%500==499){
					break;
				}
			}
			if(line==null){
				reader.close();
				duplicateCount = duplicateKeys.size();
				if(multiLineCount!=duplicateCount){
					showPreview("Fail to load file. The total line count is "+multiLineCount+", but the valid line count is "+duplicateCount );
				}else{
					showPreview("Finish to load file. The total line count is "+multiLineCount );
					handler.sendMessage(handler.obtainMessage(MSG_PROCESS_LOADED_TEXT));
				}
			}else{
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_TEXT));
			}
		}catch(Exception e){
			e.printStackTrace();
            showPreview(null);
            showMessage("Fail to read the file!\n"+e.getMessage());
		}
	}

    /**
     * Handles one line per message, and only for first fields that occur more than once. It pages
     * through the candidates for the second field's digit key until the first field appears, asks
     * the engine for that candidate's code, and writes the row if the code differs from the first
     * field.
     */
    final void processDuplicateHanzi() {
		String code = null;
    	if(duplicateIndex < duplicateCount){
    		String key = duplicateKeys.get(duplicateIndex);
    		String hanzi = duplicateHanzis.get(duplicateIndex);
			showPreview("["+(100*duplicateIndex/duplicateCount)+"%]Processing... \n"+key);
			String wordV = toDigitKey(hanzi);
			Integer count = duplicateCounts.get(key);
			if(count!=null && count > 1 ){
				engine.setNoSplitMode(false);
				ArrayList<CharSequence> candidates = engine.queryCandidates(null, wordV, 0, 65535, 18);
				while(candidates!=null && candidates.size()>0 ){
					if(candidates.contains(key)){
						String fetchedPinyin = engine.resolveCandidate(key,true);
						if(fetchedPinyin.equals(key)==false){
							code = fetchedPinyin;
						}
						break;
					}else if(engine.hasMoreResults()==false){
						break;
					}else{
						candidates  = engine.loadMoreCandidates();
					}
				}
				engine.resetAfterCommit(-1);
				if(code!=null){
					writeLogLine(LOG_RESULT, key+"\t"+hanzi+"\t"+String.format("\\u%04x",(int)code.charAt(0))+"\r\n");
				}
			}
			duplicateIndex++;
			if(duplicateIndex == duplicateCount){
				clearDuplicateBuffers();
			}
			handler.sendMessage(handler.obtainMessage(MSG_REMOVE_DUPLICATE));
		}else{
			writeLogLine(LOG_RESULT, "close_file");
			showPreview(null);
			showMessage("Finish!");
		}
	}

    private void clearDuplicateBuffers(){
    	duplicateKeys.clear();
    	duplicateHanzis.clear();
    	duplicateCounts.clear();
    }

    /**
     * Exports every emoji in KeyCodeTables.primaryCodes in one call, without claiming the
     * analyser. The log file gets each emoji's starting pixel offset, and the result file gets its
     * pixels as 16-bit hex values, eight per line. Each drawable must be a BitmapDrawable.
     */
    public void startEmojiExport(String sign){
    	resultFileName = "EmojiDataRGB8888_"+sign+".txt";
    	logFileName = "EmojiDataOffset_"+sign+".txt";
        File file = new File(FileUtil.getDir() + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(FileUtil.getDir() + logFileName);
        if (file.exists()) {
            file.delete();
        }
	    showPreview("Processing...");
        writeLogLine(LOG_RESULT, "open_file");
        writeLogLine(LOG_LOG, "open_file");
        writeLogLine(LOG_RESULT, "{"+"\r\n");
        writeLogLine(LOG_LOG, "{"+"\r\n");
        context.getResources();
        String[] primaryCodes = KeyCodeTables.primaryCodes;
        int offset = 0;
        int lineLimit = 8;
        for(int i = 0; i< primaryCodes.length;i++){
        	// The offset is written before this emoji's pixels are counted: the first is 0, and
        	// after a 32×32 emoji the next is 1024.
        	String prefix = String.format("%d,",offset);
        	if(i %lineLimit== lineLimit-1){
        		prefix += "\r\n";
        	}
        	writeLogLine(LOG_LOG, prefix);

        	Drawable indicator = EmojiManager.getInstance().getEmojiDrawable(primaryCodes[i]);
        	int width = indicator.getIntrinsicWidth();
        	int height = indicator.getIntrinsicHeight();
        	Bitmap bitmap = ((BitmapDrawable)indicator).getBitmap();
        	int[] colors = new int[width*height];
        	bitmap.getPixels(colors, 0, width, 0,0, width, height);
			for(int j=0;j<colors.length;j++){
				int v = colors[j];
				String key = "";
				// A pixel of 0 (fully transparent black) becomes 0xFFFF. Other pixels drop alpha
				// and pack 5-6-5 bits: 0xFF336699 gives red 6, green 25 and blue 19, which packs
				// to 0x3333.
				if(v==0){
					v = 0xFFFF;
				}else{
					// RGB_565
					v = (((v>>16)&0xFF)>>3<<11)|(((v>>8)&0xFF)>>2<<5)|((v&0xFF)>>3);
				}
				key = String.format("0x%X,", v);
				if(j%lineLimit==lineLimit-1){
					key += "\r\n";
				}
	           	writeLogLine(LOG_RESULT, key);
            }
			offset += width*height;
		}
        writeLogLine(LOG_RESULT, "\r\n"+"}"+"\r\n");
        writeLogLine(LOG_LOG, "\r\n"+"}"+"\r\n");
        writeLogLine(LOG_RESULT, "close_file");
        writeLogLine(LOG_LOG , "close_file");
		showPreview(null);
    	showMessage("Finish!");
    }

    /**
     * Starts the grouping task that finds digit keys shared by differently split pinyin. It claims
     * the analyser, resets the line buffers, recreates two output files, clears the engine's user
     * data and begins loading the word list.
     */
    public void startEngineFenyin(){
    	if(FileUtil.getDir()==null){
    		UiUtils.showToastBottom(context, "SD card is not ready!!!    :(", Toast.LENGTH_SHORT);
    		return;
    	}
    	if(tryBeginTask()) return;
    	taskType = TASK_FENYIN_INIT;
        resultFileName = "analysePinyinFenyinResult.txt";
        logFileName = "analysePinyinFenyinResultLog.txt";

        commonCizuText = null;
        lineCount = 0;
        itemIndex = 0;
        itemCount = 0;
        clearFenyinBuffers();
        File file = new File(FileUtil.getDir() + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(FileUtil.getDir() + logFileName);
        if (file.exists()) {
            file.delete();
        }
        writeLogLine(LOG_RESULT, "open_file");
        writeLogLine(LOG_LOG, "open_file");
        writeLogLine(LOG_LOG, "Start processing ... \r\n\r\n");
        engine.clearUserData(true);
        startEngineReadCheck();
    }

    /**
     * Entry and re-entry point: with lineCount at 0 the word list is loaded, and once
     * processLoadedText calls back the header is written and the grouping begins.
     */
    private void startEngineReadCheck(){
		if(loadingChunked){
			return;
		}
		if(lineCount == 0){
			loadCizuLines( null, FileUtil.getDir() + "Cizu_brinotro95K_utf8.txt" );
		}else{
			writeLogLine(LOG_RESULT, "数字音\t拼音\t词组"+"\r\n");
			processPinyinGroups();
		}
    }

    /**
     * Loads the word list in 500-line batches, the same way loadFenyinLines does, except that the
     * file's first character is kept and progress assumes 210093 lines. On error it closes the two
     * streams this task opened.
     */
    private void loadCizuLines(BufferedReader reader, String filePath) {
    	showPreview("Load file line:"+lineCount+"\n"+(100*lineCount/210093)+"%");
		try {
			if(reader == null){
				reader = new BufferedReader(new FileReader(filePath));
				currentReader = reader;
			}
			String line = null;
			while(true){
				line = reader.readLine();
				if(line == null){
					break;
				}
				parseFenyinLine(line);
				if(lineCount%500==499){
					break;
				}
			}
			if(line==null){
				reader.close();
				itemCount = digitKeys.size();
				writeLogLine(LOG_LOG, "The total line count is "+lineCount+"\r\n"+
					"The total data count is "+itemCount
				);
				if(wrongLines.size()>0){
					writeLogLine(LOG_LOG, "\r\n\r\nThe total number of wrong data is " + wrongLines.size() );
					for(int i=0;i<wrongLines.size();i++){
						writeLogLine(LOG_LOG, "\r\n"+wrongLines.get(i) );
					}
				}else{
					writeLogLine(LOG_LOG, "\r\n\r\nOK! No wrong data :)");
				}
				showPreview("Finish to load file. The total line count is "+lineCount );
				handler.sendMessage(handler.obtainMessage(MSG_PROCESS_LOADED_TEXT));
			}else{
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_TEXT));
			}
		}catch(Exception e){
			e.printStackTrace();
            showPreview(null);
            showMessage("Fail to read the file!\n"+e.getMessage());
            IoUtils.closeQuietly(reader);
            writeLogLine(LOG_RESULT, "close_file");
            writeLogLine(LOG_LOG, "close_file");
		}

	}

    /**
     * Times engine queries for each distinct digit key in an external file. sign is both the input
     * file name and the suffix of the result file name.
     */
    public void startEfficiencyTest(String sign){
    	if(FileUtil.getDir()==null){
    		UiUtils.showToastBottom(context, "SD card is not ready!!!    :(", Toast.LENGTH_SHORT);
    		return;
    	}
    	if(tryBeginTask()){
    		return;
    	}
    	taskType = TASK_ENGINE_TIMING;
        resultFileName = "analyseEngineEfficiencyResult_"+sign;
        efficiencyIndex = 0;
        efficiencyCount = 0;
        efficiencyLineCount = 0;
        efficiencyTotalTime = 0;
        efficiencySucceed = 0;
        // Starts at 255 so that the first faster query replaces it.
        efficiencyMin = 0xFF;
        efficiencyMax = 0;
        effKeys.clear();
        effPinyins.clear();
        effUnused.clear();
        effSeen.clear();
        File file = new File(FileUtil.getDir() + resultFileName);
        if (file.exists()) {
            file.delete();
        }
        writeLogLine(LOG_RESULT, "open_file");
    	engine.clearUserData(true);
    	engine.setNoSplitMode(false);
    	efficiencyStart = SystemClock.uptimeMillis();
    	startEfficiencyLoad(sign);
    }

    /**
     * fileName is non-null only on the first call; the call from processLoadedText passes null and
     * goes straight to timing. The start time is reset here so the final total covers processing
     * only.
     */
    private void startEfficiencyLoad( String fileName){
		if(loadingChunked){
			return;
		}
		if(efficiencyLineCount == 0 && fileName!=null){
			loadEfficiencyLines( null, FileUtil.getDir() + fileName );
		}else{
			writeLogLine(LOG_RESULT, "\r\n数字串\t拼音\t引擎查询时长"+"\r\n");
			efficiencyStart = SystemClock.uptimeMillis();
			processEngineTiming();
		}
    }

    /**
     * Loads the timing list in 500-line batches, dropping the file's first character, and logs the
     * load time as mm:ss with a floor of one second: 125000 ms is written as "02:05". Progress
     * assumes 270000 lines.
     */
    private void loadEfficiencyLines(BufferedReader reader, String filePath) {
    	showPreview("Load file line:"+efficiencyLineCount+"\n"+(100*efficiencyLineCount/270000)+"%");
		try {
			if(reader == null){
				reader = new BufferedReader(new FileReader(filePath));
				efficiencyReader = reader;
				char[] buf = new char[3];
				reader.read(buf, 0, 1);
			}
			String line = null;
			while(true){
				line = reader.readLine();
				if(line == null){
					break;
				}
				parseEfficiencyLine(line);
				if(efficiencyLineCount%500==499){
					break;
				}
			}
			if(line==null){
				reader.close();
				efficiencyCount = effKeys.size();
				long now = SystemClock.uptimeMillis();
				long elapsed = now - efficiencyStart;
				if(elapsed < 1000){
					elapsed = 1000;
				}
				writeLogLine(LOG_RESULT, "Begine testing time: "+Calendar.getInstance().getTime().toLocaleString()+"\r\n"+
					"Load cost time: "+String.format("%02d:%02d", elapsed / 60000,(elapsed%60000) / 1000)+"\r\n"+
					"The total line count is "+efficiencyLineCount+"\r\n"+
					"The total data count is "+efficiencyCount+"\r\n"
				);
				showPreview("Finish to load file. The total line count is "+efficiencyCount );
				handler.sendMessage(handler.obtainMessage(MSG_PROCESS_LOADED_TEXT));
			}else{
				handler.sendMessage(handler.obtainMessage(MSG_LOAD_TEXT));
			}
		}catch(Exception e){
			e.printStackTrace();
            showPreview(null);
            showMessage("Fail to read the file!\n"+e.getMessage());
		}

	}

	/**
	 * Like parseFenyinLine, but it keeps only the word and the digit-free pinyin. A malformed line
	 * is only shown in the preview.
	 */
	private void parseEfficiencyLine(String line){
		line = line.trim();
		efficiencyLineCount++;
		if(line.length()==0 || line.charAt(0)==';'){}
		else{
			String[] data = line.split("\t");
			if(data.length!= 3){
				showPreview("The wrong data is: "+line);
			}else{
				effKeys.add(data[0].trim());
				effPinyins.add(data[1].replaceAll("\\d", "").trim());
			}
		}
	}

	/**
	 * Times up to one batch of entries per message. Each digit key is queried only once through
	 * effSeen. Elapsed time counts toward the minimum, maximum, total and success count only when
	 * candidates come back; otherwise 0 is logged. At the end it writes the total time as hh:mm:ss
	 * (3725 s is 01:02:05) and the integer average (900 ms over 300 successes is 3).
	 */
	final void processEngineTiming(){
		if(efficiencyIndex < efficiencyCount){
			String Hanzi = effKeys.get(efficiencyIndex);
			showPreview("["+(100*efficiencyIndex/efficiencyCount)+"%]Processing... \n"+Hanzi);
			while( efficiencyIndex < efficiencyCount ){
				String wordV = effPinyins.get(efficiencyIndex);
				String dKey = toDigitKey(wordV);
				if(effSeen.containsKey(dKey)==false){
					effSeen.put(dKey, wordV);
					long startTime = SystemClock.uptimeMillis();
					ArrayList<CharSequence> candidates = engine.queryCandidates(null, dKey, 0, 65535, 0);
					int elapsed = 0;
					if( candidates!=null && candidates.size()>0 ){
						elapsed = (int)(SystemClock.uptimeMillis() - startTime);
						if( elapsed<efficiencyMin ){
							efficiencyMin = elapsed;
						}
						if( elapsed > efficiencyMax ){
							efficiencyMax = elapsed;
						}
						efficiencyTotalTime += elapsed;
						efficiencySucceed++;
					}
					engine.resetAfterCommit(-1);
					writeLogLine(LOG_RESULT, dKey+"\t"+wordV+"\t"+elapsed+"\r\n");
				}
				efficiencyIndex ++;
				if(efficiencyIndex % efficiencyBatch == efficiencyBatch-1 ){
					break;
				}
			}
			if(efficiencyIndex == efficiencyCount){
				effKeys.clear();
				effPinyins.clear();
				effUnused.clear();
				effSeen.clear();
				long elapsed = (SystemClock.uptimeMillis()-efficiencyStart) / 1000;
				writeLogLine(LOG_RESULT, "\r\n"+
					"Processed cost total: "+String.format("%02d:%02d:%02d", elapsed / 3600, (elapsed%3600) / 60,elapsed%60)+"\r\n"+
					"Engine succeed count: "+efficiencySucceed+"\r\n"+
					"The average cost time: "+efficiencyTotalTime/efficiencySucceed+"\r\n"+
					"Max: "+efficiencyMax+", Min:"+efficiencyMin
				);
			}
			handler.sendMessage(handler.obtainMessage(MSG_ENGINE_TIMING));
		}else{
			writeLogLine(LOG_RESULT, "close_file");
			showPreview(null);
			showMessage("Finish!");
		}
	}

	/**
	 * Checks one word per message and groups words by the digit key of their pinyin. A group
	 * records every word, every per-syllable length list, and each pinyin whose length list was
	 * new to the group. At the end it writes the groups with more than one such pinyin, meaning
	 * different syllable splits that type the same digits.
	 */
	final void processPinyinGroups(){
		if(itemIndex < itemCount){
			String key = digitKeys.get(itemIndex);
			String wordV = pinyinKeys.get(itemIndex);
			String dKey = toDigitKey(wordV);
			showPreview("["+(100*itemIndex/itemCount)+"%]Processing... \n"+wordV);
			engine.setNoSplitMode(false);
			ArrayList<CharSequence> candidates = engine.queryCandidates(null, dKey, 0, 65535, 0);
			String str = "";
			if(candidates!=null && candidates.size()>0){
				candidates.toString();
				Engine.CandidateState state = engine.getPinyinState();
				if(state!=null){
					str = spellWithSeparator(state.rawBuffer.toString(), " ");
				}
			}
			engine.resetAfterCommit(-1);
			String[] output = str.split(" ");
			int len = output.length;
			String len1 = ""+output[0].length();
			for(int i=1;i<len;i++){
				len1 += ","+output[i].length();
			}
			String[] input = wordV.split(" ");
			int len2 = input.length;
			String len3 = ""+input[0].length();
			for(int i=1;i<len2;i++){
				len3 += ","+input[i].length();
			}

			if(pinyinGroups.containsKey(dKey) == false){
				PinyinGroup existedGroup = new PinyinGroup();
				existedGroup.hanzis.add(key);
				existedGroup.pinyin = dKey;
				existedGroup.lengthKeys.add(len3);
				existedGroup.hanziSources.add(wordV);
				pinyinGroups.put(dKey, existedGroup);
			}else{
				PinyinGroup existedGroup = pinyinGroups.get(dKey);
				// A pinyin is added only when its length list is new: "xi an" (2,2) and "xian" (4)
				// both give 9426 and both count, while "ba" and "ca" (both 2) give one entry.
				if( existedGroup.lengthKeys.contains(len3)==false && existedGroup.hanziSources.contains(wordV)==false){
					existedGroup.hanziSources.add(wordV);
				}
				existedGroup.hanzis.add(key);
				existedGroup.lengthKeys.add(len3);
			}

			itemIndex++;
			if(itemIndex == itemCount){
				clearFenyinBuffers();
			}
			handler.sendMessage(handler.obtainMessage(MSG_PINYIN_GROUPS));
		}else{
			Map.Entry<String,PinyinGroup> entry;
			Iterator iter = pinyinGroups.entrySet().iterator();
			// HashMap iteration has no set order, so the output rows come in no particular
			// sequence.
			while(iter.hasNext()){
				entry = (Map.Entry)iter.next();
				PinyinGroup existedGroup = entry.getValue();
				if( existedGroup.hanziSources.size() >1 ){
					String str = existedGroup.hanziSources.toString();
					String str2 = existedGroup.hanzis.toString();
					writeLogLine(LOG_RESULT, entry.getKey()+"\t"+str+ "\t" + str2+"\r\n");
				}
			}
			writeLogLine(LOG_RESULT, "close_file");
			writeLogLine(LOG_LOG , "close_file");
			showPreview(null);
			showMessage("Finish!");
		}
	}

    public void setStartStats(long startTime, long startMemory){
        this.startTime = startTime;
        this.startMemory = startMemory;
    }

    /**
     * Posting MSG_LOG_TOTALS gets logTotals to write the figures.
     */
    public void setEndStats(long endTime, long endMemory){
        this.endTime = endTime;
        this.endMemory = endMemory;
        handler.sendMessage(handler.obtainMessage(MSG_LOG_TOTALS));
    }

    /**
     * Starts a WordFileLoadThread for fileName only when there is no thread or the last one has
     * finished; while one is alive the call does nothing.
     */
    public void startThread(String fileName) {
        if (workerThread == null) {
            workerThread = new WordFileLoadThread(this, fileName);
            workerThread.start();
        }else if (!workerThread.isAlive()) {
        	workerThread = new WordFileLoadThread(this, fileName);
        	workerThread.start();
        }
    }

    /**
     * Runs on the worker thread. It reads "x<TAB>pinyin" lines, removes the digits from the
     * pinyin, converts each with KeyboardCharTables.toT9Digits into the shared key set, then logs
     * every query page for each key. cmd false logs to resultFileName and cmd true to logFileName.
     * The stream stays open, and finishAnalysis writes the summary and closes it.
     */
    public void analyseInputReader(BufferedReader reader, boolean cmd) throws IOException{

        int time = 0;
        int type = LOG_RESULT;
        int count = 0;
        int sentTotal = 0;

        String line = null;
        String pinyin = null;
        int number = 0;
        if( !cmd ){
            logMessage("设置词组");
            createLogFile(resultFileName);
            writeLogLine(type, "open_file");
            logMessage("开启日志记录");
        }else{
            logMessage("设置一字一键");
            createLogFile(logFileName);
            type = LOG_LOG;
            writeLogLine(type, "open_file");
            logMessage("开启一字一键日志记录");
        }
        writeLogLine(type,"\n\n;code \t match_index \t output_count \t use_time(ms) \t  output \n");
        try {
            // collect the digit keys unless a previous run already collected them
            if (!(stopFlag && uniqueWords.size() >= 1)) {
                line = null;
                number = 0;
                while (reader != null) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Clearing running from another thread stops the read between lines and closes
                    // the log.
                    if (!running){
                        logMessage("程序终止退出");
                        running = false;
                        stopFlag =false;
                        writeLogLine(type, "close_file");
                        return;
                    }
                    if (line.startsWith(";") || line.equals(";")){
                        continue;
                    }
                    String[] split = line.split("\t");
                    pinyin = split[1].replaceAll("\\d", "");
                    if (pinyin != null) {
                        logMessage("out line : " + number + " out message : " + pinyin);
                        number++;
                        String key = KeyboardCharTables.toT9Digits(pinyin);
                        if (uniqueWords == null) {
                            uniqueWords = new HashSet<String>();
                        }
                        if (!uniqueWords.contains(key)){
                            uniqueWords.add(key);
                        }
                    }
                }
                // Marks the set as complete so that a later run can skip reading.
                stopFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopFlag = false;
            logMessage("the application is error."+"error code " + reader.readLine()+" error lines : " +  number  + " error message："+e.toString());
            writeLogLine(type, "\n\n\n"+"error code " + line+ "error lines : " + number  +"Error Message : "+e.getMessage());
            writeLogLine(type, "close_file");
            return;
        }

        count = uniqueWords.size();
        sentTotal = 0 ;
        for(String key : uniqueWords){
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(1);
            // Shows progress to one decimal place: key 50 of 200 shows "25%".
            String format = numberFormat.format((float) sentTotal / (float) count * 100);
            sentTotal++;
            logMessage("out lines : " + time+ "out ratio : " + format + "%" );
            time++;
            try {
                analyseOneQueue(key, cmd, type);
            } catch (Exception e) {
                e.printStackTrace();
                logMessage("error , help me."+"error msg : " +e.toString());
            }
        }
        // Saved for finishAnalysis, which reports on and closes this run's log.
        logCount = count;
        logTaskType = type;
        UiUtils.runGarbageCollector();
    }

    /**
     * Handler.sendMessage may be called from any thread, so the worker reports through this, and
     * the text is shown when the handler receives MSG_LOG.
     */
    public void logMessage(String msg) {
        handler.sendMessage(handler.obtainMessage(MSG_LOG,msg));
    }

	/**
	 * Queries the engine with one digit key after clearing user data and setting the no-split and
	 * digit-match modes from cmd. It logs the first page and then every further page with its
	 * running offset: pages of 18, 18 and 5 are logged at offsets 0, 18 and 36. A null key only
	 * moves the row and column cursors to the end.
	 */
	public void analyseOneQueue( String key, boolean cmd, int type){
		if(key==null){
			colIndex = rowCount;
			rowIndex = rowCount;
		}else{
			engine.clearUserData(true);
		    engine.setNoSplitMode(cmd);
			engine.initDigitMatchFlag(cmd);
			if(key != null){
				long startTime = System.currentTimeMillis();

				// Every page is timed from this one start, so a later page's elapsed time includes
				// all earlier pages.
				ArrayList<CharSequence> candidates = engine.queryCandidates(null, key, 0, 65535, 18);
				int total = candidates.size();
				logQueryResult(type, startTime, 0, total, candidates.toString(), key);
				int offset = total;
				while(candidates != null && total > 0 &&
						engine != null && engine.hasMoreResults()){
					candidates.clear();
					candidates = engine.loadMoreCandidates();
					total = candidates.size();
					logQueryResult(type, startTime, offset, total, candidates.toString(), key);
					offset += total;
				}
				engine.resetAfterCommit(-1);
			}
		}
	}

    /**
     * Builds a header of device model, screen size, SDK level, CPU ABI and clock, and total and
     * free memory. The clock is divided by 1000, so 1800000 is reported as 1800 MHz.
     */
    public String systemInfo() {
        return  ";" + "Phone type"+" : " + UiUtils.getDeviceModel()
                + ";  " + "Phone w/h"+" : " + UiUtils.getScreenSize(context)[0] + "/" + UiUtils.getScreenSize(context)[1]+";\n"
                + ";" + "Phone androidSDK"+" : " +UiUtils.getSdkVersion() +" ("+ UiUtils.getAndroidVersionName(UiUtils.getSdkVersion(), true)  +");\n"
                + ";" + "Phone CPU name"+" : " +UiUtils.getCpuAbi() +""
                + ";  " + "Phone Cur CpuFreq"+" : " +Integer.valueOf(UiUtils.getCpuCurrentFreq())/1000 +"(MHZ);"+"\n"
                + ";" + "Phone Total Memory"+" : "+ Formatter.formatFileSize(context,UiUtils.readTotalMemoryFromProc())
                + ";  "+ "Phone Free Memory"+":"+Formatter.formatFileSize(context,UiUtils.getAvailableMemory(context));
    }

    public static void setMemoryBaseline(long memoryBaseline){
        PinyinAnalyser.memoryBaseline = memoryBaseline;
    }

    public static String slowestSampleText(){
        return slowestSample;
    }

    /**
     * Updates the shared slowest and fastest query times, keeping the key, count and result of the
     * slowest, then writes "key, offset, count, elapsed ms, result" to the chosen log.
     */
    public void logQueryResult( int type, long startTime, int offset, int total, String result, String key ){
        long now = System.currentTimeMillis();
        long elapsed = now - startTime;
        if ( mazElapsed < elapsed) {
            mazElapsed = elapsed;
            slowestSample = key+"\t"+ total +"\t"+ result.toString() +"\n";
        }
        if ( minElapsed == -1 ) {
            minElapsed = elapsed;
        }else if ( minElapsed > elapsed){
            minElapsed = elapsed;
        }
        writeLogLine(type, key+"\t"+offset + "\t" +total+ "\t"+ elapsed + "\t"+result + "\n");

    }

    /**
     * Deletes the file if it exists, and otherwise creates it empty. Either way the later
     * open_file call opens a new stream that starts the file empty.
     */
    public void createLogFile(String filename ){
        File file = new File(FileUtil.getDir() + filename );
        if (file.exists()) {
            file.delete();
        }else{
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * One digit key's group: all words with that key, the syllable-length list of each, and the
	 * pinyin admitted as distinct splits.
	 */
	class PinyinGroup{
		public String pinyin;
		public ArrayList<String> hanzis;
		public ArrayList<String> lengthKeys = new ArrayList<String>();
		public ArrayList<String> hanziSources = new ArrayList<String>();
		PinyinGroup(){
			hanzis = new ArrayList<String>();
		}
	}

    /**
     * 数据存取工具类，文件存放于SD卡
     */
    static class FileUtil {
        /**
         * storagePath is the external storage root with a trailing slash. storageDir is either
         * that root or the root plus a subfolder. Every path helper concatenates storageDir with a
         * name, and both stay null until initStoragePath finds storage mounted.
         */
        private static String storagePath;

        private static String storageDir;

        private static boolean storageMounted;

        /**
         * Records whether external storage is mounted and, if so, sets both the root and the
         * working folder to its path.
         */
        public static void initStoragePath() {
            storageMounted = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (storageMounted) {
                storagePath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/";
                storageDir = storagePath;
            }
        }

        /**
         * 获取SD卡路径
         */
        public static String getStorageDir() {
            return storagePath;
        }

        /**
         * 检查SD卡是否可用
         */
        public static boolean isMounted() {
            return storageMounted;
        }

        /**
         * 新建文件
         */
        public static File createFile(String path) throws IOException {
            File file = new File(storageDir + path);
            file.createNewFile();
            return file;
        }

        /**
         * 新建目录
         */
        public static File makeDir(String newDir) {
            File dir = new File(storageDir + newDir);
            dir.mkdir();
            return dir;
        }

        /**
         * Later helpers resolve inside the subfolder: root "/x/" with "AnalysingPinyin" gives
         * "/x/AnalysingPinyin/".
         */
        public static String setSubDir(String subDir) {
            storageDir = storagePath + subDir + "/";
            return storageDir;
        }

        /**
         * Null means storage was never found mounted. The public start methods check this before
         * touching files.
         */
        public static String getDir() {
            return storageDir;
        }

        /**
         * 检查文件是否存在
         */
        public static boolean fileExists(String path) {
            return new File(storageDir + path).exists();
        }

        /**
         * 删除文件
         */
        public static boolean deleteFile(String fileName) {
            File file = new File(storageDir + fileName);
            if (file == null || !file.exists() || file.isDirectory()) {
                return false;
            } else {
                return file.delete();
            }
        }

        /**
         * 读取文本文件
         */
        public static String readFileText(String fileName) {
            // Reads the available bytes in one call and decodes them with the default charset. A
            // missing or unreadable file gives an empty string.
            StringBuffer sb = new StringBuffer();
            File file = new File(storageDir + fileName);
            FileInputStream inStream;
            try {
                inStream = new FileInputStream(file);
                if (inStream != null) {
                    int size = inStream.available();
                    byte[] buffer = new byte[size];
                    inStream.read(buffer, 0, size);
                    sb.append(new String(buffer));
                    inStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return sb.toString();
        }

        /**
         * Opens the file for writing, emptying any existing content, and returns null on failure.
         * The write and close helpers do nothing when given null.
         */
        public static FileOutputStream openOutputStream(String filename){
        	File myFile = new File(storageDir + filename);
        	try {
        		FileOutputStream stream = new FileOutputStream(myFile);
        		if (stream != null) {
        			return stream;
        		}
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	}
        	return null;
        }

        public static void writeBytes(FileOutputStream stream, byte[] bytes){
        	if(stream!=null && bytes!=null){
        		try {
					stream.write(bytes);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }

        /**
         * Flushes before closing so that buffered bytes reach the file.
         */
        public static void closeStream(FileOutputStream stream){
        	if(stream!=null){
        		try {
        			stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }

        /**
         * Encodes with the platform's default charset. A null stream is ignored.
         */
        public static void writeString(FileOutputStream stream, String text){
        	if(stream!=null){
        		try {
					stream.write(text.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }

	/**
	 * One bare pinyin and five strings of hanzi, one for each of tones 1 to 5; processHeadHanzi2
	 * creates each string empty and appends to it.
	 */
	static class PinyinToneEntry{
		String key;
		String[] tones;
	}
}
