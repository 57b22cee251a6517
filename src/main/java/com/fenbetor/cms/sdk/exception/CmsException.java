package com.fenbetor.cms.sdk.exception;

/**
 * Thrown by the services and FileUtil when a check or an upload fails; CmsClient turns it into false.
 */
public class CmsException extends Exception {

	public CmsException(String message) {
		super(message);
	}
}
