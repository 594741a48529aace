/*
 * String constants whose values equal their own names, so every caller spells these keys the same
 * way.
 */
package com.quarinex.App;

public class Constant {
	public static final String userid = "userid";
	public static final String usertoken = "usertoken";
	public static final String username = "username";
	public static final String userpic = "userpic";
	public static final String loginStatus = "loginStatus";
	public static final String hasAddress = "hasAddress";
}
