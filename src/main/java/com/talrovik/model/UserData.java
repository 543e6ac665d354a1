/*
 * Static fields hold the signed-in user's state, one copy for the whole process.
 */
package com.talrovik.model;

import org.json.JSONArray;

/**
 * 当前用户的资料
 * 
 */
public class UserData {
	public static boolean is_login;
	public static String user_name;
	public static String user_company;
	public static JSONArray contact;
}
