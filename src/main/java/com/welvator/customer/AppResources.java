package com.welvator.customer;

/**
 * Names of the watch app's resources, one alias for each R constant that its code reads.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class Id {
        public static final int buttonOpenApp = R.id.buttonOpenApp;
        public static final int layoutOpenApp = R.id.layoutOpenApp;
    }

    public static final class Styleable {
        public static final int[] CodeView = R.styleable.CodeView;
        public static final int[] SquareFrameLayout = R.styleable.SquareFrameLayout;
    }
}
