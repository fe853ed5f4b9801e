// Stand-in for AndroidX FragmentTransaction: a batch of add/replace/remove/show/hide operations run by its FragmentManager on commit.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int ADD = 1, REPLACE = 2, REMOVE = 3, SHOW = 4, HIDE = 5, MAX_STATE = 6;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final ViewGroup container;
        final String tag;

        Op(int cmd, Fragment fragment, int containerId, ViewGroup container, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.container = container;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mOps.add(new Op(ADD, fragment, 0, null, tag));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(ADD, fragment, containerViewId, null, tag));
        return this;
    }

    /** Adds into the given container view itself (used by the pager adapters). */
    FragmentTransaction add(ViewGroup container, Fragment fragment, String tag) {
        mOps.add(new Op(ADD, fragment, container.getId(), container, tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(REPLACE, fragment, containerViewId, null, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(REMOVE, fragment, 0, null, null));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(SHOW, fragment, 0, null, null));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(HIDE, fragment, 0, null, null));
        return this;
    }

    /** Caps the fragment's lifecycle: maxState is Fragment.STARTED or Fragment.RESUMED. */
    FragmentTransaction setMaxState(Fragment fragment, int maxState) {
        mOps.add(new Op(MAX_STATE, fragment, maxState, null, null));
        return this;
    }

    public boolean isEmpty() {
        return mOps.isEmpty();
    }

    /**
     * The library's commit throws if the manager's state is already saved, and returns -1 for a
     * transaction not put on the back stack. This commit does no state check and always returns 0,
     * so the AllowingStateLoss variants act just like their plain forms.
     */
    public int commit() {
        markCommitted();
        mManager.enqueue(this);
        return 0;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }

    public void commitNow() {
        markCommitted();
        mManager.execNow(this);
    }

    public void commitNowAllowingStateLoss() {
        commitNow();
    }

    private void markCommitted() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
    }

    Fragment findAddedByTag(String tag) {
        for (Op op : mOps) {
            if ((op.cmd == ADD || op.cmd == REPLACE) && tag.equals(op.tag)) return op.fragment;
        }
        return null;
    }

    void run() {
        ArrayList<Fragment> touched = new ArrayList<>();
        for (Op op : mOps) {
            if (!touched.contains(op.fragment)) touched.add(op.fragment);
            switch (op.cmd) {
                case ADD:
                    mManager.addFragment(op.fragment, op.containerId, op.container, op.tag);
                    break;
                case REPLACE:
                    mManager.replaceFragments(op.containerId, op.fragment, op.tag, touched);
                    break;
                case REMOVE:
                    mManager.removeFragment(op.fragment);
                    break;
                case SHOW:
                    mManager.setHidden(op.fragment, false);
                    break;
                case HIDE:
                    mManager.setHidden(op.fragment, true);
                    break;
                case MAX_STATE:
                    mManager.setMaxState(op.fragment, op.containerId);
                    break;
                default:
                    break;
            }
        }
        mManager.completeOps(touched);
    }
}
