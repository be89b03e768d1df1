/*
 * Holds one app-defined permission name as a constant.
 */
package cn.js.yiluzhan;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "cn.js.yiluzhan.permission.JPUSH_MESSAGE";
	}
}
