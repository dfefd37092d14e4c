/*
 * Checked exception for network errors, carrying an optional message and no cause.
 */
package com.calrelor.ginger.network.exception;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException() {
		super();
	}

	public NetworkException(String msg) {
		super(msg);
	}
}
