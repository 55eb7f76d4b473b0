/*
 * Lets the user walk the device's storage as a list and step back up with the back key. onCreate
 * lists the directory given in the "filepath" extra, or the external storage root when that extra
 * is absent or the path does not exist. listFiles builds each listing and FileListAdapter draws
 * it. The adapter reads the activity's files and parentDir fields: while parentDir is non-null,
 * rows 0 and 1 show as "back to root" and "back to parent". Each back press replaces files with
 * the parent's listing, and above the root it lists the mounted storage volumes instead.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowseActivity extends BaseActivity {

    /**
     * The context and resources are read by the adapter to inflate rows and load the two
     * placeholder labels.
     */
    Context context;

    Resources resources;

    FileListAdapter adapter;
    
    /**
     * A directory listing holds the root and parent placeholders at indexes 0 and 1, followed by
     * the children.
     */
    List<File> files = new ArrayList<File>();
    
    private ListView fileList;

    /**
     * The directory the next back press will list. It is null while the volume list is shown, and
     * that null also tells the adapter to draw rows 0 and 1 as plain files.
     */
    File parentDir;
    
    /**
     * This comes from StoragePaths, and its length is the yardstick onKeyDown uses to judge how
     * far up the back key has gone.
     */
    String rootPath;
    
    private String filePath;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        setupActionBar();
        context = this;
        resources = context.getResources();
        rootPath = StoragePaths.getExternalRootPath();
        
        filePath = getIntent().getStringExtra("filepath");
        
        this.fileList = (ListView) findViewById(R.id.list_file_browse); 
        if(filePath == null){
            this.files = this.listFiles(new File(rootPath), false);
            this.parentDir = new File(rootPath).getParentFile();
            
        }else{
            File file = new File(filePath);
            if (!file.exists()) {
                this.files = this.listFiles(new File(rootPath), false);
                this.parentDir = new File(rootPath).getParentFile();
            } else {
                this.files = this.listFiles(file, false);
                // A back press from here lists the parent of the directory that was passed in.
                this.parentDir = file.getParentFile();
            }
        }
        this.adapter = new FileListAdapter(this.files);
        this.fileList.setAdapter(this.adapter);
        // The click listener is handed this activity rather than the list.
        this.fileList.setOnItemClickListener(new FileBrowseItemClickListener(this));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no parent left, which is the case while the volume list is showing, back falls
            // through to the default handling.
            if (this.parentDir == null) {
                return super.onKeyDown(keyCode, event);
            }

            if (this.parentDir == null || !this.parentDir.exists()) {
                return super.onKeyDown(keyCode, event);
            }

            // Path lengths stand in for depth. A parent path more than one character shorter than
            // rootPath counts as above the root, and one exactly one character shorter counts as
            // the root's own level. With a 20-character rootPath, a 10-character parent leads to
            // the volume list and a 19-character parent is listed normally.
            if (this.parentDir.getAbsolutePath().length() < (this.rootPath.length() - 1)) {
                // Above the storage root: list the mounted storage volumes
                if (StoragePaths.getStorageVolumePaths() == null) {
                    // With no volume paths there is nothing to show above the root, so the key
                    // goes to the default handling.
                    return super.onKeyDown(keyCode, event);
                }
                // This is cleared before listing so the adapter draws every volume by its own
                // name, including the first two, instead of as the root and parent placeholders.
                this.parentDir = null;
                this.files = listFiles(parentDir, true);
                this.adapter.setFiles(files);
                this.adapter.notifyDataSetChanged();
            } else if (this.parentDir.getAbsolutePath().length() == (this.rootPath.length() - 1)) {
                this.files = this.listFiles(this.parentDir, false);
                this.adapter.setFiles(files);
                this.adapter.notifyDataSetChanged();
                // At the root's level the next step up is taken straight from the path, not from
                // the listing.
                this.parentDir = new File(parentDir.getParent());
            } else {
                this.files = this.listFiles(this.parentDir, false);
                this.adapter.setFiles(files);
                this.adapter.notifyDataSetChanged();
                // Index 1 of a directory listing is that directory's parent, so this moves
                // parentDir up one level. For example, after /a/b/c is listed, parentDir becomes
                // /a/b.
                this.parentDir = files.get(1);
            }

            // Consuming the key keeps the activity open while the user navigates.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * With isParentNull set, this returns the mounted volumes and ignores parentDir. Otherwise it
     * returns the root, the parent and then the sorted children of an existing parentDir, or an
     * empty list if parentDir is null or missing.
     */
    List<File> listFiles(File parentDir, boolean isParentNull){
        List<File> files = new ArrayList<File>();
        if(isParentNull){
            String[] mountPaths = StoragePaths.getStorageVolumePaths();
            if (mountPaths != null) {
                for (int i = 0; i < mountPaths.length; i++) {
                    files.add(new File(mountPaths[i]));
                }
            }
        }else{
            if(parentDir != null && parentDir.exists()){
                // The first two entries stand for "back to root" and "back to parent"
                files.add(new File(rootPath));
                files.add(new File(parentDir.getParent()));
                List<File> listFiles =  FileUtils.listFilesSorted(parentDir.getAbsolutePath());
                files.addAll(listFiles);
            }
        }
        
       return files;
    }
    
    /**
     * Holds a row's views so that a recycled row can skip the findViewById lookups.
     */
    class FileItemViewHolder {

        TextView  name;

        ImageView icon;

        ImageView arrow;

    }

    /**
     * Callers that swap the list with setFiles must then call notifyDataSetChanged, as onKeyDown
     * does.
     */
    class FileListAdapter extends BaseAdapter {

        private List<File> files;

        public FileListAdapter(List<File> files) {
            this.files = files;
        }

        public void setFiles(List<File> files) {
            this.files = files;
        }
        
        public List<File> getFiles(){
            return this.files;
        }
        
        @Override
        public int getCount() {
            return this.files.size();
        }

        @Override
        public Object getItem(int position) {
            return this.files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id is stable only within one listing.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemViewHolder holder = new FileItemViewHolder();
            View view = null;
            // New rows are inflated and tagged with their holder; recycled rows reuse the holder
            // already in their tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.file_browse_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.img_file_icon);
                holder.name = (TextView) view.findViewById(R.id.text_file_name);
                holder.arrow = (ImageView) view.findViewById(R.id.img_file_arrow);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FileItemViewHolder) view.getTag();
            }
            File file = this.files.get(position);
            // The placeholder labels depend on the activity's parentDir, not on the files at these
            // positions. When parentDir is null, as in the volume list, rows 0 and 1 fall through
            // to the normal branch.
            if ((position == 0 || position == 1) && parentDir != null) {
                if (position == 0) {
                    holder.name.setText(resources.getString(R.string.browse_file_return_root_path));
                    holder.icon.setImageResource(R.drawable.folder);
                    holder.arrow.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    holder.name.setText(resources.getString(R.string.browse_file_return_last_path));
                    holder.icon.setImageResource(R.drawable.folder);
                    holder.arrow.setVisibility(View.VISIBLE);
                }
            } else {

                if (file != null && file.exists()) {
                    holder.name.setText(file.getName());
                    // Directories get the folder icon and the arrow; other files get the file icon
                    // with the arrow hidden.
                    if (file.isDirectory()) {
                        holder.icon.setImageResource(R.drawable.folder);
                        holder.arrow.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setImageResource(R.drawable.file);
                        holder.arrow.setVisibility(View.GONE);
                    }
                }
            }

            return view;
        }

    }
    
}
