// Stand-in for TransformersLayout (com.zaaach.transformerslayout): grid and scroll-bar options.
package com.zaaach.transformerslayout;

public class TransformersOptions {
    int lines;
    int spanCount;
    boolean pagingMode;
    int scrollBarWidth;
    int scrollBarHeight;
    float scrollBarRadius;
    int scrollBarTopMargin;
    int scrollBarTrackColor;
    int scrollBarThumbColor;

    private TransformersOptions(Builder builder) {
        lines = builder.lines;
        spanCount = builder.spanCount;
        pagingMode = builder.pagingMode;
        scrollBarWidth = builder.scrollBarWidth;
        scrollBarHeight = builder.scrollBarHeight;
        scrollBarRadius = builder.scrollBarRadius;
        scrollBarTopMargin = builder.scrollBarTopMargin;
        scrollBarTrackColor = builder.scrollBarTrackColor;
        scrollBarThumbColor = builder.scrollBarThumbColor;
    }

    public static class Builder {
        private int lines = 2;
        private int spanCount = 5;
        private boolean pagingMode;
        private int scrollBarWidth = 120;
        private int scrollBarHeight = 9;
        private float scrollBarRadius = 4.5f;
        private int scrollBarTopMargin = 18;
        private int scrollBarTrackColor = 0xFFEBEBEB;
        private int scrollBarThumbColor = 0xFFFFC107;

        /** 行数 */
        public Builder lines(int lines) {
            this.lines = lines;
            return this;
        }

        /** 每行的格子数 */
        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /** 整页滑动, 每页按行排列 */
        public Builder pagingMode(boolean pagingMode) {
            this.pagingMode = pagingMode;
            return this;
        }

        public Builder scrollBarWidth(int scrollBarWidth) {
            this.scrollBarWidth = scrollBarWidth;
            return this;
        }

        public Builder scrollBarHeight(int scrollBarHeight) {
            this.scrollBarHeight = scrollBarHeight;
            return this;
        }

        public Builder scrollBarRadius(float scrollBarRadius) {
            this.scrollBarRadius = scrollBarRadius;
            return this;
        }

        public Builder scrollBarTopMargin(int scrollBarTopMargin) {
            this.scrollBarTopMargin = scrollBarTopMargin;
            return this;
        }

        public Builder scrollBarTrackColor(int scrollBarTrackColor) {
            this.scrollBarTrackColor = scrollBarTrackColor;
            return this;
        }

        public Builder scrollBarThumbColor(int scrollBarThumbColor) {
            this.scrollBarThumbColor = scrollBarThumbColor;
            return this;
        }

        public TransformersOptions build() {
            return new TransformersOptions(this);
        }
    }
}
