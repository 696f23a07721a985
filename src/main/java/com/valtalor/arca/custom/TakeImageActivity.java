/*
 * Base activity that gets a picture from the camera or the gallery, runs it through a crop screen
 * and hands the result to the subclass through showImage. getImageDialog first makes sure camera
 * and storage permissions are granted, asking for them if needed and resuming from
 * onRequestPermissionsResult, then offers the two sources. Each source returns through
 * onActivityResult. There, a background task saves the bitmap to a temporary file, possibly
 * rotates it, saves it again and sends it to CropImageActivity with the crop mode. The crop screen
 * returns a file path, which is decoded, shown and deleted.
 */
package com.valtalor.arca.custom;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.util.FileUtil;
import com.valtalor.arca.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TakeImageActivity extends AppCompatActivity {

    /**
     * Crop modes sent to the crop screen as the "mode" extra; the public getImageDialog() uses
     * circle.
     */
    public static final int CROP_IMAGE_CIRCLE = 0;
    public static final int CROP_IMAGE_RECT = 1;

    /**
     * Request codes that send each returning result to its branch of onActivityResult.
     */
    private static final int REQUEST_CAMERA = 900;
    private static final int REQUEST_GALLERY = 901;
    private static final int REQUEST_CROP = 902;

    private int mCropMode;
    /**
     * Assigned each time the camera is launched; null means no output file could be created.
     */
    private File mCameraPicture;
    private ProgressDialog mDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that are not RESULT_OK are ignored, and the flow simply stops.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case REQUEST_CAMERA:
                    // With EXTRA_OUTPUT the camera writes the image to the file, so the file is
                    // decoded. Without a file, only the small bitmap in the "data" extra is
                    // available.
                    if(mCameraPicture != null){
                        cropImage(mCameraPicture.getAbsolutePath());
                    } else {
                        Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                        cropImage(bitmap);
                    }
                    break;
                case REQUEST_GALLERY:
                    if(intent != null){
                        try {
                            Uri uri = intent.getData();
                            // Errors reading the picked image are printed and dropped, so no crop
                            // screen opens.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            cropImage(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CROP:
                    // The crop screen returns the path of its output image, and that file is
                    // removed once decoded.
                    Bitmap cropped = BitmapFactory.decodeFile(intent.getStringExtra("path"));
                    showImage(cropped);
                    new File(intent.getStringExtra("path")).delete();
                    break;
            }
        }
    }

    protected abstract void showImage(Bitmap bitmap);

    public void getImageDialog(){
        getImageDialog(CROP_IMAGE_CIRCLE);
    }

    protected void getImageDialog(int cropMode){
        mCropMode = cropMode;
        // The permission flags cached in Preferences decide the flow. If either flag is false,
        // the permissions are checked: the chooser opens when both are granted already, and
        // otherwise the missing ones are requested.
        if(Preferences.getPermissionCamera() && Preferences.getPermissionStorage()){
            new AlertDialog.Builder(this)
                    .setItems(new String[]{
                            "Hacer foto",
                            "Seleccionar de la galería"
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which ==  0){
                                getImageFromCamera();
                            } else {
                                getImageFromGallery();
                            }
                        }
                    })
                    .show();
        } else if (checkCameraPermissions()) {
            // This is reached only when checkCameraPermissions found both permissions granted and
            // cached them, so this call opens the chooser.
            getImageDialog(cropMode);
        }
    }

    private void getImageFromCamera(){
        Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // We can only proceed if the system can handle our intent
        if (callCameraApplicationIntent.resolveActivity(getPackageManager()) != null) {
            // A created file is shared with the camera through the FileProvider authority. If
            // creation returns null, the camera is still launched and the thumbnail branch handles
            // the result.
            mCameraPicture = FileUtil.createTempFile(this);
            if (mCameraPicture != null) {
                callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.valtalor.arca.provider", mCameraPicture));
            }
            startActivityForResult(callCameraApplicationIntent, REQUEST_CAMERA);
        }
    }

    private void getImageFromGallery(){
        Intent callPhotoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(callPhotoPickerIntent, REQUEST_GALLERY);
    }

    private void cropImage(String path){
        cropImage(BitmapFactory.decodeFile(path));
    }

    /**
     * The progress dialog is created once, reused on later calls and kept up until the background
     * save finishes.
     */
    private void cropImage(Bitmap bitmap){
        if(mDialog == null){
            mDialog = new ProgressDialog(this);
            mDialog.setMessage("Cargando...");
        }
        mDialog.show();
        new AsyncTask<Bitmap, Void, String>(){
            @Override
            protected String doInBackground(Bitmap... params) {
                try {
                    // The bitmap is saved once so that rotateImageIfRequired has a file URI to
                    // work from, and its result is saved again; the crop screen gets that second
                    // path. Any failure returns an empty path.
                    Bitmap bitmap = params[0];
                    String path = ImageUtil.saveTemporal(TakeImageActivity.this, bitmap);
                    bitmap = ImageUtil.rotateImageIfRequired(TakeImageActivity.this, bitmap, Uri.fromFile(new File(path)));
                    return ImageUtil.saveTemporal(TakeImageActivity.this, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String path) {
                mDialog.dismiss();
                // An empty path means the image could not be saved, so there is nothing to crop.
                if (path.length() > 0) {
                    openCropper(path);
                }
            }
        }.execute(bitmap);
    }

    private void openCropper(String path){
        // iniciar actividad para recortar la imagen
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        // mCropMode holds the mode from the last getImageDialog call, so it survives the camera,
        // gallery and permission round trips.
        intent.putExtra("mode", mCropMode);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Updates the cached flag for each answered permission, including location, whatever
        // request code started it.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            switch(permission){
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    Preferences.setPermissionLocation(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    Preferences.setPermissionStorage(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    break;
                case Manifest.permission.CAMERA:
                    Preferences.setPermissionCamera(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    break;
            }
        }
        // The chooser opens once both permissions are granted, in the crop mode asked for. A
        // refusal ends here instead of asking again.
        if (Preferences.getPermissionCamera() && Preferences.getPermissionStorage()) {
            getImageDialog(mCropMode);
        }
    }

    /**
     * Granted permissions are cached as true and missing ones are requested under code 0. The
     * result is true only when both cached flags are true.
     */
    private boolean checkCameraPermissions(){
        List<String> list = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.CAMERA);
        } else {
            Preferences.setPermissionCamera(true);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            Preferences.setPermissionStorage(true);
        }

        if(list.size() > 0){
            // Activity.requestPermissions exists only from API 23, so older versions go through
            // ActivityCompat.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(list.toArray(new String[list.size()]), 0);
            } else {
                ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), 0);
            }
        }
        return Preferences.getPermissionCamera() && Preferences.getPermissionStorage();
    }


}
