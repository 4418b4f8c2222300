/*
 * Carries an error's code and message. The code starts as ErrorCode.UNKOWN_ERROR and keeps that
 * value when only a message is given, and the message stays null when only a code is given.
 */
package com.app.anbox.errorinfo;

public class ErrorInfo {

	private int errorCode = ErrorCode.UNKOWN_ERROR;
	private String errorMessage;
	private Exception exception;

	public ErrorInfo(int errorCode) {
		this.errorCode = errorCode;
	}

	public ErrorInfo(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ErrorInfo(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public ErrorInfo(int errorCode, String errorMessage, Exception exception) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.exception = exception;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
