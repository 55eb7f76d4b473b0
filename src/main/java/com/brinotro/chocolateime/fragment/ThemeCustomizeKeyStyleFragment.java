/*
 * Edits the key background style: a solid colour, transparency, key margin and a corner radius
 * chosen from preset tiles. The fragment is created with a validated alpha and a single-colour
 * GradientBackground, whose values travel as plain ints in the arguments and are read back in
 * onCreate. onCreateView binds those values to a colour picker and two seek bars, and onResume
 * loads the preset tiles from an asset JSON in the background; the grid marks a tile as selected
 * when its corner radius equals the current one.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.background.Background;
import com.brinotro.chocolateime.background.GradientBackground;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.ColorPickerBar;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeCustomizeKeyStyleFragment extends ThemeCustomizeFragmentBase {

    private static final String KEY_BG_COLOR = "theme.customize.key-style.bg.color";

    private static final String KEY_CORNER_RADIUS = "theme.customize.key-style.bg.corner-radius";

    private static final String KEY_MARGIN = "theme.customize.key-style.bg.margin";

    private static final String KEY_ALPHA = "theme.customize.key-style.alpha";

    /**
     * Alpha runs from MIN_VALUE to MAX_ALPHA and margin from MIN_MARGIN to MAX_MARGIN; the seek
     * bars are sized from these bounds.
     */
    public static final int MAX_ALPHA = 100;

    public static final int MIN_VALUE = 0;

    public static final int DEFAULT_ALPHA = 50;

    public static final int MAX_MARGIN = 4;

    public static final int MIN_MARGIN = 0;

    public static final int DEFAULT_MARGIN = 2;

    int bgColor;

    int alpha;

    int cornerRadius;

    int margin;

    /**
     * Built or updated only through updateKeyStyle and null until the first call.
     */
    transient GradientBackground keyStyle;

    KeyStyleAdapter adapter;

    GridView bgGrid;

    KeyStyleLoader loader;

    private ColorPickerBar colorPicker;

    private SeekBar alphaSeekBar;

    private SeekBar marginSeekBar;

    private ScrollView scrollView;

    public static ThemeCustomizeKeyStyleFragment newInstance(int alpha, GradientBackground gb) {
        // Rejects alpha outside 0 to 100 and any gradient with more than one colour with
        // IllegalArgumentException; only the first colour, radius and margin are kept in the
        // arguments.
        if (alpha < 0 || alpha > 100) {
            throw new IllegalArgumentException("Alpha's value should be in [0, 100]");
        }
        int[] colors = gb.getColors();
        if (colors.length > 1) {
            throw new IllegalArgumentException("Should be solid color.");
        }
        Bundle args = new Bundle();
        args.putInt(KEY_BG_COLOR, colors[0]);
        args.putInt(KEY_CORNER_RADIUS, gb.getCornerRadius());
        args.putInt(KEY_MARGIN, gb.getMargin());
        args.putInt(KEY_ALPHA, alpha);
        ThemeCustomizeKeyStyleFragment fragment = new ThemeCustomizeKeyStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getGridItemSize() {
        return this.context.getResources().getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_key_item_height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the defaults are alpha 50, colour 0xffcccccc, corner radius 4 and
        // margin 2; missing keys in a present bundle fall back to the same values.
        if (args == null) {
            alpha = DEFAULT_ALPHA;
            bgColor = 0xffcccccc;
            cornerRadius = 4;
            margin = DEFAULT_MARGIN;

        } else {
            this.bgColor = args.getInt(KEY_BG_COLOR, 0xffcccccc);
            this.alpha = args.getInt(KEY_ALPHA, DEFAULT_ALPHA);
            this.cornerRadius = args.getInt(KEY_CORNER_RADIUS, 4);
            this.margin = args.getInt(KEY_MARGIN, DEFAULT_MARGIN);
        }
    }

    /**
     * First call builds a new GradientBackground from the given alpha, margin and colour. Later
     * calls update the existing object: corner radius comes from the cornerRadius field, margin
     * and colour from the arguments, and the alpha argument is not used.
     */
    void updateKeyStyle(int alpha, int margin, int bgColor) {
        if (keyStyle == null) {
            keyStyle = new GradientBackground(alpha, margin, new int[] {
                bgColor
            });
        } else {
            keyStyle.setCornerRadius(cornerRadius);
            keyStyle.setMargin(margin);
            keyStyle.setColors(new int[] {
                bgColor
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.theme_customize_key_style_fragment, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.customize_fragment_scroll_view);

        bgGrid = (GridView) view.findViewById(R.id.customize_key_style_bg_grid);
        adapter = new KeyStyleAdapter(getBaseActivity());
        bgGrid.setAdapter(adapter);
        bgGrid.setOnItemClickListener(new KeyStyleItemClickListener(this));

        colorPicker = (ColorPickerBar) view.findViewById(R.id.customize_key_style_bg_color_picker);
        colorPicker.setParentScrollView(scrollView);
        colorPicker.setOnColorChangedListener(new KeyStyleColorListener(this));

        alphaSeekBar = (SeekBar) view.findViewById(R.id.customize_key_style_alpha_seekbar);
        // The bar covers 0 to 100 and is inverted, so alpha 30 is shown as progress 70 and the
        // default 50 sits mid-way.
        alphaSeekBar.setMax(MAX_ALPHA - MIN_VALUE);
        alphaSeekBar.setProgress(MAX_ALPHA - alpha);
        alphaSeekBar.setOnSeekBarChangeListener(new KeyStyleAlphaListener(this));

        marginSeekBar = (SeekBar) view.findViewById(R.id.customize_key_style_margin_seekbar);
        marginSeekBar.setMax(MAX_MARGIN - MIN_MARGIN);
        // Margin maps straight onto progress: margin 2 is progress 2 on a bar of 0 to 4.
        marginSeekBar.setProgress(margin - MIN_MARGIN);
        marginSeekBar.setOnSeekBarChangeListener(new KeyStyleSizeListener(this));

        colorPicker.setColor(bgColor);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPresets();
    }

    private void loadPresets() {
        // A new loader is started only when none exists or the previous one was cancelled, so
        // repeated resumes do not reload.
        if (null == loader || loader.isCancelled()) {
            loader = new KeyStyleLoader();
            ProtocolRunner.start(loader, new KeyStyleLoadListener(this));
        }
    }

    /**
     * Fills drawables in the background from the key-style preset asset; unlike the background
     * grid it adds no camera or gallery tiles.
     */
    class KeyStyleLoader extends BroadcastTask {

        List<Background> drawables;

        private KeyStyleLoader() {}

        @Override
        public void execute() throws Exception {
            InputStream is = null;
            String str = "";
            try {
                is = ThemeCustomizeKeyStyleFragment.this.context.getAssets().open(
                        "theme_customize" + File.separator + "pre_defined_key_bg.json");
                str = UiUtils.readStreamToString(is);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
            }
            // The list is left empty when the asset cannot be read; a malformed asset makes the
            // JSONArray constructor throw out of execute.
            drawables = new ArrayList<Background>();
            if (!TextUtils.isEmpty(str)) {
                JSONArray jsonArray = new JSONArray(str);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    Background drawable = Background.fromJson(jsonObj);
                    drawables.add(drawable);
                }
            }
        }
    }

    class KeyStyleAdapter extends HolderAdapter<Background> {

        public KeyStyleAdapter(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        protected Holder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.theme_customize_key_grid_item, parent, false);
            return new KeyStyleViewHolder(view);
        }

        @Override
        protected void bindViewHolder(int position, Holder holder) {
            Background bg = (Background) getItem(position);
            KeyStyleViewHolder h = (KeyStyleViewHolder) holder;
            h.image.setImageDrawable(bg.getDrawable2());
            boolean selected = false;
            // Selection is by corner radius alone, so every gradient tile sharing the current
            // radius is bordered and non-gradient tiles never are.
            if (bg instanceof GradientBackground) {
                GradientBackground gb = (GradientBackground) bg;
                selected = gb.getCornerRadius() == cornerRadius;
            }
            if (selected) {
                h.container.setBackgroundResource(R.drawable.theme_customize_grid_selected_border);
            } else {
                // The border is cleared explicitly because recycled item views may still carry it
                // from an earlier selected position.
                h.container.setBackgroundDrawable(null);
            }
        }

        protected class KeyStyleViewHolder extends Holder {

            public View itemView;

            public ViewGroup container;

            public ImageView image;

            public KeyStyleViewHolder(View itemView) {
                super(0);
                this.itemView = itemView;
                container = (ViewGroup) itemView.findViewById(R.id.item_container);
                image = (ImageView) itemView.findViewById(R.id.item_image);
            }

            @Override
            protected View getRootView() {
                return itemView;
            }
        }
    }
}
