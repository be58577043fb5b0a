/*
 * Single callback that hands one EmailsAndPhones object to its implementer.
 */
package com.pridalor.nm.view.prospects.listener;

import com.pridalor.nm.model.EmailsAndPhones;

public interface PhoneOrEmailListener {
    void selectItem(EmailsAndPhones emailsAndPhones);
}
