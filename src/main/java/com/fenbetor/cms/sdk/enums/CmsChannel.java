package com.fenbetor.cms.sdk.enums;

/**
 * CmsClient dispatches only HTTP_JSON; ACTIVE_MQ always yields false.
 */
public enum CmsChannel {

	// 渠道
	ACTIVE_MQ, // mq（暂不支持）
	
	HTTP_JSON; // http-json
}
