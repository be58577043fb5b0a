/*
 * Bundles a training program item id with its type and action enums, exposing both enums to
 * callers only as their int value fields.
 */
package com.pridalor.nm.model.trainingprogram;

import com.pridalor.nm.view.trainingprogram.model.TPActionsEnum;
import com.pridalor.nm.view.trainingprogram.model.TPTypesEnum;

public class TrainingUpdate {

    private int tpUid;

    private TPTypesEnum tpType;

    private TPActionsEnum tpAction;

    public TrainingUpdate(int tpUid, TPTypesEnum tpType, TPActionsEnum tpAction) {
        this.tpUid = tpUid;
        this.tpType = tpType;
        this.tpAction = tpAction;
    }

    public int getTpUid() {
        return tpUid;
    }

    public void setTpUid(int tpUid) {
        this.tpUid = tpUid;
    }

    /**
     * The getter reads tpType.value, so an update built with a null type throws
     * NullPointerException here; getTpAction behaves the same way.
     */
    public int getTpType() {
        return tpType.value;
    }

    public void setTpType(TPTypesEnum tpType) {
        this.tpType = tpType;
    }

    public int getTpAction() {
        return tpAction.value;
    }

    public void setTpAction(TPActionsEnum tpAction) {
        this.tpAction = tpAction;
    }
}
