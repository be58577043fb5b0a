/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.pridalor.nm.view.medias.adapter;

public final class MediaGridAdapter$$ExternalSyntheticBackport0 {}
