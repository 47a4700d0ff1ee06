// Stand-in for esafirm image picker (2.x): asks the system picker (ACTION_GET_CONTENT, image/*)
// through the fragment and reads the picked image back from the result intent.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

public class ImagePicker {
    /** The request code start() uses and shouldHandle recognises. */
    public static final int RC_IMAGE_PICKER = 4711;

    private final Fragment fragment;
    private ReturnMode returnMode = ReturnMode.NONE;
    private boolean single;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        this.returnMode = returnMode;
        return this;
    }

    public ImagePicker single() {
        this.single = true;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        fragment.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked image, or null when the intent carries none. The path is the Uri's path. */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        return new Image(uri.getLastPathSegment(), uri.getPath());
    }
}
