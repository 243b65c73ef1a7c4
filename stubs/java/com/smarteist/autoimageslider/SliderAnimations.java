// Stand-in for com.github.smarteist:autoimageslider's SliderAnimations (library not served here): the page
// transform a SliderView is given; the app uses only the plain slide.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
