/*
 * Lets the user edit one of three symbol lists (Chinese punctuation, English punctuation, digit
 * mode) as newline-separated text, stored one symbol per line in a file under the app's files
 * directory. onCreate picks the list type from an intent extra, loads that file into the EditText
 * and hands the buttons to separate listener classes. When the file has no lines, tab-separated
 * string resources supply the defaults. saveEdits validates the text, rewrites the file and swaps
 * the new list into the static per-type caches, which static getters also serve to callers outside
 * the activity. currentSymbols and currentType are static and shared between the activity and
 * those loaders.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.EmojiManager;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SymbolEditActivity extends BaseActivity{
	
	/**
	 * Intent extra key; its value is compared against the three file names below by
	 * setDataTypeFromKey.
	 */
	public static final String EXTRA_DATA_TYPE = "edit_symbol_data_type";
	public static final String FILE_CN = "edit_symbol_data_cn.dat";
	public static final String FILE_EN = "edit_symbol_data_en.dat";
	public static final String FILE_DIGITAL = "edit_symbol_data_digital.dat";
	
	/**
	 * saveEdits rejects the whole edit when the text splits into more than this many lines.
	 */
	private static int maxLines = 30;
	/**
	 * Maximum UTF-16 chars per symbol line; a longer line also rejects the edit.
	 */
	private static int maxLineLength = 16;
	/**
	 * Working list for currentType. cacheSymbols stores this same object into one of the per-type
	 * lists, so a cache list and currentSymbols can be one object; it must be replaced, not
	 * cleared, before loading another type.
	 */
	private static ArrayList<CharSequence> currentSymbols = null;	
	/**
	 * Static, so it keeps the last type across activity instances; only setDataTypeFromKey changes
	 * it.
	 */
	static SymbolDataType currentType = SymbolDataType.EDIT_SYMBOL_CN;
	/**
	 * This is evaluated when the class is first loaded, so ChocolateIME.appContext must already be
	 * set by then.
	 */
	static Resources resources = ChocolateIME.appContext.getResources();
	/**
	 * Per-type caches; an empty list means "not loaded", and the getters reload on empty.
	 */
	static ArrayList<CharSequence> cnSymbols = new ArrayList<CharSequence>();
	static ArrayList<CharSequence> enSymbols = new ArrayList<CharSequence>();
	static ArrayList<CharSequence> digitalSymbols = new ArrayList<CharSequence>();
	/**
	 * Set in onResume and cleared in onPause; read through isResumed4.
	 */
	private static boolean activityResumed = false;
	/**
	 * True only when the digital file key was passed.
	 */
	private static boolean digitalMode = false;
	
	public enum SymbolDataType{
		EDIT_SYMBOL_CN, EDIT_SYMBOL_EN, EDIT_SYMBOL_DIGITAL, 
	}

	private LatinIME latinIME;
	EditText editText;
	RelativeLayout rootLayout;
	private ImageView logoView;
	TextView titleView;
	TextView cancelView;
	TextView okView;
	TextView deleteView;
	TextView enterView;
	TextView defaultView;
    private Drawable backgroundDrawable;
    private Drawable logoDrawable;
    private Drawable buttonDrawable;
    private int textColor; 
    private int buttonTextColor;
    private BroadcastReceiver themeReceiver;
    private boolean hasError = false;
    private CustomDialog symbolDialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTheme(R.style.symbol_edit_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vertical_symbol_edit);
        // The cast requires appContext to be the ChocolateIME application object.
        latinIME = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
        // A fresh list, because loadSymbols clears currentSymbols in place and it may still be
        // aliased to a cached list.
        currentSymbols = new ArrayList<CharSequence>();
        Bundle bundle = getIntent().getExtras();
        // Without extras the type from the previous instance stays in effect.
        if (bundle != null) {
        	String value = bundle.getString(EXTRA_DATA_TYPE);
        	setDataTypeFromKey(value);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.symbol_edit_main_activity);
        logoView = (ImageView) findViewById(R.id.img_symbol_edit_logo);
        editText = (EditText) findViewById(R.id.symbol_edit_edittext);
        titleView = (TextView) findViewById(R.id.text_symbol_edit_title);
        cancelView = (TextView) findViewById(R.id.text_symbol_edit_cancel);
        okView = (TextView) findViewById(R.id.text_symbol_edit_ok);
        deleteView = (TextView) findViewById(R.id.text_symbol_edit_delete);
        enterView = (TextView) findViewById(R.id.text_symbol_edit_enter);
        defaultView = (TextView) findViewById(R.id.text_symbol_edit_default);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Must follow setDataTypeFromKey so the right file is loaded.
        editText.setText(loadSymbols(currentType));
        cancelView.setOnClickListener(new SymbolEditFinishClickListener(this));
        okView.setOnClickListener(new SymbolEditRefreshClickListener(this));
        deleteView.setOnClickListener(new SymbolEditActionClickListener(this));
        enterView.setOnClickListener(new SymbolEditNewlineClickListener(this));
        defaultView.setOnClickListener(new SymbolEditRecoverClickListener(this));
        registerThemeReceiver();
        // layoutListener is a field initializer, so it already exists when onCreate runs.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	/**
	 * Removes one symbol before the cursor, trying suffixes of length 1, 2, then 4 (i doubles) as
	 * a whole emoji before falling back to one char.
	 */
	final void deleteLastToken(){
		final int maxEmojiLength = 4;
        int end = editText.getSelectionStart();
        Editable editableText = editText.getText();
        String currentText = editableText.toString();
        // Caps the suffix length so substring never starts below 0; with the cursor at 3, i takes
        // 1 and 2 only, and at 0 the loop and the fallback both do nothing.
        int maxLength = (end <= maxEmojiLength) ? end : maxEmojiLength;
        boolean isEmoji = false;
        // try to remove a whole emoji of length 1, 2 or 4 before the cursor
        loop: for (int i = 1; i <= maxLength; i*=2) {
            CharSequence sub = currentText.substring(end - i, end);
            if (EmojiManager.getInstance().isEmoji(sub.toString())) {
                editableText.delete(end - i, end);
                isEmoji = true;
                break loop;
            }
        }
        if (!isEmoji) {
            if (end >= 1) {
            	editableText.delete(end - 1, end);
            }
        }
	}
	
	/**
	 * An empty text opens the confirm dialog instead of saving. Otherwise the lines are validated,
	 * and only a fully valid edit is written and cached.
	 */
	void saveEdits(EditText editText){
        hasError = false;
		String editContent = editText.getText().toString();
		if(editContent == null || "".equals(editContent)){
			showConfirmDialog(resources.getString(R.string.symbol_edit_content_null_title),
					resources.getString(R.string.symbol_edit_content_null_message));
		}else{
			ArrayList<CharSequence> tempArray = new ArrayList<CharSequence>();
			// split drops trailing empty strings, and the loop skips blank lines inside, so
			// "a\n\nb" becomes the list [a, b].
			String[] lines = editContent.split("\n");
			// Lines past maxLines are never examined, but hasError makes the save fail anyway.
			int lineNumber = Math.min(lines.length, maxLines);
			if(lines.length > maxLines){
				hasError = true;
			}
			for(int index = 0; index < lineNumber; index ++){
				String line = lines[index];
				if(line != null && !"".equals(line)){
					if(line.length() > maxLineLength){
						line = line.substring(0, maxLineLength);
						hasError = true;
						tempArray.add(line);
					}else{
						tempArray.add(line);	
					}
				}
			}
			// Any rule break only shows a toast; nothing is written and the activity stays open
			// for correction.
			if(hasError){
				UiUtils.showToastBottom(ChocolateIME.appContext,  
		                  resources.getString(R.string.symbol_edit_error_rule_prompt),Toast.LENGTH_SHORT); 
			}else{
				if(!writeSymbols(currentType, tempArray)){
					UiUtils.showToastBottom(ChocolateIME.appContext,  
	                        resources.getString(R.string.symbol_edit_failure_prompt),Toast.LENGTH_SHORT);  
				}else{
					// The file was already rewritten; an unchanged list just closes without the
					// success toast.
					if(currentSymbols.equals(tempArray)){
						finish();
					}else{
						// Replaces rather than mutates, and cacheSymbols then points the type's
						// cache at the new list so getters see it.
						currentSymbols = tempArray;
						cacheSymbols(currentType);
						UiUtils.showToastBottom(ChocolateIME.appContext,  
		               			resources.getString(R.string.symbol_edit_ok_prompt),Toast.LENGTH_SHORT);  
						finish();
					}
				}
			}
		}
	}

	
    public static boolean isDigitalMode() {
        return digitalMode;
    }
    
    /**
     * Points the matching cache at currentSymbols. Any type that is neither digital nor CN lands
     * in enSymbols.
     */
    private static void cacheSymbols(SymbolDataType currentType){
    	if(currentType.equals(SymbolDataType.EDIT_SYMBOL_DIGITAL)){
    		digitalSymbols = currentSymbols;
    	}else if(currentType.equals(SymbolDataType.EDIT_SYMBOL_CN)){
    		cnSymbols = currentSymbols;
    	}
	    else{
	    	enSymbols = currentSymbols;
	    }
    }
	
	/**
	 * Unknown keys fall back to CN with digital mode off; a null key leaves both currentType and
	 * digitalMode unchanged.
	 */
	private static void setDataTypeFromKey(String key){
		if(key != null){
			if(key.equals(FILE_CN)){
				currentType = SymbolDataType.EDIT_SYMBOL_CN;
				digitalMode = false;
			}else if(key.equals(FILE_EN)){
				currentType = SymbolDataType.EDIT_SYMBOL_EN;
				digitalMode = false;
			}else if(key.equals(FILE_DIGITAL)){
				currentType = SymbolDataType.EDIT_SYMBOL_DIGITAL;
				digitalMode = true;
			}else{
				currentType = SymbolDataType.EDIT_SYMBOL_CN;
				digitalMode = false;
			}
		}
	}
	
	public static SymbolDataType getCurrentType(){
		return currentType;
	}
	
	/**
	 * Creates the file if missing, then reads its non-empty lines into currentSymbols and a
	 * newline-joined buffer. If none were read, it loads the tab-split resource defaults instead,
	 * without writing them to the file. It returns the joined text minus the final newline, or ""
	 * when no path exists.
	 */
	private static String loadSymbols(SymbolDataType currentType) { 
		String dataFile = getSymbolFilePath(currentType);
		if(dataFile != null && !"".equals(dataFile)){
			try{
				File file = new File(dataFile); 
				if(!file.exists()){  
					file.createNewFile();  
				}  
			}catch (Exception e) {  
				e.printStackTrace();  
			}  
			// Clears in place, which is why onCreate and loadSymbolList assign a new
			// currentSymbols first.
			currentSymbols.clear();
			StringBuffer strBuffer = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(dataFile));
				try {
					String line;
					while((line = reader.readLine()) != null){
						if(line != null && !"".equals(line)){
							currentSymbols.add(line);
							strBuffer.append(line).append("\n");
						}
					}
					// Caches even an empty read; the default branch below then replaces that cache
					// with a new list.
					cacheSymbols(currentType);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Reached when the file is empty, holds only blank lines, or could not be read.
			if(currentSymbols.size() == 0){
				if(currentType.equals(SymbolDataType.EDIT_SYMBOL_DIGITAL)){
					String digitalContents = resources.getString(R.string.candidate_vertical_digit_mode);
			        digitalSymbols = new ArrayList<CharSequence>(Arrays.asList(digitalContents.split("\\t"))); 
			        currentSymbols = digitalSymbols;
				}else if(currentType.equals(SymbolDataType.EDIT_SYMBOL_CN)){
					String cnContents = resources.getString(R.string.candidate_vertical_default_punctuation_chn); 
			        cnSymbols = new ArrayList<CharSequence>(Arrays.asList(cnContents.split("\\t"))); 
			        currentSymbols = cnSymbols;
				}
				else{
					String enContents = resources.getString(R.string.candidate_vertical_default_punctuation); 
			        enSymbols = new ArrayList<CharSequence>(Arrays.asList(enContents.split("\\t")));
			        currentSymbols = enSymbols;
				} 
				for(int index = 0; index < currentSymbols.size(); index ++){
					strBuffer.append(currentSymbols.get(index).toString()).append("\n");
				}
			}
			// Drops the trailing "\n" appended after the last symbol.
			return (String) strBuffer.subSequence(0, strBuffer.length() - 1);
		}else{
			return "";
		}
	} 
	
	/**
	 * Overwrites the type's file (append flag false) with one symbol per line. It returns true
	 * only if every write and the close succeed; a missing path or any IOException gives false.
	 */
	private boolean writeSymbols(SymbolDataType currentType, ArrayList<CharSequence> symbolList){
		boolean success;
		String dataFile = getSymbolFilePath(currentType);
		if(dataFile != null && !"".equals(dataFile)){
			try{
				File file = new File(dataFile); 
				if(!file.exists()){  
					file.createNewFile();  
				}  
			}catch (Exception e) {  
				e.printStackTrace();  
			}
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile, false));
				if(writer == null){
					return false;
				}else{
					try {
						for(int index = 0; index < symbolList.size(); index ++){
							writer.write(symbolList.get(index).toString());
							writer.newLine();
						}
					} finally {
						// Closing in finally frees the file even when a write throws; that
						// exception is then caught below and reported as false.
						writer.close();
					}
					success = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			}
		}else{
			success = false;
		}
		return success;
	}
	
	/**
	 * Maps the type to its file name under getFilesDir, creating that directory if absent. It
	 * returns null only when the files dir is unavailable.
	 */
	public static String getSymbolFilePath(SymbolDataType currentType){
    	File filesDir = ChocolateIME.appContext.getFilesDir();
    	if (filesDir == null) {
    		return null;
    	}
    	String path = filesDir.toString();
    	String fileName;
    	if(currentType.equals(SymbolDataType.EDIT_SYMBOL_CN)){
    		fileName = FILE_CN;
    	}else if(currentType.equals(SymbolDataType.EDIT_SYMBOL_EN)){
    		fileName = FILE_EN;
    	}else if(currentType.equals(SymbolDataType.EDIT_SYMBOL_DIGITAL)){
    		fileName = FILE_DIGITAL;
    	}else{
    		fileName = FILE_CN;
    	}
        try{
            File file = new File(path); 
            if(!file.exists()){  
            	file.mkdir();  
            }  
        }catch (Exception e) {  
        	e.printStackTrace();
        }
    	return path + File.separator + fileName;
    }
	
	/**
	 * The dialog's body is shown only while the IME keyboard is visible; OK and Cancel go to the
	 * recover-confirm and dismiss listeners.
	 */
	void showConfirmDialog(String title, String message){
		symbolDialog = new CustomDialog(this); 
		symbolDialog.setMessage(title);
		symbolDialog.showMessage(message);
		symbolDialog.setPositiveButton(R.string.ok, new SymbolEditRecoverConfirmListener(this)); 
		symbolDialog.setNegativeButton(R.string.cancel, new SymbolEditDismissListener(this));
		symbolDialog.setBodyVisible(latinIME.isKeyboardVisible());
		symbolDialog.show();
	}
    
    public static boolean isResumed4(){
    	return activityResumed;
    }
	
    /**
     * Copies each shared KeyboardTheme drawable through its constant state and mutate(), so the
     * color filters applied here do not change the shared theme drawables.
     */
    public void applyTheme() {
        backgroundDrawable = KeyboardTheme.backgroundDrawable.getConstantState().newDrawable().mutate();
        logoDrawable = KeyboardTheme.logoDrawable.getConstantState().newDrawable().mutate();
        buttonDrawable = KeyboardTheme.buttonDrawable.getConstantState().newDrawable().mutate();
        ColorStateList textColors = KeyboardTheme.keyTextColors;
        textColor = KeyboardTheme.keyTextColors.getDefaultColor();
        buttonTextColor = UiUtils.tintColor(KeyboardTheme.buttonTextColor);
        UiUtils.applyColorFilterToDrawable(backgroundDrawable);
        UiUtils.applyColorFilterToDrawable(logoDrawable);
        getWindow().setBackgroundDrawable(backgroundDrawable);
        logoView.setImageDrawable(logoDrawable);
        titleView.setTextColor(textColors);
        cancelView.setTextColor(textColors);
        okView.setTextColor(textColors);
        UiUtils.applyColorFilter(titleView.getPaint());
        UiUtils.applyColorFilter(cancelView.getPaint());
        UiUtils.applyColorFilter(okView.getPaint());
        deleteView.setTextColor(buttonTextColor);
        enterView.setTextColor(buttonTextColor);
        defaultView.setTextColor(buttonTextColor);
        // Each button gets its own copy of the button drawable, so filters on one do not carry
        // over to another.
        deleteView.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(buttonDrawable.getConstantState().newDrawable()));
        enterView.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(buttonDrawable.getConstantState().newDrawable()));
        defaultView.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(buttonDrawable.getConstantState().newDrawable()));
        editText.setTextColor(UiUtils.tintColor(textColor));
        // One ColorDrawable instance backs both the title and bottom dividers.
        final Drawable dividerDrawable = UiUtils.applyColorFilterToDrawable(new ColorDrawable(KeyboardTheme.dividerColor));
        findViewById(R.id.symbol_edit_divider_title).setBackgroundDrawable(dividerDrawable);
        findViewById(R.id.symbol_edit_divider_bottom).setBackgroundDrawable(dividerDrawable);
        final Drawable buttonDiviverDrawable = UiUtils.applyColorFilterToDrawable(new ColorDrawable(KeyboardTheme.dividerColor));
        findViewById(R.id.symbol_edit_divider_between_buttons).setBackgroundDrawable(buttonDiviverDrawable);
    }
	
    /**
     * Reacts to the night-mode broadcast action; the receiver is unregistered in onDestroy.
     */
    private void registerThemeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SET_NIGHT_MODE");
        themeReceiver = new ThemeChangeReceiver(this);
        registerReceiver(themeReceiver, filter);
    }

    private void unregisterThemeReceiver() {
        if (themeReceiver != null) {
            try {
                unregisterReceiver(themeReceiver);
            } catch (Exception ignored) {}
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so theme changes made while away take effect.
        applyTheme();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialog before finishing avoids leaving it attached to a closing window.
        if (symbolDialog != null && symbolDialog.isShowing()) {
        	symbolDialog.dismiss();
        }
        activityResumed = false;
        // Leaving the screen in any way closes it; an edit is never resumed later.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish: no enter animation, fade-out exit.
        overridePendingTransition(0, R.anim.activity_alpha_out);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    public void onDestroy() {
        unregisterThemeReceiver();
        super.onDestroy();
    }

	@Override
	public int getThemeResId() {
		return ThemeManager.themeStyleId();
	}
	
	/**
	 * Deletes all three files and empties the caches, so the next getter call reloads and, finding
	 * no file data, falls back to the resource defaults.
	 */
	public static void clearSymbolFiles(){
		UiUtils.deleteRecursively(new File(getSymbolFilePath(SymbolDataType.EDIT_SYMBOL_CN))); 
		UiUtils.deleteRecursively(new File(getSymbolFilePath(SymbolDataType.EDIT_SYMBOL_EN))); 
		UiUtils.deleteRecursively(new File(getSymbolFilePath(SymbolDataType.EDIT_SYMBOL_DIGITAL))); 
		cnSymbols.clear();
		enSymbols.clear();
		digitalSymbols.clear();
	}

	/**
	 * Swaps in a new currentSymbols so the clear inside loadSymbols cannot wipe a cached list. It
	 * returns currentSymbols after the load, which may be a defaults list that the fallback branch
	 * assigned.
	 */
	public static ArrayList<CharSequence> loadSymbolList(SymbolDataType currentType){
		currentSymbols = new ArrayList<CharSequence>();
		loadSymbols(currentType);
		return currentSymbols;
	}
	
	/**
	 * Lazy load: reads from disk only while the cache is empty.
	 */
	public static ArrayList<CharSequence> getCnSymbols(){
		if(cnSymbols.size() == 0){
			cnSymbols = loadSymbolList(SymbolDataType.EDIT_SYMBOL_CN);
		}
		return cnSymbols;
	}
	
	public static ArrayList<CharSequence> getEnSymbols(){
		if(enSymbols.size() == 0){
			enSymbols = loadSymbolList(SymbolDataType.EDIT_SYMBOL_EN);
		}
		return enSymbols;
	}
	
	public static ArrayList<CharSequence> getDigitalSymbols(){
		if(digitalSymbols.size() == 0){
			digitalSymbols = loadSymbolList(SymbolDataType.EDIT_SYMBOL_DIGITAL);
		}
		return digitalSymbols;
	}

	/**
	 * Initialized with the instance, before onCreate, so registering it there is safe.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new SymbolEditLayoutListener(this);
}
