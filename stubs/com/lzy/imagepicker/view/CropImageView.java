// Stand-in for com.lzy.imagepicker's CropImageView: only its Style, the shape of the crop frame.
package com.lzy.imagepicker.view;

public class CropImageView {

    /**
     * Only RECTANGLE exists here, while the library's Style also has CIRCLE.
     */
    public enum Style {
        RECTANGLE
    }
}
