/*
 * Keeps a registry of task objects so that pending work can be called off in one call.
 * MyCommonThread and MyCommonRunnable each put themselves into a shared static map under a name
 * when constructed. They run their onMySynchronousTask override only while canGoOn is true, and
 * remove themselves from the map when run ends. clearAllThread sets canGoOn false on every
 * registered task and empties the map. Tasks that have not yet reached that check skip their work,
 * while a task already inside onMySynchronousTask keeps going.
 */
package cn.com.fensanix.vxia.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public enum ThreadManager {
    INSTANCE;

    public static class MyCommonThread extends Thread {
        public MyCommonThread() {
            // The default name is the current time in milliseconds followed by a sequence
            // number, so each unnamed thread has its own key in the map.
            super("" + System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet());
            synchronized (ThreadManager.class) {
                getObjectHashMap().put(getName(), this);
            }
        }

        /**
         * A given name that is already in the map replaces the earlier entry. clearAllThread can
         * then no longer reach the earlier task, and whichever task calls finished first removes
         * the shared entry.
         */
        public MyCommonThread(String name) {
            super(name);
            synchronized (ThreadManager.class) {
                getObjectHashMap().put(getName(), this);
            }
        }

        private boolean canGoOn = true;

        /**
         * Subclasses put their work here. run calls it only if canGoOn is still true at that
         * moment.
         */
        public void onMySynchronousTask() {
            // 重写这个方法，会被自动调用
        }

        public void finished() {
            synchronized (ThreadManager.class) {
                if (getObjectHashMap().get(getName()) != null) {
                    getObjectHashMap().remove(getName());
                }
            }
        }

        @Override
        public void run() {
            super.run();
            if (isCanGoOn()) {
                onMySynchronousTask();
            }
            // finished runs whether or not the work was skipped, so the entry does not outlive
            // run.
            finished();
        }

        public void setCanGoOn(boolean canGoOn) {
            this.canGoOn = canGoOn;
        }

        public boolean isCanGoOn() {
            return canGoOn;
        }
    }

    public static class MyCommonRunnable implements Runnable {
        private String MyCommonRunnableName;

        public MyCommonRunnable() {
            // The default key is the current milliseconds, a dash and the next shared sequence
            // number: time 1000 with sequence 3 gives "1000-3". The sequence keeps two tasks made
            // in the same millisecond under different keys.
            this.MyCommonRunnableName = "" + System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
            synchronized (ThreadManager.class) {
                getObjectHashMap().put(MyCommonRunnableName, this);
            }
        }

        public MyCommonRunnable(String name) {
            this.MyCommonRunnableName = name;
            synchronized (ThreadManager.class) {
                getObjectHashMap().put(MyCommonRunnableName, this);
            }
        }

        private boolean canGoOn = true;

        public void onMySynchronousTask() {
            // 重写这个方法，会被自动调用
        }

        public void finished() {
            synchronized (ThreadManager.class) {
                if (getObjectHashMap().get(MyCommonRunnableName) != null) {
                    getObjectHashMap().remove(MyCommonRunnableName);
                }
            }
        }

        @Override
        public void run() {
            if (isCanGoOn()) {
                onMySynchronousTask();
            }
            finished();
        }

        public void setCanGoOn(boolean canGoOn) {
            this.canGoOn = canGoOn;
        }

        public boolean isCanGoOn() {
            return canGoOn;
        }
    }


    /**
     * In this file, every access goes through getObjectHashMap inside
     * synchronized(ThreadManager.class), which also guards the map's lazy creation.
     */
    static HashMap<String, Object> objectHashMap;

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private static HashMap<String, Object> getObjectHashMap() {
        if (objectHashMap == null) {
            objectHashMap = new HashMap<>();
        }
        return objectHashMap;
    }

    public void clearAllThread() {
        synchronized (ThreadManager.class) {
            if (getObjectHashMap().size() > 0) {
                // Flags are set before the map is cleared. Afterwards, finished calls from these
                // tasks find no entry and remove nothing.
                for (Map.Entry<String, Object> entry : getObjectHashMap().entrySet()) {
                    if (entry.getValue() instanceof MyCommonThread) {
                        ((MyCommonThread) entry.getValue()).setCanGoOn(false);
                    } else if (entry.getValue() instanceof MyCommonRunnable) {
                        ((MyCommonRunnable) entry.getValue()).setCanGoOn(false);
                    }
                }
                getObjectHashMap().clear();
            }
        }
    }

}
