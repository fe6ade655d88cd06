package com.lanveria.entity.common;

/**
 * The outcomes of a platform request (Game.FaceBookCallBack).
 */
public interface ICallBackListener {
	void onSucceed();

	void onFailed();

	void onJsonError(String message);

	void onNetWorkError(String message);

	void onUserDefineError(int code, String message);

	void onAbort(String message);
}
