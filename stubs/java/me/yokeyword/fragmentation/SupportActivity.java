/*
 * Stand-in for the Fragmentation library's SupportActivity (not served by any registry):
 * fragment navigation on the androidx FragmentManager with the members the app calls. Fragments
 * are tagged with their class name; a root fragment goes on the back stack, and back is handed
 * to the shown fragments, deepest first, before onBackPressedSupport.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportFragment.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.findByClass(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public void onBackPressed() {
        if (!dispatchBackPressed(getSupportFragmentManager())) {
            onBackPressedSupport();
        }
    }

    /** Pops the top fragment while more than one is stacked, else finishes. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Hands back to each shown fragment (added, resumed, not hidden, the pager's current page),
     * last added first, and within each to its children before itself; true once one handles it.
     */
    @SuppressWarnings("deprecation")
    static boolean dispatchBackPressed(FragmentManager fm) {
        java.util.List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isHidden()
                    && fragment.isResumed() && fragment.getUserVisibleHint()) {
                SupportFragment shown = (SupportFragment) fragment;
                if (dispatchBackPressed(shown.getChildFragmentManager()) || shown.onBackPressedSupport()) {
                    return true;
                }
            }
        }
        return false;
    }
}
