/*
 * Signals a network failure; its message is built by String.format.
 */
package com.daldarix.upsdk.rice.os.df;

public class NetworkException extends Exception {
	
	public NetworkException(String format, Object ... args){
		super(String.format(format, args));
	}

}
