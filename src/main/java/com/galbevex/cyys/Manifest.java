/*
 * Holds one permission name as a string constant.
 */
package com.galbevex.cyys;

public final class Manifest {
	public static final class permission {
		/**
		 * Literals join into one constant at compile time.
		 */
		public static final String cyys = "baidu.push.permission.WRITE_PUSHINFOPROVIDER."
				+ "com.galbevex.cyys";
	}
}
