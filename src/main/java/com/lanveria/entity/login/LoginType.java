package com.lanveria.entity.login;

/**
 * How the player signs in.
 */
public enum LoginType {
	GUEST, SINA, QQ, WECHAT, FB
}
