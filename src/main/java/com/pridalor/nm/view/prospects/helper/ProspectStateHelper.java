/*
 * Holds the prospect states given to init in one static list ordered by sequence, and answers
 * lookups by state value through a single instance. getInstance returns null until init has run;
 * calling init again keeps the instance and replaces the list. Lookups scan the list in order, and
 * an unknown value falls back to the state with value 0, or to null when that state is absent.
 */
package com.pridalor.nm.view.prospects.helper;

import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;
import java.util.Collections;

public class ProspectStateHelper {

    /**
     * Values compared with ProspectState.getValue() by the fallback and the three state getters.
     */
    private static final int STATE_WARM = 0;
    private static final int STATE_HOT = 1;
    private static final int STATE_PARKED = 2;
    private static ArrayList<ProspectState> availableStates = new ArrayList<>();
    private static ProspectStateHelper instance = null;

    public static void init(ArrayList<ProspectState> newAvailableStates) {
        if (instance == null) {
            instance = new ProspectStateHelper();
        }
        instance.setAvailableStates(newAvailableStates);
    }

    public static ProspectStateHelper getInstance() {
        return instance;
    }

    //Replaces the available states with the given ones, sorted by sequence
    private void setAvailableStates(ArrayList<ProspectState> newAvailableStates) {
        // Clearing first means a null argument leaves no states. The sort is ascending, so
        // sequences 3, 1, 2 come out as 1, 2, 3.
        availableStates.clear();
        if (newAvailableStates != null) {
            availableStates.addAll(newAvailableStates);
            Collections.sort(availableStates, (o1, o2) -> o1.getSequence() - o2.getSequence());
        }
    }

    public ArrayList<ProspectState> getAvailableStates() {
        // Returns a new list, so callers cannot reorder or empty the shared one, though the
        // ProspectState objects are the same.
        return new ArrayList<>(availableStates);
    }

    public ProspectState getProspectStateByValue(int value) {
        for (ProspectState prospectState : availableStates) {
            if (prospectState.getValue() == value) {
                return prospectState;
            }
        }
        //If the value not found, default to WARM
        return getWarmStateIfAvailable();
    }

    private ProspectState getWarmStateIfAvailable() {
        for (ProspectState prospectState : availableStates) {
            if (prospectState.getValue() == STATE_WARM) {
                return prospectState;
            }
        }
        return null;
    }

    /**
     * Returns null when no state has value 1, so callers must check the result.
     */
    public ProspectState getHotStateIfAvailable() {
        for (ProspectState prospectState : availableStates) {
            if (prospectState.getValue() == STATE_HOT) {
                return prospectState;
            }
        }
        return null;
    }


    public ProspectState getParkedStateIfAvailable() {
        for (ProspectState prospectState : availableStates) {
            if (prospectState.getValue() == STATE_PARKED) {
                return prospectState;
            }
        }
        return null;
    }

}
