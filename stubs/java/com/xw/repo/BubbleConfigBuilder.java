/* Stand-in for BubbleSeekBar (com.xw.repo): the chained settings of a BubbleSeekBar, applied by build(). */
package com.xw.repo;

public class BubbleConfigBuilder {
    float min;
    float max;
    float progress;
    int sectionCount = 10;
    int trackColor;
    int secondTrackColor;
    int sectionTextPosition;
    int sectionTextColor;
    boolean showSectionText;
    boolean alwaysShowBubble;
    boolean touchToSeek;
    private final BubbleSeekBar mBubbleSeekBar;

    BubbleConfigBuilder(BubbleSeekBar bubbleSeekBar, float min, float max, float progress) {
        mBubbleSeekBar = bubbleSeekBar;
        this.min = min;
        this.max = max;
        this.progress = progress;
    }

    public void build() {
        mBubbleSeekBar.config(this);
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        this.progress = Math.max(progress, min);
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        this.progress = Math.min(progress, max);
        return this;
    }

    public BubbleConfigBuilder progress(float progress) {
        this.progress = progress;
        return this;
    }

    public BubbleConfigBuilder sectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    public BubbleConfigBuilder trackColor(int color) {
        this.trackColor = color;
        return this;
    }

    public BubbleConfigBuilder secondTrackColor(int color) {
        this.secondTrackColor = color;
        return this;
    }

    public BubbleConfigBuilder sectionTextPosition(int position) {
        this.sectionTextPosition = position;
        return this;
    }

    public BubbleConfigBuilder sectionTextColor(int color) {
        this.sectionTextColor = color;
        return this;
    }

    public BubbleConfigBuilder showSectionText() {
        this.showSectionText = true;
        return this;
    }

    /**
     * Only stored: the value text here is always visible, while the library shows its bubble only
     * during a drag unless this is set.
     */
    public BubbleConfigBuilder alwaysShowBubble() {
        this.alwaysShowBubble = true;
        return this;
    }

    public BubbleConfigBuilder touchToSeek() {
        this.touchToSeek = true;
        return this;
    }
}
