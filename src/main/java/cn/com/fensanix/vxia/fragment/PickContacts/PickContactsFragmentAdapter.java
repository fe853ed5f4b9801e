/*
 * Feeds a pager up to two contact-picking pages, chosen by the showFriends and showOrganization
 * flags, each built from the same Intent. Pages are cached by position so repeated getItem calls
 * reuse a fragment until destroyItem evicts it.
 */
package cn.com.fensanix.vxia.fragment.PickContacts;

import android.content.Intent;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PickContactsFragmentAdapter extends FragmentStatePagerAdapter {
    private Intent intent;
    private boolean showOrganization;
    private boolean showFriends;
    private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

    public PickContactsFragmentAdapter(FragmentManager fm, Intent intent, boolean showOrganization,
                                       boolean showFriends) {
        super(fm);
        this.intent = intent;
        this.showFriends = showFriends;
        this.showOrganization = showOrganization;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    @Override
    public int getCount() {
        // A single flag gives one page, which getItem fills with whichever list that flag enables.
        if (showOrganization && showFriends) {
            return 2;
        } else if (!showOrganization && !showFriends) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = mPageReferenceMap.get(position);
        if (f == null) {
            // Position 0 is the person list when friends are shown, otherwise the organization
            // list; with both flags set, position 1 is the organization list.
            if (position == 0) {
                if (showFriends) {
                    f = PickContactsPersonFragment.newInstance(intent);
                } else if (showOrganization) {
                    f = PickContactsOrganizationFragment.newInstance(intent);
                }
            } else {
                f = PickContactsOrganizationFragment.newInstance(intent);
            }
            // Caching the new fragment lets later calls for this position return it without
            // rebuilding.
            mPageReferenceMap.put(position, f);
        }
        return f;
    }

}
