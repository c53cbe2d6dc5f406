// Stand-in for the leju library's image-loader failure description.
package com.leju.library.imageloader.core;

public class FailReason {
	final Throwable cause;

	public FailReason(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}
}
