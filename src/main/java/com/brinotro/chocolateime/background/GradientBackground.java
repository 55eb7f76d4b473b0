/*
 * Describes a rectangle filled with one or more colors, with a corner radius and a margin, and
 * turns it into a GradientDrawable: a top-to-bottom gradient for several colors, a solid fill for
 * one. A positive margin wraps the result in an InsetDrawable. The JSON constructor reads the same
 * keys that exportPngSized writes. Each setter changes state and then calls clearCache, so the
 * base class rebuilds the drawable on the next getDrawable2.
 */
package com.brinotro.chocolateime.background;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.ColorUtils;
import com.brinotro.chocolateime.util2.UiUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradientBackground extends Background {
	
	protected int cornerRadius;
	protected int margin = 0;

	/**
	 * Held by reference: setAlpha and setInverted rewrite it in place, so an array passed in or
	 * returned by getColors sees those changes.
	 */
	protected int[] colors;
	
	public GradientBackground(int... colors) {
		this(0, 0, colors);
	}
	
	public GradientBackground(int corner, int margin, int... colors) {
		this.colors = colors;
		
		this.cornerRadius = corner;
		this.margin = margin;
	}
	
	public GradientBackground(JSONObject json) {
		JSONArray colorArray = json.optJSONArray("colors");
		this.colors = new int[colorArray.length()];

		for (int i = 0; i < colors.length; ++i) {
			// A missing entry falls back to opaque white.
			colors[i] = Color.parseColor(colorArray.optString(i, "#FFFFFFFF"));
		}
		
		this.cornerRadius = json.optInt("cornerRadius", 0);
		this.margin = json.optInt("margin", 0);
		// With no non-zero "margin", a "padding" value is used instead and converted from pixels
		// to dp.
		if (margin == 0) {
			margin = json.optInt("padding", 0);
			if (margin != 0) {
				margin = UiUtils.pxToDp(ChocolateIME.appContext, margin);
			}
		}
	}
	
	public void setColors(int... colors) {
		this.colors = colors;
		this.clearCache();
	}
	
	public void setAlpha(int alpha) {
		if (alpha > 100) {
			alpha = 100;
		} else if (alpha < 0) {
			alpha = 0;
		}
		
		// Percent becomes 0..255 with integer division: 50 gives 127, 100 gives 255.
		int alpha255 = alpha * 255 / 100;
		
		for (int i = 0, len = colors.length; i < len; ++i) {
			colors[i] = ColorUtils.withAlpha(colors[i], alpha255);
		}
		
		this.clearCache();
	}
	
	public void setInverted(boolean inverted) {
		for (int i = 0, len = colors.length; i < len; ++i) {
			colors[i] = ColorUtils.shiftBrightness(colors[i], inverted);
		}
		
		this.clearCache();
	}
	
	public void setCornerRadius(int corner) {
		this.cornerRadius = corner;
		this.clearCache();
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
		this.clearCache();
	}
	
	public int[] getColors() {
		return colors;
	}
	
	public int getCornerRadius() {
		return cornerRadius;
	}
	
	public int getMargin() {
		return margin;
	}
	
	@Override
	protected Drawable buildDrawable() {
		Drawable d;
		GradientDrawable g = null;
		
		// With two or more colors a gradient is built; one color takes the solid-fill branch,
		// which reads colors[0].
		if (colors.length > 1) {
			d = g = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
			
			// Set the linear gradient type explicitly.
			g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		} else {
			d = g = new GradientDrawable();
			g.setColor(colors[0]);
		}
		
		g.setShape(GradientDrawable.RECTANGLE);
		g.setCornerRadius(UiUtils.dpToPixels(cornerRadius));
		// Radius and margin are held in dp and converted to pixels here; a margin of 0 or below
		// adds no inset.
		if (margin > 0) {
			d = new InsetDrawable(d, UiUtils.dpToPixels(margin));
		}
		
		return d;
	}

	@Override
	public Drawable createDrawable() {
		return buildDrawable();
	}
	
	@Override
	public void exportPngSized(String folder, String filename, int width, int height) {
		// Writes the settings as folder + filename + ".json" rather than an image, creating the
		// folder first if needed.
		File dir = new File(folder);
		if (dir.exists() == false || dir.isFile()) {
			dir.mkdirs();
		}
		
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			json.put("type", Background.TYPE_GRADIENT);
			
			JSONArray colors = new JSONArray();
			for (int c : this.colors) {
				colors.put(ColorUtils.toHexString(c));
			}
			json.put("colors", colors);
			json.put("cornerRadius", this.cornerRadius);
			json.put("margin", this.margin);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Skips writing when a failed put left fewer than three keys.
		if (json.length() < 3) {
			return;
		}
		
		FileWriter fw = null;
		try {
			// folder is joined to filename directly, so it must end with a path separator.
			fw = new FileWriter(folder + filename + ".json");
			fw.write(json.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fw);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares radius, margin and color contents, so a SolidBackground equals a
		// GradientBackground with the same single color and settings.
		boolean bR = false;
		if (null!=o) {
			if (o==this) {
				bR = true;
			} else if (o instanceof GradientBackground) {
				GradientBackground g = (GradientBackground)o;
				bR = (this.cornerRadius==g.cornerRadius &&
					this.margin == g.margin && Arrays.equals(this.colors, g.colors));
			}
		}
		return bR;
	}
}
