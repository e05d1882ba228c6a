/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.welbelor.mocaa;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.welbelor.appmigos.gunngirlsio.android.permission.C2D_MESSAGE";
	}
}
