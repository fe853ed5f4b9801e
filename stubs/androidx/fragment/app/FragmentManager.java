// Stand-in for AndroidX FragmentManager: holds the fragments of an activity (or of a parent fragment), runs committed transactions and moves each fragment to its host's lifecycle state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    int mState = Fragment.INITIALIZING;
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private boolean mExecuting;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    FragmentActivity host() {
        return mParent != null ? mParent.mActivity : mHost;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        // Also finds fragments in committed transactions that have not run yet. AndroidX finds a
        // fragment by tag only once its transaction has run.
        for (FragmentTransaction t : mPending) {
            Fragment f = t.findAddedByTag(tag);
            if (f != null) return f;
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        // Searches only added fragments. AndroidX also looks through active fragments that are no
        // longer added, such as ones on the back stack.
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) return mAdded.get(i);
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(mAdded));
    }

    public boolean isDestroyed() {
        return mState == Fragment.INITIALIZING && host() == null;
    }

    /** Runs every committed transaction now; also those of the child managers. */
    public boolean executePendingTransactions() {
        // A reentrant call just returns false here. AndroidX throws IllegalStateException when
        // transactions are executed while it is already executing them.
        if (mExecuting) return false;
        boolean did = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
                did = true;
            }
        } finally {
            mExecuting = false;
        }
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mChildFragmentManager != null) did |= f.mChildFragmentManager.executePendingTransactions();
        }
        return did;
    }

    void enqueue(FragmentTransaction t) {
        mPending.add(t);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void execNow(FragmentTransaction t) {
        executePendingTransactions();
        boolean wasExecuting = mExecuting;
        mExecuting = true;
        try {
            t.run();
        } finally {
            mExecuting = wasExecuting;
        }
    }

    // ---- operations run by FragmentTransaction ----
    void addFragment(Fragment f, int containerId, ViewGroup container, String tag) {
        if (mAdded.contains(f) || (f.mFragmentManager != null && f.mFragmentManager != this)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        if (tag != null) {
            if (f.mTag != null && !tag.equals(f.mTag)) {
                throw new IllegalStateException("Can't change tag of fragment " + f + ": was " + f.mTag + " now " + tag);
            }
            f.mTag = tag;
        }
        f.mFragmentManager = this;
        f.mContainerId = containerId;
        f.mContainer = container;
        f.mAdded = true;
        f.mRemoving = false;
        mAdded.add(f);
    }

    void removeFragment(Fragment f) {
        if (!mAdded.remove(f)) return;
        f.mAdded = false;
        f.mRemoving = true;
    }

    void replaceFragments(int containerId, Fragment f, String tag, List<Fragment> touched) {
        for (Fragment old : new ArrayList<>(mAdded)) {
            if (old != f && old.mContainerId == containerId) {
                removeFragment(old);
                touched.add(old);
            }
        }
        if (!mAdded.contains(f)) addFragment(f, containerId, null, tag);
    }

    void setHidden(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) return;
        f.mHidden = hidden;
        f.mHiddenChanged = !f.mHiddenChanged;
        if (f.mView != null) f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    void setMaxState(Fragment f, int maxState) {
        // Stores the limit with no checks. AndroidX rejects a fragment that is not active in this
        // manager, or a limit below CREATED.
        f.mMaxState = maxState;
    }

    /** After a transaction's operations: brings each touched fragment to its state, then reports show/hide. */
    void completeOps(List<Fragment> touched) {
        for (Fragment f : touched) {
            moveToState(f, mState);
            if (!f.mAdded && f.mState == Fragment.INITIALIZING) {
                f.mFragmentManager = null;
                f.mRemoving = false;
            }
        }
        for (Fragment f : touched) {
            if (f.mHiddenChanged) {
                f.mHiddenChanged = false;
                if (f.mState >= Fragment.CREATED) f.onHiddenChanged(f.mHidden);
            }
        }
    }

    // ---- lifecycle ----
    void dispatchState(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mAdded)) moveToState(f, state);
        if (state >= Fragment.ACTIVITY_CREATED) executePendingTransactions();
    }

    void moveToState(Fragment f, int newState) {
        newState = f.mAdded ? Math.min(newState, f.mMaxState) : Fragment.INITIALIZING;
        if (f.mState < newState) {
            if (f.mState < Fragment.CREATED) f.performCreate(host());
            if (f.mState < Fragment.ACTIVITY_CREATED && newState >= Fragment.ACTIVITY_CREATED) f.performCreateView(findContainer(f));
            if (f.mState < Fragment.STARTED && newState >= Fragment.STARTED) f.performStart();
            if (f.mState < Fragment.RESUMED && newState >= Fragment.RESUMED) f.performResume();
        } else if (f.mState > newState) {
            if (f.mState >= Fragment.RESUMED && newState < Fragment.RESUMED) f.performPause();
            if (f.mState >= Fragment.STARTED && newState < Fragment.STARTED) f.performStop();
            if (f.mState >= Fragment.ACTIVITY_CREATED && newState < Fragment.ACTIVITY_CREATED) f.performDestroyView();
            if (f.mState >= Fragment.CREATED && newState < Fragment.CREATED) f.performDestroy();
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainer != null || f.mContainerId == 0) return f.mContainer;
        View v = null;
        if (mParent != null) {
            if (mParent.mView != null) v = mParent.mView.findViewById(f.mContainerId);
        } else if (mHost != null) {
            v = mHost.findViewById(f.mContainerId);
        }
        if (!(v instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
        }
        return (ViewGroup) v;
    }

    boolean dispatchContextItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mState >= Fragment.CREATED && f.performContextItemSelected(item)) return true;
        }
        return false;
    }
}
