// Stand-in for com.github.jrvansuita:PickImage's PickSetup (library not served here): the labels, icons and
// button orientation of the picker's chooser.
package com.vansuita.pickimage.bundle;

import android.widget.LinearLayout;

public class PickSetup {
    /**
     * These labels stay fixed here: unlike the library's PickSetup, this stub has no setTitle,
     * setCancelText or button-text setters.
     */
    private String title = "Choose", cameraButtonText = "Camera", galleryButtonText = "Gallery",
            cancelText = "Cancel";
    private int cameraIcon, galleryIcon, buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
        return this;
    }

    public PickSetup setGalleryIcon(int galleryIcon) {
        this.galleryIcon = galleryIcon;
        return this;
    }

    /** LinearLayout.HORIZONTAL (0) or VERTICAL (1). */
    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public String getTitle() { return title; }
    public String getCameraButtonText() { return cameraButtonText; }
    public String getGalleryButtonText() { return galleryButtonText; }
    public String getCancelText() { return cancelText; }
    public int getCameraIcon() { return cameraIcon; }
    public int getGalleryIcon() { return galleryIcon; }
    public int getButtonOrientation() { return buttonOrientation; }
}
