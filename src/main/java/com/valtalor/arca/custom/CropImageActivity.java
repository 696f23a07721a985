package com.valtalor.arca.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture in the "path" extra to its centered square: a circle with transparent corners
 * (PNG) for CROP_IMAGE_CIRCLE, the plain square (JPEG) for CROP_IMAGE_RECT. OK writes it to the
 * cache dir and returns RESULT_OK with its "path"; the caller deletes that file.
 */
public class CropImageActivity extends AppCompatActivity {

    @BindView(R.id.img) ImageView mImgView;
    @BindView(R.id.btnOk) View mOkView;

    private int mMode;
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        initViews();
        initData(getIntent());
        showData();
    }

    private void initViews() {
        ButterKnife.bind(this);

        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initData(Intent intent) {
        mMode = intent.getIntExtra("mode", TakeImageActivity.CROP_IMAGE_CIRCLE);
        // The caller passes "" when it could not save the picture; that decodes to null.
        Bitmap source = BitmapFactory.decodeFile(intent.getStringExtra("path"));
        if (source != null) {
            mCropped = crop(source);
        }
    }

    private void showData() {
        if (mCropped == null) {
            finish();
            return;
        }
        mImgView.setImageBitmap(mCropped);
    }

    private Bitmap crop(Bitmap source) {
        if (mMode == TakeImageActivity.CROP_IMAGE_CIRCLE) return ImageUtil.round(source);
        int size = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
    }

    private void save() {
        try {
            boolean circle = mMode == TakeImageActivity.CROP_IMAGE_CIRCLE;
            File file = File.createTempFile("crop", circle ? ".png" : ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            mCropped.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

}
