/*
 * Lets the user pick a keyboard background from a grid of presets, a solid colour, or a photo
 * taken with the camera or picked from the gallery, plus a mask colour laid over it. Starting
 * values come from the arguments set by newInstance and are read in onCreate before onCreateView
 * builds the pickers and grid. A photo goes capture or pick, then crop, through three activity
 * results chained in onActivityResult, and the cropped file is stored in the host under a fixed
 * key. The camera and crop steps share one cached temp-file URI, and presets are loaded off the
 * asset JSON each time the fragment resumes without a live loader.
 */
package com.brinotro.chocolateime.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.BaseActivity;
import com.brinotro.chocolateime.adapter.HolderAdapter;
import com.brinotro.chocolateime.background.Background;
import com.brinotro.chocolateime.background.ImageFileBackground;
import com.brinotro.chocolateime.background.ResourceBackground;
import com.brinotro.chocolateime.background.SolidBackground;
import com.brinotro.chocolateime.imagecrop.CropActivity;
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

public class ThemeCustomizeBackgroundFragment extends ThemeCustomizeFragmentBase {

    private static final String BACKGROUND_FILE_NAME = "octopusbackgroudimage.png";

    private static final String KEY_DRAWABLE = "theme.customize.background.drawable";

    private static final String KEY_MASK_COLOR = "theme.customize.background.mask-color";

    /**
     * Evaluated once when the class initializes, so ChocolateIME.appContext must already be set by
     * then or class loading fails with a NullPointerException.
     */
    private static final String BACKGROUND_DIR = ChocolateIME.appContext.getFilesDir().toString()
            + File.separator + "imgbackground";

    /**
     * Fixed-name file inside BACKGROUND_DIR, exposed for other classes; nothing in this class
     * reads or writes it.
     */
    public static final String BACKGROUND_IMAGE_PATH = BACKGROUND_DIR
            + File.separator + BACKGROUND_FILE_NAME;

    /**
     * The three request codes must stay distinct, since onActivityResult tells the pick, capture
     * and crop results apart only by this number.
     */
    private final static int REQUEST_PICK_IMAGE = 1;

    private final static int REQUEST_CAPTURE_IMAGE = 2;

    private final static int REQUEST_CROP_IMAGE = 3;

    /**
     * Initial mask colour from the arguments; 0 when none were given.
     */
    int maskColor;

    /**
     * Currently selected background; the grid marks an item as selected by equals() against it,
     * and a finished crop replaces it.
     */
    transient Background backgroundDrawable;

    BackgroundLoader loader;

    BackgroundAdapter adapter;

    GridView gridView;

    private ScrollView scrollView;

    private ColorPickerBar colorPicker;

    private ColorPickerBar maskColorPicker;

    /**
     * Lazily created by getCameraUri and then reused, so the camera output and the crop output
     * point at the same file for the life of this fragment instance.
     */
    private Uri cameraUri;

    public static ThemeCustomizeBackgroundFragment newInstance(int mk, Background background) {
        Bundle args = new Bundle();
        // putSerializable means the passed Background must be serializable; a null background is
        // allowed and leaves the colour picker untouched in onCreateView.
        args.putSerializable(KEY_DRAWABLE, background);
        args.putInt(KEY_MASK_COLOR, mk);
        ThemeCustomizeBackgroundFragment fragment = new ThemeCustomizeBackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getGridItemSize() {
        return this.context.getResources().getDimensionPixelSize(R.dimen.theme_customize_fragments_grid_item_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reset both fields first so a missing arguments bundle yields no background and mask
        // colour 0 rather than leftover values.
        backgroundDrawable = null;
        maskColor = 0;
        if (args != null) {
            backgroundDrawable = (Background) args.getSerializable(KEY_DRAWABLE);
            maskColor = args.getInt(KEY_MASK_COLOR, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.theme_customize_background_fragment, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.customize_fragment_scroll_view);
        gridView = (GridView) view.findViewById(R.id.customize_bg_grid);
        adapter = new BackgroundAdapter(getBaseActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new BackgroundItemClickListener(this));

        colorPicker = (ColorPickerBar) view.findViewById(R.id.customize_bg_color_picker);
        colorPicker.setParentScrollView(scrollView);
        colorPicker.setOnColorChangedListener(new ThemeBackgroundColorListener(this));

        maskColorPicker = (ColorPickerBar) view.findViewById(R.id.customize_bg_mask_color_picker);
        maskColorPicker.setParentScrollView(scrollView);
        maskColorPicker.setOnColorChangedListener(new ThemeMaskColorListener(this));
        maskColorPicker.setColor(this.maskColor);

        // With a solid background the picker shows its first colour and leaves the default state;
        // any other background type puts the picker in its default state instead. With no
        // background neither call is made.
        if (null != this.backgroundDrawable) {
            if (backgroundDrawable instanceof SolidBackground) {
                int[] colors = ((SolidBackground) backgroundDrawable).getColors();
                int color = colors[0];
                colorPicker.setDefaultColorStatus(false);
                colorPicker.setColor(color);

            } else {
                colorPicker.setDefaultColorStatus(true);
            }
        }
        return view;
    }

    /**
     * 相机
     */
    final void launchCamera() {
        // The full-size photo is written to the temp-file URI through EXTRA_OUTPUT, which is why
        // the capture result is later read from getCameraUri rather than from the returned intent.
        // If no camera app exists a toast is shown instead.
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri());
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException anfe) {
            UiUtils.showToastBottom(this.context, this.resources
                    .getString(R.string.geek_mode_start_camera),
                    Toast.LENGTH_SHORT);
            anfe.printStackTrace();
        }
    }

    /**
     * 相册
     */
    final void pickFromGallery() {
        try {
            // ACTION_PICK is only tried when external storage is mounted; otherwise the user sees
            // a toast and nothing is launched.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else {
                UiUtils.showToastBottom(this.context, this.resources
                        .getString(R.string.geek_mode_sd_card_unusedable),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            // If the ACTION_PICK launch throws, a generic ACTION_GET_CONTENT request for images is
            // tried with the same request code, and if that fails too the tap does nothing.
            try {
                Intent innerIntent = new Intent();
                innerIntent.setType("image/*");
                innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(innerIntent, REQUEST_PICK_IMAGE);
            } catch (Exception e1) {
                // no activity is available to pick an image
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPresets();
    }

    private void loadPresets() {
        // Starts a new loader only when none exists or the previous one was cancelled, so repeated
        // resumes do not reload the presets while a loader is kept.
        if (null == loader || loader.isCancelled()) {
            loader = new BackgroundLoader();
            ProtocolRunner.start(loader, new ThemeBackgroundLoadListener(this));
        }
    }

    private void startCrop(Uri uri, int requestCode) {
        // The crop screen gets the source image, the host's style and mode as aspect values, and
        // the same temp-file URI as its output.
        Intent cropIntent = new Intent(this.context, CropActivity.class);
        cropIntent.putExtra("image_uri", uri);
        cropIntent.putExtra("aspectX", host.getStyle());
        cropIntent.putExtra("aspectY", host.getMode());
        cropIntent.putExtra("output", getCameraUri());
        startActivityForResult(cropIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            // Load the image from gallery
            if (resultCode == Activity.RESULT_OK) {
                // A gallery result with no data URI is reported with a toast; a cancelled pick
                // falls through silently because only RESULT_OK is handled.
                if (data == null || data.getData() == null) {
                    UiUtils.showToastBottom(this.context, this.resources
                            .getString(R.string.geek_crop_picture_error),
                            Toast.LENGTH_SHORT);
                } else {
                    startCrop(data.getData(), REQUEST_CROP_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera returns no data URI when EXTRA_OUTPUT is used, so the file written to
                // the cached temp URI is cropped instead.
                Uri cameraUri = getCameraUri();
                if (cameraUri == null) {
                    UiUtils.showToastBottom(this.context, this.resources
                            .getString(R.string.geek_crop_picture_error),
                            Toast.LENGTH_SHORT);
                } else {
                    startCrop(cameraUri, REQUEST_CROP_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // A successful crop enables the mask picker and puts the background colour picker in
            // its default state, since an image now replaces any solid colour. The result path is
            // read from the crop_image_path extra.
            if (resultCode == Activity.RESULT_OK && data != null) {
                maskColorPicker.setDefaultColorStatus(false);
                maskColorPicker.setEnabled(true);
                maskColorPicker.invalidate();
                colorPicker.setDefaultColorStatus(true);
                applyCroppedImage(data.getStringExtra("crop_image_path"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void applyCroppedImage(String path) {
        try {
            backgroundDrawable = new ImageFileBackground(path);
            // Any failure building the image background or storing it in the host is caught,
            // logged and shown as a toast, leaving the grid unrefreshed.
            host.putValue("theme.customize.keyboard.background.drawable", backgroundDrawable);
            adapter.notifyDataSetChanged();
        } catch (Throwable t) {
            t.printStackTrace();
            UiUtils.showToastBottom(this.context, this.resources
                    .getString(R.string.geek_read_crop_picture_error),
                    Toast.LENGTH_SHORT);
        }
    }

    private Uri getCameraUri() {
        // Creates the directory and an empty temp.png on first call only; a failed createNewFile
        // is just logged and the URI is still built from the path.
        if (cameraUri == null) {
            String path = getCacheDirPath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            path = path + File.separator + "temp.png";
            file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cameraUri = Uri.fromFile(file);
        }
        return cameraUri;
    }

    private String getCacheDirPath() {
        int type = 0;
        String cacheDirPath = null;
        // External cache's pic subfolder is used only when storage is mounted and
        // getExternalCacheDir returns a directory; in every other case, including a thrown error,
        // type stays 0 and the internal BACKGROUND_DIR is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    cacheDirPath = cacheDir.getPath();
                    cacheDirPath += File.separator + "pic";
                    type = 1;
                }
            } catch (Throwable t) {
                type = 0;
                cacheDirPath = null;
            }
        }
        if (type == 0) {
            cacheDirPath = BACKGROUND_DIR; // fall back to internal storage
        }
        return cacheDirPath;
    }

    /**
     * Builds the preset list in the background; drawables is only filled once execute has run.
     */
    class BackgroundLoader extends BroadcastTask {

        List<Background> drawables;

        private BackgroundLoader() {}

        @Override
        public void execute() throws Exception {
            InputStream is = null;
            String str = "";
            try {
                is = ThemeCustomizeBackgroundFragment.this.context.getAssets().open(
                        "theme_customize" + File.separator + "pre_defined_keyboard_bg.json");
                str = UiUtils.readStreamToString(is);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // is is still null if open() failed.
                IoUtils.closeQuietly(is);
            }
            // The camera and gallery tiles always sit at positions 0 and 1, ahead of the asset
            // presets, and remain the only two entries when the asset cannot be read.
            drawables = new ArrayList<Background>();
            drawables.add(new ResourceBackground("camera", R.drawable.theme_customize_ic_camera));
            drawables.add(new ResourceBackground("gallery", R.drawable.theme_customize_ic_gallery));
            if (!TextUtils.isEmpty(str)) {
                // A malformed asset makes the JSONArray constructor throw JSONException out of
                // execute, so no list is built from it.
                JSONArray jsonArray = new JSONArray(str);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed to Background.fromJson as is.
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    Background drawable = Background.fromJson(jsonObj);
                    drawables.add(drawable);
                }
            }
        }
    }

    class BackgroundAdapter extends HolderAdapter<Background> {

        public BackgroundAdapter(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        protected Holder createViewHolder(int position, ViewGroup parent, LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.theme_customize_background_grid_item, parent,
                    false);
            return new BackgroundViewHolder(view);
        }

        @Override
        protected void bindViewHolder(int position, Holder holder) {
            Background bg = (Background) getItem(position);
            BackgroundViewHolder h = (BackgroundViewHolder) holder;
            h.image.setImageDrawable(bg.getDrawable2());
            // Camera and gallery tiles are resource backgrounds and are nulled here so they never
            // show the selection ring, even if equal to the current background.
            if (bg instanceof ResourceBackground) {
                bg = null;
            }
            boolean selected = (bg != null) && bg.equals(backgroundDrawable);
            if (selected) {
                h.container.setBackgroundResource(R.drawable.theme_customize_grid_selected_ring);
            } else {
                // The ring is cleared explicitly because recycled item views may still carry it
                // from an earlier selected position.
                h.container.setBackgroundDrawable(null);
            }
        }

        protected class BackgroundViewHolder extends Holder {

            public View itemView;

            public ViewGroup container;

            public ImageView image;

            public BackgroundViewHolder(View itemView) {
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
