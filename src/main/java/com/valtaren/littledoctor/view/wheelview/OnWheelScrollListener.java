package com.valtaren.littledoctor.view.wheelview;

/**
 * Told when the user starts and finishes dragging a {@link WheelView}.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
