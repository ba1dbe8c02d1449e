package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * FragmentStatePagerAdapter whose restoreState tolerates saved pages whose fragments the
 * FragmentManager no longer holds. Support's version throws IllegalStateException ("Fragment no
 * longer exists for key") for them, which can happen when a pager is given a new adapter on every
 * load result; here such a page is built again from getItem and its saved state.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManager;

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // The page fragments are saved under "f<position>", as in the super class.
            for (String key : new ArrayList<String>(bundle.keySet())) {
                if (key.startsWith("f")) {
                    try {
                        mFragmentManager.getFragment(bundle, key);
                    } catch (IllegalStateException e) {
                        bundle.remove(key);
                    }
                }
            }
        }
        super.restoreState(state, loader);
    }
}
