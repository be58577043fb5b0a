/*
 * Maps each training-program action to a fixed integer code in value, from 100 to 105.
 */
package com.pridalor.nm.view.trainingprogram.model;

public enum TPActionsEnum {
    VIEWED(100), STARTED(101), COMPLETED(102), RESTARTED(103), FAILED(104), UNCOMPLETED(105);
    public final Integer value;
    private TPActionsEnum(Integer value) {

        this.value = value;
    }
}
