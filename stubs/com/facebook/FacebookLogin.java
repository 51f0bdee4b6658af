// Stand-in for Facebook sign-in (the Facebook SDK login, a sign-in service not reachable here): hands the login screen a fixed, settable identity.
package com.facebook;

public class FacebookLogin {
	public static String name = "Demo Facebook User";
	public static String userName = "demo.fb";
	public static String email = "fb@example.com";
	public static String id = "1000001";
}
