/*
 * A base class for tab fragments that show their screens as child fragments in
 * R.id.fragment_container. replaceChildFragment swaps in a child, optionally on the back stack.
 * handleBackPressed pops that stack and, when one entry remains, deletes stored locations chosen
 * by the tab title, then calls onReturnToRoot.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ncs.onemobi.app.fragment.RoboOneMobiFragment;

import roboguice.inject.InjectResource;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;

public abstract class BaseTabFragment extends RoboOneMobiFragment {

    @InjectResource(R.string.title_section1)
    public String sectionTitle1;

    @InjectResource(R.string.title_section2)
    public String sectionTitle2;

    final int tabIndex = 1;

    public abstract void onReturnToRoot();

    /**
     * executePendingTransactions applies the replace before returning. Each child is set to retain
     * its instance, and its back-stack entry is named after its class.
     */
    public void replaceChildFragment(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragment.setRetainInstance(true);

        if (addToBackstack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Returns true only if an entry was popped. popBackStack is asynchronous, so the count read
     * below can still include the entry just popped. title must be non-null; a title matching
     * neither section skips the deletion but still calls onReturnToRoot.
     */
    public boolean handleBackPressed(String title) {
        boolean result = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            result = true;
        }

        if(result) {
            onResume();
        }

        int stack = getChildFragmentManager().getBackStackEntryCount();
        if (stack == 1) {

            if (title.equals(sectionTitle1)) {

                Utils.deleteLocationsByType(getActivity(), AppConstants.modeWalk);
                Utils.deleteLocationsByType(getActivity(), AppConstants.modeTrain);

            } else if (title.equals(sectionTitle2)) {

                Utils.deleteLocationsByType(getActivity(), AppConstants.modeBus);
            }

            onReturnToRoot();

        }

        return result;
    }
}
