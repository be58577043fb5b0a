/*
 * Empty final class with no fields or methods for callers to use.
 */
package com.pridalor.nm.model;

public final class AlertItem$$ExternalSyntheticBackport0
{
}
