// Stand-in for Fragmentation's global settings (me.yokeyword.fragmentation.Fragmentation): builder().stackViewMode(..).debug(..).handleException(..).install().
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

public class Fragmentation {
    public static final int NONE = 0;
    public static final int SHAKE = 1;
    public static final int BUBBLE = 2;

    private static volatile Fragmentation sInstance;

    private final ExceptionHandler mHandler;

    /**
     * Only the handler is kept; unlike Fragmentation, debug and mode are dropped and cannot be
     * read back.
     */
    private Fragmentation(FragmentationBuilder builder) {
        mHandler = builder.handler;
    }

    public static Fragmentation getDefault() {
        if (sInstance == null) {
            synchronized (Fragmentation.class) {
                if (sInstance == null) sInstance = new Fragmentation(new FragmentationBuilder());
            }
        }
        return sInstance;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public ExceptionHandler getHandler() {
        return mHandler;
    }

    public static class FragmentationBuilder {
        boolean debug;
        int mode = BUBBLE;
        ExceptionHandler handler;

        /** NONE, SHAKE or BUBBLE: how Fragmentation's debug stack view opens; this stand-in has no stack view. */
        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                sInstance = new Fragmentation(this);
                return sInstance;
            }
        }
    }
}
