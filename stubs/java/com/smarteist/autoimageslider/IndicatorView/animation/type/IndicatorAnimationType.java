// Stand-in for com.github.smarteist:autoimageslider's IndicatorAnimationType (library not served here): the
// page indicator's animation, which the stand-in SliderView only stores.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    SLIDE, DROP
}
