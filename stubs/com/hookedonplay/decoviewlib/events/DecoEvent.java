// Stand-in for the DecoView library (not served): an event for a DecoView, showing its series or moving one series to a position.
package com.hookedonplay.decoviewlib.events;

/**
 * Either {@link EventType#EVENT_SHOW}, which makes the series visible, or
 * {@link EventType#EVENT_MOVE}, which moves the series at {@link #getIndex} to
 * {@link #getEndPosition}. It takes effect after its delay.
 */
public class DecoEvent {

    public enum EventType {
        EVENT_SHOW,
        EVENT_MOVE
    }

    private final EventType eventType;
    private final boolean show;
    private final float endPosition;
    private final int index;
    private final long delay;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        show = builder.show;
        endPosition = builder.endPosition;
        index = builder.index;
        delay = builder.delay;
    }

    public EventType getEventType() {
        return eventType;
    }

    /** For EVENT_SHOW: whether the series are shown (true) or hidden. */
    public boolean getShow() {
        return show;
    }

    public float getEndPosition() {
        return endPosition;
    }

    /** The index of the series to move, as DecoView.addSeries returned it; -1 for every series. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public static class Builder {

        private final EventType eventType;
        private boolean show;
        private float endPosition;
        private int index = -1;
        private long delay;

        /** A show (or hide) event. */
        public Builder(EventType eventType, boolean show) {
            this.eventType = eventType;
            this.show = show;
        }

        /** A move event to the given position. */
        public Builder(float endPosition) {
            this.eventType = EventType.EVENT_MOVE;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /** Events take effect at once after their delay, so the duration is not used. */
        public Builder setDuration(long duration) {
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
