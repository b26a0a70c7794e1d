// Stand-in for PictureSelector's PictureCropParameterStyle: the crop screen colours (there is no crop screen here).
package com.luck.picture.lib.style;

public class PictureCropParameterStyle {
    public PictureCropParameterStyle(int titleBarColor, int statusBarColor, int navBarColor, int titleColor, boolean darkFont) {
    }
}
