/*
 * Runs the camera, gallery and crop flows for a screen and turns their results into
 * onPictureSelected callbacks. The state between steps lives in a SelectImage: the output size (-1
 * by -1 means no crop), a tag returned with the result, the Uri of the file being written, and a
 * flag that stays set while a crop flow is unfinished. Each launch method starts an activity with
 * one of three request codes. onActivityResult routes on that code and either delivers a path or
 * chains into openPictureCrop, whose own result delivers the cropped file and resets the state.
 * The host must be an Activity or a support Fragment.
 */
package com.mivovel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.mivovel.common.Util;
import com.mivovel.common.interfaces.FUIEnhance;
import com.mivovel.data.FPath;
import com.mivovel.io.IOUtils;
import com.mivovel.io.media.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;

final class Helper {

    // camera
    private static final int CAMERA_DATA = 360;
    // album
    private static final int CAMERA_ALBUM = 361;
    // picture crop
    private static final int CAMERA_CROP = 362;

    /**
     * Define local static variables
     */
    private static final Object LOCK = new Object();
    /**
     * Set once by get(); volatile, so the double-checked read sees a fully built instance.
     */
    private static volatile Helper FUIHELPER;

    public String getCacheImagePath() {
        // The name is built from the current time to the second, so two captures in the same
        // second get the same file name.
        return FPath.get().SDCARD_CAMERA + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(System.currentTimeMillis()) + ".jpg";
    }

    public void openCamera(FUIEnhance act, SelectImage sImage, String tag) {
        // A still-set flag means an earlier crop flow never got a successful result, so its size
        // is cleared to -1 and this capture is delivered uncropped. openCameraWithCrop clears the
        // flag just before its enhance.openCamera call, so its size survives this check when that
        // call lands here.
        if (sImage.isSelectImageFail()) {
            sImage.setImageCurrentOutW(-1);
            sImage.setImageCurrentOutH(-1);
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        sImage.setImagePickerTag(tag);
        String path = get().getCacheImagePath();
        // The file Uri is stored so onActivityResult can read the path back. The camera is given
        // the Uri from Util.getUri instead, and the parent folders are created first.
        sImage.setImagePickerUri(Uri.fromFile(new File(path)));
        IOUtils.newParentDirs(path);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Util.getUri(path));
        // act must be an Activity or a support Fragment; any other type fails the cast.
        if (act instanceof Activity) {
            ((Activity) act).startActivityForResult(camera, CAMERA_DATA);
        } else {
            ((Fragment) act).startActivityForResult(camera, CAMERA_DATA);
        }
    }

    public void openCameraWithCrop(FUIEnhance enhance, SelectImage sImage,
                                   int outputW, int outputH, String tag) {
        sImage.setSelectImageFail(false);
        sImage.setImageCurrentOutW(outputW);
        sImage.setImageCurrentOutH(outputH);
        sImage.setImagePickerTag(tag);
        // Size and tag are set before the camera opens and the flag after it. Until a successful
        // result clears the flag, a later plain openCamera or openGallery treats the size as
        // stale.
        enhance.openCamera(tag); //polymorphic
        sImage.setSelectImageFail(true);
    }

    public void openGallery(FUIEnhance act, SelectImage sImage, String tag) {
        // Applies the same stale-size check as openCamera, and here the flag is also cleared.
        if (sImage.isSelectImageFail()) {
            sImage.setImageCurrentOutW(-1);
            sImage.setImageCurrentOutH(-1);
            sImage.setSelectImageFail(false);
        }
        sImage.setImagePickerTag(tag);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type can be picked. The returned content Uri is resolved to a file path in
        // onActivityResult.
        intent.setType("image/*");
        if (act instanceof Activity) {
            ((Activity) act).startActivityForResult(intent, CAMERA_ALBUM);
        } else {
            ((Fragment) act).startActivityForResult(intent, CAMERA_ALBUM);
        }
    }

    public void openGalleryWithCrop(FUIEnhance enhance, SelectImage sImage,
                                    int outputW, int outputH, String tag) {
        sImage.setSelectImageFail(false);
        sImage.setImageCurrentOutW(outputW);
        sImage.setImageCurrentOutH(outputH);
        sImage.setImagePickerTag(tag);
        enhance.openGallery(tag); //polymorphic
        sImage.setSelectImageFail(true);
    }

    public void openPictureCrop(FUIEnhance act, SelectImage sImage, Uri uri, int outputW,
                                int outputH, String outPath, String tag) {
        // The flag stays set until the crop result arrives with RESULT_OK.
        sImage.setSelectImageFail(true);
        sImage.setImageCurrentOutW(outputW);
        sImage.setImageCurrentOutH(outputH);
        sImage.setImagePickerTag(tag);
        // The crop writes to a file Uri for outPath, whose folders are created first. The same
        // stored Uri is read back when the crop result arrives.
        sImage.setImagePickerUri(Uri.fromFile(new File(outPath)));
        IOUtils.newParentDirs(outPath);
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // On Android N and later, the crop activity is granted read access to the input Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sImage.getImagePickerUri());
        // Device models whose name contains the checked string get a different aspect pair; every
        // other model gets a 1:1 crop.
        if (Build.MODEL.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputX", sImage.getImageCurrentOutW());
        intent.putExtra("outputY", sImage.getImageCurrentOutH());
        // Because the image is written to the output file rather than returned in the result
        // Intent, onActivityResult reads the stored Uri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        if (act instanceof Activity) {
            ((Activity) act).startActivityForResult(intent, CAMERA_CROP);
        } else {
            ((Fragment) act).startActivityForResult(intent, CAMERA_CROP);
        }
    }

    /**
     * Handles the results of the camera, gallery and crop requests.
     */
    public void onActivityResult(FUIEnhance enhance, SelectImage sImage, int requestCode,
                                 int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result leaves the SelectImage as it was, flag
        // included, so the next plain open resets the size.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_ALBUM:
                    // -1 by -1 means no crop: the picked content Uri is resolved to a file path
                    // and delivered with the tag.
                    if (sImage.getImageCurrentOutW() == -1 && sImage.getImageCurrentOutH() == -1) {
                        String path = FPath.get().getPath(data.getData());
                        enhance.onPictureSelected(path, sImage.getImagePickerTag());
                        sImage.setImagePickerTag(null);
                    } else {
                        sImage.setSelectImageFail(false);
                        sImage.setImagePickerUri(data.getData());
                        // The cropped copy is named after the picked file and placed in the crop
                        // folder. For example, a pick resolving to a file named a.jpg is cropped
                        // to SDCARD_IMAGE_CROP + a.jpg.
                        String outPath = FPath.get().SDCARD_IMAGE_CROP
                                + new File(FPath.get().getPath(data.getData())).getName();
                        enhance.openPictureCrop(sImage.getImagePickerUri(), sImage.getImageCurrentOutW(),
                                sImage.getImageCurrentOutH(), outPath, sImage.getImagePickerTag());
                    }
                    break;
                case CAMERA_DATA:
                    if (sImage.getImageCurrentOutW() == -1 && sImage.getImageCurrentOutH() == -1) {
                        // Delivers the file the camera wrote, whose Uri was stored by openCamera.
                        enhance.onPictureSelected(sImage.getImagePickerUri().getPath(), sImage.getImagePickerTag());
                        sImage.setImagePickerUri(null);
                        sImage.setImagePickerTag(null);
                    } else {
                        sImage.setSelectImageFail(false);
                        String outPath = FPath.get().SDCARD_IMAGE_CROP + new File(
                                sImage.getImagePickerUri().getPath()).getName();
                        // The new photo is announced to the media scanner. Its file Uri is then
                        // converted through Util.getUri before being handed to the crop activity.
                        ImageUtils.get()
                                .sendScanMediaBroadcast(new File(sImage.getImagePickerUri().getPath()));
                        Uri uri = Util.getUri(sImage.getImagePickerUri());
                        enhance.openPictureCrop(uri,
                                sImage.getImageCurrentOutW(), sImage.getImageCurrentOutH(), outPath, sImage.getImagePickerTag());
                    }
                    break;
                case CAMERA_CROP:
                    // When the crop is done, the output file stored by openPictureCrop is
                    // delivered and every field returns to the no-crop state.
                    sImage.setSelectImageFail(false);
                    enhance.onPictureSelected(sImage.getImagePickerUri().getPath(), sImage.getImagePickerTag());
                    sImage.setImagePickerUri(null);
                    sImage.setImagePickerTag(null);
                    sImage.setImageCurrentOutW(-1);
                    sImage.setImageCurrentOutH(-1);
                    break;
            }
        }
    }

    // Maps the library's orientation values to the Activity's requested orientation
    public void setOrientation(Activity activity, int orientation) {
        // Values 0 to 3 become portrait, landscape, reverse portrait and reverse landscape. -1, 4,
        // 6 and 10 are passed to the platform unchanged, and any other value throws.
        switch (orientation) {
            case -1:
                activity.setRequestedOrientation(orientation);
                break;
            case 0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 4:
                activity.setRequestedOrientation(orientation);
                break;
            case 6:
                activity.setRequestedOrientation(orientation);
                break;
            case 10:
                activity.setRequestedOrientation(orientation);
                break;
            default:
                throw new RuntimeException("Not support the orientation:" + orientation);
        }
    }

    /*Get Helper*/
    private Helper() {
        //No Thing
    }

    public static Helper get() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (FUIHELPER == null) {
            synchronized (LOCK) {
                if (FUIHELPER == null) {
                    FUIHELPER = new Helper();
                }
            }
        }
        return FUIHELPER;
    }

}
