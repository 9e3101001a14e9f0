/*
 * Checked exception carrying only a message for network access errors.
 */
package com.eltator.gamesdk.net.exception;

/**
 * 网络访问出错
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}
}
