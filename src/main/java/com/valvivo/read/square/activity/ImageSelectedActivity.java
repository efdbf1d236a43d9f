/*
 * Shows a grid of device images from ImageUtils and lets the user either pick images or take a new
 * photo, sharing chosen paths through the static AppContext.imgPathList. Grid position 0 launches
 * the camera, which writes into a timestamped JPEG under AppConfig.SQUARE_IMAGE. Every other
 * position is passed to ImageSelectAdapter to toggle its selection. A successful camera result
 * adds that path to the shared list, registers it with the media scanner and closes the screen.
 */
package com.valvivo.read.square.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.adapter.ImageSelectAdapter;
import com.valvivo.read.util.FileUtil;
import com.valvivo.read.util.image.ImageUtils;

import java.io.File;
import java.util.List;

public class ImageSelectedActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView leftButton;
    @ViewInject(R.id.navigation_title)
    TextView title;
    @ViewInject(R.id.gv_imageselect)
    GridView gridView;

    private ImageSelectAdapter adapter;
    /**
     * Kept in a field because onActivityResult reads the path from here, not from the returned
     * intent.
     */
    private String imagePath;       //camera 拍摄所得图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selected);
        ViewUtils.inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from the camera or another screen rebuilds the
        // adapter from a fresh image list.
        loadImages();
    }

    private void loadImages() {
        leftButton.setVisibility(View.VISIBLE);
        title.setText("相册");
        List<String> imagePathList = ImageUtils.getImagePaths();
        adapter = new ImageSelectAdapter(imagePathList, this);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first cell is the camera entry; any other position is an image handed to the
                // adapter.
                if (position == 0) {
                    // The cap counts every path already in the shared list: with 8 stored the
                    // camera opens, and with 9 only the toast is shown.
                    if (AppContext.imgPathList.size() >= 9) {
                        showToast("最多上传9张图片！");
                    } else {
                        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File dic = new File(AppConfig.SQUARE_IMAGE);
                        // The directory is created before launch so the camera app has somewhere
                        // to write the file.
                        if (!dic.exists()) {
                            dic.mkdirs();
                        }
                        // The name is built by plain string concatenation, so SQUARE_IMAGE must
                        // end with a separator for the file to land inside the directory.
                        File imgFile = new File(AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg");
                        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                        imagePath = imgFile.getAbsolutePath();

                        // Request code 1 is the only one onActivityResult accepts.
                        startActivityForResult(imageCapture, 1);
                    }

                } else {
                    adapter.setCheck(position, view);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture adds nothing, so the unused imagePath is dropped.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AppContext.imgPathList.add(imagePath);
            FileUtil.scanFile(imagePath);
            // The screen closes as soon as the photo is recorded, returning to whichever screen
            // opened it.
            AppManager.getAppManager().finishActivity();
        }
    }

    @OnClick({R.id.navigation_left_btn, R.id.tv_imgselect_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                AppManager.getAppManager().finishActivity();
                break;
            // Confirm only closes the screen; this class writes nothing to the shared list here.
            case R.id.tv_imgselect_sure:
                AppManager.getAppManager().finishActivity();
                break;
        }
    }
}
