/*
 * Stand-in for PictureSelector, which no reachable registry serves for the support library: a
 * small replacement of the parts the app calls. A picked file.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
