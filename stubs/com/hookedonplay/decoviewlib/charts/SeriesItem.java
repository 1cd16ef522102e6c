// Stand-in for the DecoView library (not served): one arc series of a DecoView, its colour, range, position and line.
package com.hookedonplay.decoviewlib.charts;

import android.animation.TimeInterpolator;

/**
 * An arc drawn from the start of its range up to its position, with an optional shadow. Built
 * with {@link Builder}; the DecoView then moves it through events. Moves are not animated, so the
 * interpolator is not used.
 */
public class SeriesItem {

    private final int color;
    private final float minimum;
    private final float maximum;
    private float position;
    private boolean visible;
    private final float lineWidth;
    private final float shadowSize;
    private final int shadowColor;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minimum = builder.minimum;
        maximum = builder.maximum;
        position = builder.initial;
        visible = builder.initialVisibility;
        lineWidth = builder.lineWidth;
        shadowSize = builder.shadowSize;
        shadowColor = builder.shadowColor;
    }

    public int getColor() {
        return color;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public static class Builder {

        private final int color;
        private float minimum = 0;
        private float maximum = 100;
        private float initial = 0;
        private boolean initialVisibility = true;
        private float lineWidth = 30f;
        private float shadowSize;
        private int shadowColor;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minimum, float maximum, float initial) {
            this.minimum = minimum;
            this.maximum = maximum;
            this.initial = initial;
            return this;
        }

        public Builder setInitialVisibility(boolean initialVisibility) {
            this.initialVisibility = initialVisibility;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            return this;
        }

        public Builder setShadowSize(float shadowSize) {
            this.shadowSize = shadowSize;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
