/*
 * Mutable holder for one named input field: its value, prompt and selected index, the Android
 * widgets that edit it, and email and required flags.
 */
package com.pridalor.nm.model;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

public class ActivationItem {
    public String name = null;
    public String value = null;
    public String prompt;
    public EditText et = null;
    public Spinner sp = null;
    public List<Button> radioBtns = null;
    public boolean isEmail = false;
    public boolean required = false;
    public int selectedIndex;
}
