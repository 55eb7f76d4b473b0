/*
 * Abstract base for backgrounds that builds a Drawable on first request and keeps it until told to
 * rebuild. getDrawable2 calls the subclass's buildDrawable only while the cache is empty, and
 * clearCache empties it so the next call rebuilds. fromJson yields only gradient backgrounds.
 */
package com.brinotro.chocolateime.background;

import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.util2.UiUtils;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Background implements Serializable {
	
	public final static String TYPE_GRADIENT = "gradient";
	
	/**
	 * Transient, so a deserialized background has no drawable and rebuilds one on its first
	 * getDrawable2 call.
	 */
	private transient Drawable cachedDrawable;
	
	private String type;

	public Background() {
	}
	
	public Background(Drawable cachedDrawable) {
		this.cachedDrawable = cachedDrawable;
	}
	
	public void clearCache() {
		this.cachedDrawable = null;
	}
	
	public final Drawable getDrawable2() {
		if (cachedDrawable == null) {
			cachedDrawable = this.buildDrawable();
		}
		
		return cachedDrawable;
	}
	
	public static Background fromJson(JSONObject json) {
		Background b = null;
		
		if (json != null) {
			// A missing "type" defaults to gradient, so an object with only "colors" still yields
			// a GradientBackground; any other type returns null.
			String type = json.optString("type", TYPE_GRADIENT);
			if (type.equals(TYPE_GRADIENT)) {
				b = new GradientBackground(json);
				b.type = type;
			}
		}
		
		return b;
	}
	
	public final String getType() {
		return this.type;
	}
	
	public void exportPng(String folder, String filename) {
		this.exportPngSized(folder, filename, -1, -1);
	}
	
	public void exportPngSized(String folder, String filename, int width, int height) {
		UiUtils.saveDrawableToPng(this.getDrawable2(), folder + filename + ".png");
	}
	
	protected abstract Drawable buildDrawable();
	public abstract Drawable createDrawable();
	
}
