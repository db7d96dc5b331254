// Stand-in for xUtils 2's database exception (checked), thrown by the DbUtils stand-in.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
