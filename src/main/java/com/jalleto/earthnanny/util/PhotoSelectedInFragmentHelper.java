/*
 * Runs photo selection for a fragment. imageSelection offers the camera or the gallery, and the
 * fragment's onActivityResult then reads getCapturePath or getPickPath. cropImageUri sends that
 * image to the crop activity, whose output goes to the crop file. The capture and crop files have
 * fixed names in the external cache, so each new photo replaces the previous one.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * Takes a photo (request 2000) or picks one from the gallery (request 3000) and crops it
 * (request 4000); the results arrive in the fragment's onActivityResult.
 */
public class PhotoSelectedInFragmentHelper {
    /**
     * The fragment that starts every request, and so the one whose onActivityResult receives the
     * codes 2000, 3000 and 4000.
     */
    private Fragment mFragment;

    public PhotoSelectedInFragmentHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public void imageSelection() {
        new AlertDialog.Builder(mFragment.getActivity()).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in the list: 0 is the camera and 1 is the gallery.
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT set, the camera writes the full photo to
                            // capture.jpg, and the caller reads it from getCapturePath once the
                            // photo is taken.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureUri());
                            mFragment.startActivityForResult(intent, 2000);
                        } else {
                            mFragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3000);
                        }
                    }
                }).show();
    }

    /**
     * Crops the image at uri to a square of outputX by outputY into the crop file.
     */
    public void cropImageUri(Uri uri, int outputX, int outputY) {
        // The crop activity is requested by its action name. Aspect 1:1 fixes a square, and
        // return-data false makes it write to EXTRA_OUTPUT instead of returning a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCropPath())));
        mFragment.startActivityForResult(intent, 4000);
    }

    public Uri getCaptureUri() {
        return Uri.fromFile(new File(getCapturePath()));
    }

    public String getCapturePath() {
        return new File(mFragment.getActivity().getExternalCacheDir(), "capture.jpg").getAbsolutePath();
    }

    public String getCropPath() {
        return new File(mFragment.getActivity().getExternalCacheDir(), "crop.jpg").getAbsolutePath();
    }

    /**
     * The file path of a picked image: the media store's DATA column, or the uri's own path when no
     * provider answers (a file uri).
     */
    public String getPickPath(Context context, Uri uri) {
        // Only the DATA column is requested, so column 0 holds the path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // An empty cursor returns null, not the uri's own path.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
