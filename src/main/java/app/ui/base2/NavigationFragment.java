/*
 * Manages child fragments inside the single container R.id.fragmentHolder through the child
 * fragment manager. Replace-style methods destroy the previous fragment's view. Add-style methods
 * hide the current fragment and keep it alive. The push variants record a back-stack entry so Back
 * reverses them, while replaceFragmentFade, addOrShowFragment, setFragment and the show/swap
 * methods do not. Some pushes also disable the host DrawerActivity's drawer toggle: the Slide and
 * Strict ones cast requireActivity() and throw if it is detached or of another type, while the
 * fade pushes check the type first. Every transaction commits allowing state loss.
 */
package app.ui.base2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.util.AppLogger;
import app.ui.base.DrawerActivity;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public abstract class NavigationFragment extends BaseFragment {
    protected void pushFragmentSlide(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Four-argument form: enter, exit, pop-enter, pop-exit. The new fragment slides in from
        // the right, and Back reverses the motion.
        ft.setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right);
        ft.replace(R.id.fragmentHolder, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        ((DrawerActivity) requireActivity()).disableDrawerToggle();
    }

    protected void removeFragment(final Fragment f) {
        // A null fragment is ignored.
        if (f == null) return;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out);
        ft.remove(f);
        // commitNow runs synchronously, so the fragment is already gone when the method returns.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Hides the current fragment and shows the tagged one only when there was a current fragment.
     * No back-stack entry is recorded.
     */
    protected void swapFragmentByTag(String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out);
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        Fragment f = getChildFragmentManager().findFragmentByTag(tag);
        if (current != null && f != null) {
            ft.show(f);
        }
        ft.commitAllowingStateLoss();
    }

    protected void clearFragments() {
        try {
            final FragmentManager fm = getChildFragmentManager();
            // Pops every back-stack entry synchronously. Fragments that were put into the holder
            // without a back-stack entry are then removed one by one.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            final List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (final Fragment f : fragments) {
                    if (f != null && f.getId() == R.id.fragmentHolder) {
                        AppLogger.error("removed " + f.toString());
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(f);
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        } catch (final IllegalStateException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The previous fragment is replaced without a back-stack entry, and the drawer toggle is left
     * unchanged.
     */
    protected void replaceFragmentFade(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out);
        ft.replace(R.id.fragmentHolder, f, tag);
        ft.commitAllowingStateLoss();
    }

    protected void pushFragmentFade(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out);
        ft.replace(R.id.fragmentHolder, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        // The type check makes this a no-op for detached fragments or hosts of another type.
        if(getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).disableDrawerToggle();
        }
    }

    /**
     * Unlike pushFragmentFade, this also sets pop animations and requires a DrawerActivity host.
     */
    protected void pushFragmentFadeStrict(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out);
        ft.replace(R.id.fragmentHolder, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        ((DrawerActivity) requireActivity()).disableDrawerToggle();
    }

    protected void showExistingFragment(String tag) {
        // getChildFragmentManager throws when the fragment is not attached, so the method returns
        // early instead.
        if (getHost() == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out);
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        Fragment f = getChildFragmentManager().findFragmentByTag(tag);
        // If no fragment has this tag, the current one is still hidden, which leaves nothing
        // visible in the holder.
        if (f != null) {
            ft.show(f);
        }
        ft.commitAllowingStateLoss();
    }

    protected void pushFragment(Fragment f) {
        // A null tag gives an unnamed back-stack entry, and the fragment cannot be found by tag
        // later.
        pushFragmentWithTag(f, null);
    }

    protected void pushFragmentWithTag(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right);
        // Example: with A current, pushing B hides A and adds B in one transaction. Back reverses
        // it, showing A again with its view intact.
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        ft.add(R.id.fragmentHolder, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds and hides rather than replacing. It records an unnamed back-stack entry and sets no pop
     * animations.
     */
    protected void replaceFragment(Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out);
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        ft.add(R.id.fragmentHolder, f);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same as pushFragmentWithTag, but with fades, plus a guarded disable of the drawer toggle.
     */
    protected void pushFragmentFadeWithTag(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out);
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        ft.add(R.id.fragmentHolder, f, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        if(getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).disableDrawerToggle();
        }
    }

    protected void addOrShowFragment(Fragment f, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out);

        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }

        // An existing fragment with this tag is reused and f is ignored. Only when none exists is
        // f added, and no back-stack entry is recorded either way.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            ft.add(R.id.fragmentHolder, f, tag);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    protected void setFragmentWithTag(Fragment f, String tag, boolean animate) {
        // The soft keyboard is hidden before the content changes.
        dismissInput();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out);
        }
        // The fragment found by id is removed explicitly, and replace then puts f in the holder.
        // Neither step is added to the back stack.
        Fragment current = fm.findFragmentById(R.id.fragmentHolder);
        if (current != null) {
            ft.remove(current);
        }
        ft.replace(R.id.fragmentHolder, f, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same as setFragmentWithTag, but without a tag, so f cannot be found by tag later.
     */
    protected void setFragment(Fragment f, boolean animate) {
        dismissInput();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out);
        }
        Fragment current = fm.findFragmentById(R.id.fragmentHolder);
        if (current != null) {
            ft.remove(current);
        }
        ft.replace(R.id.fragmentHolder, f);
        ft.commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        // Null when detached. Otherwise it is whatever the fragment manager finds by the holder
        // id.
        if (getHost() == null) {
            return null;
        }
        return getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    protected Fragment findFragmentByTag(String tag) {
        // Null when detached, which avoids the exception from getChildFragmentManager.
        if (getHost() == null) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    public void popBackStackToTag(String tag, int flags) {
        // Asynchronous. POP_BACK_STACK_INCLUSIVE also pops the entry named by tag, and 0 stops
        // just above it.
        getChildFragmentManager().popBackStack(tag, flags);
    }

    protected void clearBackStack() {
        if (getHost() == null) {
            return;
        }
        // Pops only the topmost back-stack entry, asynchronously.
        getChildFragmentManager().popBackStack();
    }

    protected void replaceFragmentSlide(Fragment f) {
        // Replace with a slide and an unnamed back-stack entry, so the previous fragment's view is
        // destroyed and recreated on Back.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right);
        ft.replace(R.id.fragmentHolder, f);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        ((DrawerActivity) requireActivity()).disableDrawerToggle();
    }
}
