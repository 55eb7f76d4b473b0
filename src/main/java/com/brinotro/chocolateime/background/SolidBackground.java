package com.brinotro.chocolateime.background;

import com.brinotro.chocolateime.util2.UiUtils;

import org.json.JSONObject;

/**
 * Gradient background that its int constructor limits to one color, with zero radius and margin.
 * Its export writes a solid PNG of the first color instead of JSON.
 */
public class SolidBackground extends GradientBackground {
	
	public SolidBackground(int color) {
		super(0, 0, new int[] { color });
	}

	public SolidBackground(JSONObject json) {
		super(json);
	}
	
	@Override
	public void exportPngSized(String folder, String filename, int width,
		int height) {
		UiUtils.saveSolidColorPng(colors[0], folder + filename + ".png");
	}
}
