// Stand-in for Fragmentation's SupportActivity: an AppCompatActivity that loads sibling root fragments, shows one and hides another, finds fragments by tag, and offers back presses to the visible fragments before onBackPressedSupport.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportActivity extends AppCompatActivity {

    public ISupportFragment findFragment(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof ISupportFragment ? (ISupportFragment) f : null;
    }

    /** Adds the fragments into the container under the given tags and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment[] toFragments, String[] tags) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            t.add(containerId, f, tags[i]);
            if (i != showPosition) t.hide(f);
        }
        commit(t);
    }

    /** Shows showFragment and hides hideFragment; with a null hideFragment every other fragment is hidden. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) hideFragment = null;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction().show((Fragment) showFragment);
        if (hideFragment != null) {
            t.hide((Fragment) hideFragment);
        } else if (showFragment != null) {
            for (Fragment f : fm.getFragments()) {
                if (f != showFragment) t.hide(f);
            }
        }
        commit(t);
    }

    private void commit(FragmentTransaction t) {
        try {
            t.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            if (Fragmentation.getDefault().getHandler() == null) throw e;
            Fragmentation.getDefault().getHandler().onException(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (!dispatchBackPressed(getSupportFragmentManager().getFragments())) onBackPressedSupport();
    }

    private static boolean dispatchBackPressed(List<Fragment> fragments) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (!(f instanceof ISupportFragment) || !((ISupportFragment) f).isSupportVisible()) continue;
            if (dispatchBackPressed(f.getChildFragmentManager().getFragments())) return true;
            if (((ISupportFragment) f).onBackPressedSupport()) return true;
        }
        return false;
    }

    /** What a back press does when no fragment consumed it: finish the activity. */
    public void onBackPressedSupport() {
        finish();
    }
}
