/*
 * Callback through which a deleted alert is reported by its id.
 */
package com.pridalor.nm.view.alerts.listener;

public interface AlertDetailFragmentListener {
	void deletedAlert(long alertId);
}
