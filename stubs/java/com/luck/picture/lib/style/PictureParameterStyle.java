// Stand-in for PictureSelector's PictureParameterStyle: the picker theme the app hands to the selection model.
package com.luck.picture.lib.style;

public class PictureParameterStyle {
}
