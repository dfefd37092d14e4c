/*
 * Checked network-failure exception, unrelated to NetworkException, so catching one never catches
 * the other.
 */
package com.calrelor.ginger.network.exception;

public class NetworkFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkFailureException() {
		super();
	}

	public NetworkFailureException(String msg) {
		super(msg);
	}

}
