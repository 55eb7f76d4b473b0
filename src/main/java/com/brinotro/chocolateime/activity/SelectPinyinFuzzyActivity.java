/*
 * Settings screen for ten pinyin fuzzy-sound pairs: five for initials and five for finals. Each
 * pair is a row whose click toggles its CheckBox, and a select-all row sits above them. initViews
 * loads every box from stored preferences and derives select-all from them. onClick keeps
 * select-all equal to whether all ten boxes are checked after every toggle. onPause writes an
 * any-checked flag, a bit mask and each box to AppSettings. onStop hands the same mask to Engine,
 * so the input engine gets the new choice only once the screen leaves view.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

public class SelectPinyinFuzzyActivity extends BaseActivity implements View.OnClickListener{
	/** 全选模糊音 **/
	private RelativeLayout selectAllLayout;	
	/**
	 * Mirrors the ten pair boxes: it ends up checked exactly when all ten are.
	 */
	private CheckBox selectAllCheckBox;
	
	/** 声母模糊音 **/
	private RelativeLayout zhZhLayout;
	private CheckBox zhZhCheckBox;
	
	private RelativeLayout cChLayout;
	private CheckBox cChCheckBox;
	
	private RelativeLayout sShLayout;
	private CheckBox sShCheckBox;
	
	private RelativeLayout hFLayout;
	private CheckBox hFCheckBox;
	
	private RelativeLayout nLLayout;
	private CheckBox nLCheckBox;
	
	/** 韵母模糊音：前鼻音和后鼻音：in和ing、en和eng、an和ang，iang和ian，uan和uang **/
	private RelativeLayout inIngLayout;
	private CheckBox inIngCheckBox;
	
	private RelativeLayout enEngLayout;
	private CheckBox enEngCheckBox;
	
	private RelativeLayout anAngLayout;
	private CheckBox anAngCheckBox;
	
	private RelativeLayout ianIangLayout;
	private CheckBox ianIangCheckBox;
	
	private RelativeLayout uanUangLayout;
	private CheckBox uanUangCheckBox;
	
	@Override
	public void onCreate(Bundle bundles) {
		super.onCreate(bundles);
		setContentView(R.layout.settings_pinyin_fuzzy_setting);
		initViews();
	}
	
	@Override
    protected void onPause() {
    	// This flag is true exactly when getFuzzyMask is non-zero, since both read the same ten
    	// boxes.
    	AppSettings.putBoolean("pinyin_fuzzy_state", isAnyChecked());
    	AppSettings.putInt("pinyin_fuzzy_value", getFuzzyMask());
    	// Each pair is kept under the name initViews reads it from.
    	AppSettings.putBoolean("pinyin_fuzzy_z_zh", zhZhCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_c_ch", cChCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_s_sh", sShCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_h_f", hFCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_n_l", nLCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_in_ing", inIngCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_en_eng", enEngCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_an_ang", anAngCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_ian_iang", ianIangCheckBox.isChecked());
    	AppSettings.putBoolean("pinyin_fuzzy_uan_uang", uanUangCheckBox.isChecked());
    	super.onPause();
    }
	
	@Override
	protected void onStop() {
		// Recomputed from the boxes rather than read back from AppSettings; onPause has already
		// stored the same value, since pause comes before stop.
		Engine.setPinyinFuzzyFlag(getFuzzyMask());
		super.onStop();
	}
	
	private void initViews(){
		setupActionBar();
		selectAllLayout = (RelativeLayout)findViewById(R.id.bt_pinyin_fuzzy_select_all);
		selectAllLayout.setOnClickListener(this);
		selectAllCheckBox = (CheckBox)findViewById(R.id.checkBox_pinyin_fuzzy_select_all);
		final boolean locked = AppSettings.isPinyinFuzzyUnlocked();
		// The select-all state set here from AppSettings is replaced from the ten boxes once they
		// are read. The first click re-derives it through isAllChecked.
		selectAllCheckBox.setChecked(locked);
		
		zhZhLayout = (RelativeLayout)findViewById(R.id.bt_z_equal_zh);
		zhZhLayout.setOnClickListener(this);
		zhZhCheckBox = (CheckBox)findViewById(R.id.checkBox_z_equal_zh);
		zhZhCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_z_zh"));
		
		cChLayout = (RelativeLayout)findViewById(R.id.bt_c_equal_ch);
		cChLayout.setOnClickListener(this);
		cChCheckBox = (CheckBox)findViewById(R.id.checkBox_c_equal_ch);
		cChCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_c_ch"));
		
		sShLayout = (RelativeLayout)findViewById(R.id.bt_s_equal_sh);
		sShLayout.setOnClickListener(this);
		sShCheckBox = (CheckBox)findViewById(R.id.checkBox_s_equal_sh);
		sShCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_s_sh"));
		
		hFLayout = (RelativeLayout)findViewById(R.id.bt_h_equal_f);
		hFLayout.setOnClickListener(this);
		hFCheckBox = (CheckBox)findViewById(R.id.checkBox_h_equal_f);
		hFCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_h_f"));
		
		nLLayout = (RelativeLayout)findViewById(R.id.bt_n_equal_l);
		nLLayout.setOnClickListener(this);
		nLCheckBox = (CheckBox)findViewById(R.id.checkBox_n_equal_l);
		nLCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_n_l"));
		
		inIngLayout = (RelativeLayout)findViewById(R.id.bt_in_equal_ing);
		inIngLayout.setOnClickListener(this);
		inIngCheckBox = (CheckBox)findViewById(R.id.checkBox_in_equal_ing);
		inIngCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_in_ing"));;
		
		enEngLayout = (RelativeLayout)findViewById(R.id.bt_en_equal_eng);
		enEngLayout.setOnClickListener(this);
		enEngCheckBox = (CheckBox)findViewById(R.id.checkBox_en_equal_eng);
		enEngCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_en_eng"));
		
		anAngLayout = (RelativeLayout)findViewById(R.id.bt_an_equal_ang);
		anAngLayout.setOnClickListener(this);
		anAngCheckBox = (CheckBox)findViewById(R.id.checkBox_an_equal_ang);
		anAngCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_an_ang"));
		
		ianIangLayout = (RelativeLayout)findViewById(R.id.bt_ian_equal_iang);
		ianIangLayout.setOnClickListener(this);
		ianIangCheckBox = (CheckBox)findViewById(R.id.checkBox_ian_equal_iang);
		ianIangCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_ian_iang"));
		
		uanUangLayout = (RelativeLayout)findViewById(R.id.bt_uan_equal_uang);
		uanUangLayout.setOnClickListener(this);
		uanUangCheckBox = (CheckBox)findViewById(R.id.checkBox_uan_equal_uang);
		uanUangCheckBox.setChecked(LatinIME.getBooleanPreference("pinyin_fuzzy_uan_uang"));
		selectAllCheckBox.setChecked(isAllChecked());
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		/** 全选或者全不选 **/
		case R.id.bt_pinyin_fuzzy_select_all:
			// Toggled first and then copied. Example: with 3 of 10 checked, select-all is
			// unchecked, so one click sets it true and checks all ten.
			selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
			setAllChecked(selectAllCheckBox.isChecked());
			break;
			
		case R.id.bt_z_equal_zh:
			zhZhCheckBox.setChecked(!zhZhCheckBox.isChecked());
			break;
			
		case R.id.bt_c_equal_ch:
			cChCheckBox.setChecked(!cChCheckBox.isChecked());
			break;
			
		case R.id.bt_s_equal_sh:
			sShCheckBox.setChecked(!sShCheckBox.isChecked());
			break;
			
		case R.id.bt_h_equal_f:
			hFCheckBox.setChecked(!hFCheckBox.isChecked());
			break;
			
		case R.id.bt_n_equal_l:
			nLCheckBox.setChecked(!nLCheckBox.isChecked());
			break;
			
		case R.id.bt_in_equal_ing:
			inIngCheckBox.setChecked(!inIngCheckBox.isChecked());
			break;
			
		case R.id.bt_en_equal_eng:
			enEngCheckBox.setChecked(!enEngCheckBox.isChecked());
			break;
			
		case R.id.bt_an_equal_ang:
			anAngCheckBox.setChecked(!anAngCheckBox.isChecked());
			break;
			
		case R.id.bt_ian_equal_iang:
			ianIangCheckBox.setChecked(!ianIangCheckBox.isChecked());
			break;
			
		case R.id.bt_uan_equal_uang:
			uanUangCheckBox.setChecked(!uanUangCheckBox.isChecked());
			break;
			
		default:
			
			break;
		}
		
		// Unchecking any single box after select-all clears select-all here; checking the last
		// remaining box sets it.
		if(isAllChecked()){
			selectAllCheckBox.setChecked(true);
		} else {
			selectAllCheckBox.setChecked(false);
		}
	}
	
	/**
	 * Reached only from the select-all row in onClick.
	 */
	private void setAllChecked(final boolean state){
		zhZhCheckBox.setChecked(state);
		cChCheckBox.setChecked(state);
		sShCheckBox.setChecked(state);
		hFCheckBox.setChecked(state);
		nLCheckBox.setChecked(state);
		inIngCheckBox.setChecked(state);
		enEngCheckBox.setChecked(state);
		anAngCheckBox.setChecked(state);
		ianIangCheckBox.setChecked(state);
		uanUangCheckBox.setChecked(state);
	}
	
	private boolean isAllChecked(){
		// Short-circuit AND: evaluation stops at the first unchecked box.
		final boolean allChecked = zhZhCheckBox.isChecked() && cChCheckBox.isChecked() && sShCheckBox.isChecked() &&
								   hFCheckBox.isChecked() && nLCheckBox.isChecked() && inIngCheckBox.isChecked() &&
								   enEngCheckBox.isChecked() && anAngCheckBox.isChecked() && ianIangCheckBox.isChecked() &&
								   uanUangCheckBox.isChecked();
		
		return allChecked;
	}
	
	private boolean isAnyChecked(){
		return zhZhCheckBox.isChecked() || cChCheckBox.isChecked() || sShCheckBox.isChecked() ||
				   hFCheckBox.isChecked() || nLCheckBox.isChecked() || inIngCheckBox.isChecked() ||
				   enEngCheckBox.isChecked() || anAngCheckBox.isChecked() || ianIangCheckBox.isChecked() ||
				   uanUangCheckBox.isChecked();
	}
	
	/**
	 * Initials use bits 0 to 4 and finals use bits 8 to 12, leaving bits 5 to 7 clear. Example:
	 * z/zh and in/ing checked give 1 | 256 = 257; all ten give 31 + 7936 = 7967; none gives 0.
	 */
	private int getFuzzyMask(){
		int mask = 0;
		mask |= zhZhCheckBox.isChecked() ? 1 : 0;
		mask |= cChCheckBox.isChecked() ? (1<<1) : 0;
		mask |= sShCheckBox.isChecked() ? (1<<2) : 0;
		mask |= hFCheckBox.isChecked() ? (1<<3) : 0;
		mask |= nLCheckBox.isChecked() ? (1<<4) : 0;
		mask |= inIngCheckBox.isChecked() ? (1<<8) : 0;
		mask |= enEngCheckBox.isChecked() ? (1<<9) : 0;
		mask |= anAngCheckBox.isChecked() ? (1<<10) : 0;
		mask |= ianIangCheckBox.isChecked() ? (1<<11) : 0;
		mask |= uanUangCheckBox.isChecked() ? (1<<12) : 0;
		
		return mask;
	}
}
