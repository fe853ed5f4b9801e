// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment): a part of an activity's screen with its own lifecycle, moved through its states by the stand-in FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements View.OnCreateContextMenuListener {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    int mState = INITIALIZING;
    int mMaxState = RESUMED;
    Bundle mArguments;
    String mTag;
    int mContainerId;
    ViewGroup mContainer;
    View mView;
    boolean mAdded, mRemoving, mHidden, mHiddenChanged;
    boolean mUserVisibleHint = true;
    FragmentActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;

    public Fragment() {
    }

    // ---- state queries ----
    public final FragmentActivity getActivity() { return mActivity; }

    public final FragmentActivity requireActivity() {
        if (mActivity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mActivity;
    }

    public Context getContext() { return mActivity; }

    public final Context requireContext() { return requireActivity(); }

    public final Resources getResources() { return requireContext().getResources(); }

    public final String getString(int resId) { return getResources().getString(resId); }

    public final String getString(int resId, Object... formatArgs) { return getResources().getString(resId, formatArgs); }

    public final CharSequence getText(int resId) { return getResources().getText(resId); }

    public View getView() { return mView; }

    public void setArguments(Bundle args) {
        // Throws once the fragment is attached and past INITIALIZING. AndroidX throws only after
        // the manager has saved its state, so this stub rejects calls that AndroidX allows.
        if (mFragmentManager != null && mState > INITIALIZING) throw new IllegalStateException("Fragment already added and state has been saved");
        mArguments = args;
    }

    public final Bundle getArguments() { return mArguments; }

    public final String getTag() { return mTag; }

    public final int getId() { return mContainerId; }

    public final boolean isAdded() { return mActivity != null && mAdded; }

    public final boolean isHidden() { return mHidden; }

    public final boolean isRemoving() { return mRemoving; }

    public final boolean isResumed() { return mState >= RESUMED; }

    public final boolean isVisible() {
        return isAdded() && !isHidden() && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
    }

    public final FragmentManager getFragmentManager() { return mFragmentManager; }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        // Creates the child manager at any time, even before attach. AndroidX throws
        // IllegalStateException when the fragment has no host yet.
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mState = mState;
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() { return mFragmentManager == null ? null : mFragmentManager.mParent; }

    public final LayoutInflater getLayoutInflater() { return requireActivity().getLayoutInflater(); }

    public void setUserVisibleHint(boolean isVisibleToUser) { mUserVisibleHint = isVisibleToUser; }

    public boolean getUserVisibleHint() { return mUserVisibleHint; }

    /**
     * Empty in this stub. In AndroidX it records whether the fragment's menu is visible and can
     * invalidate the host's options menu.
     */
    public void setMenuVisibility(boolean menuVisible) {
    }

    // ---- activities, results, permissions, context menus ----
    public void startActivity(Intent intent) { requireActivity().startActivity(intent); }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void registerForContextMenu(View view) { view.setOnCreateContextMenuListener(this); }

    public void unregisterForContextMenu(View view) { view.setOnCreateContextMenuListener(null); }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        requireActivity().onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) { return false; }

    public void onSaveInstanceState(Bundle outState) {
    }

    // ---- lifecycle callbacks for subclasses ----
    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    // ---- driven by FragmentManager ----
    void performCreate(FragmentActivity host) {
        mActivity = host;
        onAttach(host);
        // Always passes null saved state, unlike AndroidX, which passes the state saved before the
        // fragment was recreated.
        onCreate(null);
        mState = CREATED;
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(CREATED);
    }

    void performCreateView(ViewGroup container) {
        mContainer = container;
        mView = onCreateView(getLayoutInflater(), container, null);
        if (mView != null) {
            if (container != null) container.addView(mView);
            if (mHidden) mView.setVisibility(View.GONE);
            onViewCreated(mView, null);
        }
        onActivityCreated(null);
        mState = ACTIVITY_CREATED;
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
    }

    void performStart() {
        onStart();
        mState = STARTED;
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(STARTED);
    }

    void performResume() {
        mState = RESUMED;
        onResume();
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(RESUMED);
    }

    void performPause() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(STARTED);
        mState = STARTED;
        onPause();
    }

    void performStop() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
        mState = ACTIVITY_CREATED;
        onStop();
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(CREATED);
        mState = CREATED;
        onDestroyView();
        if (mContainer != null && mView != null) mContainer.removeView(mView);
        mView = null;
        mContainer = null;
    }

    void performDestroy() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(INITIALIZING);
        mState = INITIALIZING;
        onDestroy();
        onDetach();
        mActivity = null;
        mChildFragmentManager = null;
    }

    boolean performContextItemSelected(MenuItem item) {
        if (mHidden) return false;
        if (onContextItemSelected(item)) return true;
        return mChildFragmentManager != null && mChildFragmentManager.dispatchContextItemSelected(item);
    }
}
