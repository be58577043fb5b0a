/*
 * Wraps a String in a Serializable holder whose toString and getString return the string
 * unchanged. Equality and hashing follow the wrapped string. equals(Object) accepts only another
 * StringSerializable, while the String overload compares directly with a raw string.
 */
package com.pridalor.nm.model;

import java.io.Serializable;

/**
 * The equals overloads and hashCode dereference str, so str must be non-null for them.
 */
public class StringSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String str;

	public StringSerializable(String str) {
		this.str = str;
	}
	
	public String toString() {
		return str;
	}
	
	public String getString() {
		return str;
	}
	
	public boolean equals(StringSerializable obj) {
		return (this.str.equals(obj.str));
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof StringSerializable) && equals((StringSerializable) obj);
	}
	
	/**
	 * This overload is chosen only when the argument's static type is String; a String passed as
	 * Object goes to equals(Object) and gives false.
	 */
	public boolean equals(String str) {
		return (this.str.equals(str));
	}
	
	@Override
	public int hashCode() {
		return str.hashCode();
	}
}
