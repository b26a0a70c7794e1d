package cn.welretix.common.picture;

import com.luck.picture.lib.style.PictureParameterStyle;

/**
 * The picker theme handed to PictureSelector; the platform picker keeps its own look.
 */
public class PictureSelectorStyle {

    public static PictureParameterStyle create() {
        return new PictureParameterStyle();
    }
}
