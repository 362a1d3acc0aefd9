/*
 * Loads the native i_code library when the class initializes and exposes three native string
 * methods through one shared instance created on first request.
 */
package com.pelridex.hotpot.code;

public class JNICode {

	static {
		System.loadLibrary("i_code");
	}
	private static JNICode jniCode = null;

	public static JNICode getJniCode() {
		if (jniCode == null) {
			jniCode = new JNICode();
		}
		return jniCode;
	}

	private JNICode() {
	}

	public native String getCode(String id);

	public native String getOldCode(String id);

	public native String getNewCode(String ranCode);
}
