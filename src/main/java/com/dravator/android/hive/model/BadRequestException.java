package com.dravator.android.hive.model;

import java.util.List;

/**
 * A failed request as the callbacks receive it: the errors of a 400 body, if there were any, and
 * the message of the request's failure.
 */
public class BadRequestException extends Exception {

	private static final long serialVersionUID = -2316401918553279104L;

	private List<Error> errors;

	public BadRequestException(String message, List<Error> errors, Throwable cause) {
		super(message, cause);
		this.errors = errors;
	}

	/**
	 * The errors of the answer's body, or null when it had none.
	 */
	public List<Error> getErrors() {
		return errors;
	}

	/**
	 * Text to show the user: the messages of the errors one a line, else the request's message.
	 */
	@Override
	public String toString() {
		if (errors != null && !errors.isEmpty()) {
			StringBuilder text = new StringBuilder();
			for (Error error : errors) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(error.getMessage());
			}
			return text.toString();
		}
		return getMessage() != null ? getMessage() : "Request failed";
	}
}
