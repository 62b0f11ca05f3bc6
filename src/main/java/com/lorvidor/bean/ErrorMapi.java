package com.lorvidor.bean;

/**
 * A MAPI answer that is not a list: {code, message}.
 */
public class ErrorMapi {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
