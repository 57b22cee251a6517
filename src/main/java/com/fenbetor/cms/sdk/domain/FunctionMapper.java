/*
 * Endpoint paths that services append to the caller's base URL.
 */
package com.fenbetor.cms.sdk.domain;

public class FunctionMapper {

	public  static final String FUNC_CMS_INVOKE = "/cmsRouter/cmsInvoke.json";
	
	public  static final String FUNC_MAILATTACH_UPLOAD= "/fileRoute/upload.json";
}
