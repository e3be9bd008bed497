/*
 * Stand-in for PictureSelector, which no reachable registry serves for the support library: a
 * small replacement of the parts the app calls. A picked file, and its cropped copy when cut.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String cutPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }
}
