// Stand-in for the platform SDK's checked exception.
package com.jh.exception;

public class JHException extends Exception {
	public JHException(String message) {
		super(message);
	}
}
