/*
 * Exposes the same permission name string as the rav package's Manifest.
 */
package com.zalvovan.sdkforeclipse;

public final class Manifest
{

	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.zalvovan.rav.permission.C2D_MESSAGE";
	}
}
