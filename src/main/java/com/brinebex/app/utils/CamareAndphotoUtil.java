/*
 * Starts the camera or the image picker for a result from the given activity; the activity's
 * onActivityResult later receives the outcome under the matching request code.
 */
package com.brinebex.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 拍照 / 相册选图。结果在 onActivityResult 里按请求码区分：5001 拍照（缩略图在 extra "data"），5002 相册（data.getData()）
 */
public class CamareAndphotoUtil {

    private static final int REQUEST_CAMERA = 5001;
    private static final int REQUEST_ALBUM = 5002;

    /**
     * 不传 EXTRA_OUTPUT，相机把缩略图放在返回 Intent 的 "data" 里
     */
    public static void pickImageFromCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void pickImageFromAlbum2(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricting the pick to image MIME types in the external image store limits the picker
        // to pictures.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }
}
