// Stand-in for esafirm image picker's ReturnMode (2.x); the stand-in ImagePicker always returns
// through onActivityResult, whatever the mode.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE,
    ALL,
    CAMERA_ONLY,
    GALLERY_ONLY
}
