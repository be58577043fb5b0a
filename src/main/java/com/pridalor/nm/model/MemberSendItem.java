/*
 * Adds a boxed flag, a RadioButton, a CheckBox and an attending type that starts as NOTINVITED to
 * a MemberItem; its copy constructor reuses MemberItem's shallow copy.
 */
package com.pridalor.nm.model;

import android.widget.CheckBox;
import android.widget.RadioButton;

public class MemberSendItem extends MemberItem {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public and boxed, this field hides MemberItem's private checked, so isChecked and setChecked
	 * neither read nor write it.
	 */
	public Boolean checked = false;
	public RadioButton radioButton;
	public CheckBox checkBox;

	public Types.EventAttendingType attending = Types.EventAttendingType.NOTINVITED;

	public MemberSendItem() {
		super();
	}

	public MemberSendItem(MemberItem mi) {
		super(mi);
	}

}
