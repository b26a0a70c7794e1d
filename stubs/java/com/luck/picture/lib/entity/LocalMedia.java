// Stand-in for PictureSelector's LocalMedia: the image file the platform camera or gallery gave.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String f() {
        return path;
    }
}
