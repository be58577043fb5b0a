/*
 * Wraps an activity's support FragmentManager to swap, stack and pop fragments in
 * R.id.fragment_container. Each added fragment is tagged with its simple class name, optionally
 * suffixed, and the same string names its back-stack entry. That shared name is what lets getTop
 * map the top entry back to its fragment by tag. The removal helpers build on getTop and on
 * StartupActivity's onViewRemoved hook, and caught exceptions are printed rather than thrown.
 */
package com.pridalor.nm.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.view.StartupActivity;

import java.util.ArrayList;

public class FragmentUtil {

    /**
     * Clears the whole back stack first, so the new fragment becomes the only one in the container
     * and, with addToBackStack true, the single back-stack entry. The pop is queued before the
     * commit, so it runs first.
     */
    public static void replace(FragmentActivity activity, Fragment fragment, Boolean addToBackStack) {
        try {

            // pop all
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // replace
            String fragmentName = fragment.getClass().getSimpleName();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragmentName);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (addToBackStack) {
                // The entry name must equal the tag given to replace, because getTop finds the
                // fragment with findFragmentByTag on the entry name.
                transaction.addToBackStack(fragmentName);
            }
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds on top of the current fragment without removing it. With addToBackStack false, no entry
     * is recorded, so getTop and the remove helpers do not see this fragment.
     */
    public static void add(FragmentActivity activity, Fragment fragment, Boolean addToBackStack) {
        try {
            String fragmentName = fragment.getClass().getSimpleName();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, fragmentName);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (addToBackStack) {
                transaction.addToBackStack(fragmentName);
            }
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void add(FragmentActivity activity, Fragment fragment, String name, Boolean addToBackStack) {
        try {
            String fragmentName = fragment.getClass().getSimpleName();
            // A null or empty name keeps the plain class name. A ChatFragment added with name "7"
            // is tagged "ChatFragment_7", which lets several instances of one class sit on the
            // stack under distinct tags.
            if (name != null && !name.isEmpty()) {
                fragmentName += "_" + name;
            }
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, fragmentName);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (addToBackStack) {
                transaction.addToBackStack(fragmentName);
            }
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(FragmentActivity activity) {
        try {

            // Pops synchronously, so the back-stack count has already dropped when onViewRemoved
            // runs and when removeAll reads the top again.
            activity.getSupportFragmentManager().popBackStackImmediate();
            if (activity instanceof StartupActivity)
                ((StartupActivity) activity).onViewRemoved();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pass pops one entry and re-reads the top. On an empty stack getTop yields null and the
     * loop ends. The loop also ends at an entry whose tag finds no fragment, leaving that entry
     * and those below it in place.
     */
    public static void removeAll(FragmentActivity activity) {
        try {
            while (true) {
                Fragment fragment = getTop(activity);
                if (fragment == null) {
                    break;
                }

                // remove
                remove(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops until the top fragment's simple class name equals className, so a fragment tagged
     * "ChatFragment_7" still matches "ChatFragment" and stays on top. On an empty stack,
     * getBackStackEntryAt(-1) throws and the catch ends the loop; a top entry with no matching
     * fragment also stops it.
     */
    public static void removeUntilClassName(FragmentActivity activity, String className) {

        try {
            while (true) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
                Fragment fragmentToCheck = fragmentManager.findFragmentByTag(backEntry.getName());
                if (fragmentToCheck != null) {
                    if (!fragmentToCheck.getClass().getSimpleName().equals(className)) {
                        // remove
                        remove(activity);
                    } else {
                        // top is the requested class, stop
                        break;
                    }
                } else {
                    // top is invalid, stop
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks from the top entry down to the requested class, and each popBackStack() is asynchronous
     * and queues a pop of the top. The entry count does not shrink while the loop runs.
     */
    public static void removeUntilClassNameV2(FragmentActivity activity, String className) {

        try {
            FragmentManager manager = activity.getSupportFragmentManager();

            // Entries whose tag finds no fragment are passed over without a pop, whereas
            // removeUntilClassName stops at them.
            for (int x = manager.getBackStackEntryCount() - 1; x >= 0; --x) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(x);
                Fragment fragmentToCheck = manager.findFragmentByTag(backEntry.getName());
                if (fragmentToCheck != null) {
                    if (!fragmentToCheck.getClass().getSimpleName().equals(className)) {
                        // remove
                        manager.popBackStack();
                    } else {
                        // requested class reached, stop
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the stack is empty, because index count - 1 is then -1 and the thrown
     * exception is caught. It also returns null when no fragment carries the top entry's name as
     * its tag.
     */
    public static Fragment getTop(FragmentActivity activity) {
        Fragment fragment = null;
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
            fragment = fragmentManager.findFragmentByTag(backEntry.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Compares by reference, so another instance of the same class on top gives false. A null
     * myFragment gives true when getTop returns null.
     */
    public static Boolean amITop(FragmentActivity activity, Fragment myFragment) {
        boolean result = false;
        Fragment fragment = getTop(activity);
        if (fragment == myFragment) {
            result = true;
        }
        return result;
    }

    /**
     * Scans every fragment the manager holds, with or without a back-stack entry, and matches the
     * exact simple class name. Any exception yields false.
     */
    public static Boolean stackContainsClassName(FragmentActivity activity, String className) {
        try {
            ArrayList<Fragment> fragments = (ArrayList)activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment.getClass().getSimpleName().equals(className))
                    return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
