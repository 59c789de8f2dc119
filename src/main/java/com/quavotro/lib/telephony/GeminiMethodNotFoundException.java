/*
 * Checked exception whose message holds the name of a method that reflection could not call.
 */
package com.quavotro.lib.telephony;

public class GeminiMethodNotFoundException extends Exception {
	
	private static final long serialVersionUID = -996812356902545308L;
	
	public GeminiMethodNotFoundException(String info) {
		super(info);
	}
}
