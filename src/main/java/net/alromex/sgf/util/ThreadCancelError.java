/*
 * Unchecked error type with no fields or message of its own.
 */
package net.alromex.sgf.util;

public class ThreadCancelError extends Error {

	public ThreadCancelError() {
	}
}
