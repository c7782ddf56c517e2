package com.selrovan.usersdk;

/**
 * Resource ids looked up by name in the app's R class (com.cocos.push.R),
 * as there is no Context at hand.
 */
public class Res {

	public static int l(String type, String name) {
		try {
			return Class.forName("com.cocos.push.R$" + type).getField(name)
					.getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
