/*
 * Carries a numeric error code with a message built by String.format.
 */
package com.daldarix.upsdk.rice.os.df;

public class ErrorCodeException extends Exception {
	private int errCode;
	
	public ErrorCodeException(int errCode, String format, Object ... args){
		super(String.format(format, args));
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
