/*
 * Maps component types to integer codes; QUIZ_QUESTION is 8, and no constant uses 5.
 */
package com.pridalor.nm.view.trainingprogram.model;

public enum TPTypesEnum {
    PROGRAM(1), SECTION(2), PAGE(3), QUIZ(4), QUIZ_QUESTION(8), MEDIA(6), INFO(7);
    public final Integer value;
    private TPTypesEnum(Integer value) {
        this.value = value;
    }
}
