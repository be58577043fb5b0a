/*
 * An empty public class with no fields, methods or constructors declared.
 */
package com.pridalor.nm;

public class DataBindingTriggerClass {
}
