/*
 * Offers logging entry points whose bodies are all empty, so every call discards its arguments;
 * the LOG constant is false.
 */
package com.lorvidor.util;

public class LogWrapper {

	public static final boolean LOG = false;
	
	public static void v(String tag, String string) {
	}
	
	public static void d(String tag, String string) {
	}
	
	public static void w(String tag, String string) {
	}
	
	public static void e(String tag, String string) {
	}
	
	public static void e(String tag, String string, Throwable t) {
	}
	
	public static void i(String tag, String string) {
	}
}
