// Stands in for the multi-image-selector library's picker: the image files in Pictures and DCIM as
// a grid to tick (and a camera cell), returning the ticked paths as "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.adapter.MainGridAdapter;

public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected;
    private int max;
    private int offset;
    private File photo;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        offset = intent.getBooleanExtra("show_camera", false) ? 1 : 0;
        max = intent.getIntExtra("select_count_mode", 1) == 0 ? 1 : intent.getIntExtra("max_select_count", 9);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        selected = defaults == null ? new ArrayList<String>() : new ArrayList<>(defaults);
        // Images are found here by walking Pictures and DCIM on disk, unlike the library, which
        // asks the MediaStore for all images and groups them by folder.
        list(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        list(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(24, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, -1, 1));
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        bar.addView(done);

        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + offset;
            }

            @Override
            public Object getItem(int position) {
                return position < offset ? null : images.get(position - offset);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position < offset) {
                    TextView camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.LTGRAY);
                    camera.setLayoutParams(new AbsListView.LayoutParams(-1, size));
                    return camera;
                }
                String path = (String) getItem(position);
                CheckBox tick = new CheckBox(MultiImageSelectorActivity.this);
                tick.setClickable(false);
                tick.setFocusable(false);
                tick.setChecked(selected.contains(path));
                return MainGridAdapter.imageCell(MultiImageSelectorActivity.this, path, size, tick);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
                } else if (path == null) {
                    takePhoto();
                } else {
                    // In single mode (max 1), a tap here only ticks the image, while the library
                    // returns it at once.
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, -1, -2);
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        showCount();
    }

    private void list(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                list(f);
            } else if (f.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(f.getPath());
            }
        }
    }

    private void showCount() {
        done.setText("完成(" + selected.size() + "/" + max + ")");
    }

    private void takePhoto() {
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        photo.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null) {
            selected.add(photo.getPath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        finish();
    }
}
