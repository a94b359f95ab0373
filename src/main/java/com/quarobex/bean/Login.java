/*
 * Process-wide static slots for the login account and password.
 */
package com.quarobex.bean;

/**
 * 
 *登录的账号，密码
 */
public class Login {
	public static String login_user;
	public static String login_pwd;
}
