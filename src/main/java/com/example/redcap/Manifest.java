/*
 * Declares a single custom permission name as a string constant.
 */
package com.example.redcap;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.example.redcap.permission.JPUSH_MESSAGE";
	}
}
