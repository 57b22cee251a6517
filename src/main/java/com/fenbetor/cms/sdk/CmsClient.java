/*
 * Routes wechat, SMS and mail sends to a matching service and reports the outcome as a boolean.
 * Each execute method returns false for ACTIVE_MQ without sending anything, delegates to the
 * service's execute for HTTP_JSON, and throws for any other value, including null. The catch then
 * prints the stack trace and returns false, so validation and network errors from the services
 * never reach the caller as exceptions.
 */
package com.fenbetor.cms.sdk;

import com.fenbetor.cms.sdk.enums.CmsChannel;
import com.fenbetor.cms.sdk.exception.CmsException;
import com.fenbetor.cms.sdk.service.MailService;
import com.fenbetor.cms.sdk.service.SmsService;
import com.fenbetor.cms.sdk.service.WechatService;

import java.util.Map;

public class CmsClient {
	
	/**
	 * One service instance per client, reused for every call; the service classes keep no state of
	 * their own.
	 */
	private WechatService  wechatService = new WechatService();
	
	private SmsService     smsService = new SmsService();
	
	private MailService    mailService = new MailService();
	
	
	public boolean executeWechat(String url, CmsChannel channel, Map<String, String> para) {
		
		try {
			if (CmsChannel.ACTIVE_MQ.equals(channel)) {
				return false;
			} else if (CmsChannel.HTTP_JSON.equals(channel)) {
				return wechatService.execute(url, para);
			} else {
				throw new CmsException("未指定正确的消息渠道！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean executeSms(String url, CmsChannel channel, Map<String, String> para) {
		
		try {
			if (CmsChannel.ACTIVE_MQ.equals(channel)) {
				return false;
			} else if (CmsChannel.HTTP_JSON.equals(channel)) {
				return smsService.execute(url, para);
			} else {
				throw new CmsException("未指定正确的消息渠道！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean executeMail(String url, CmsChannel channel, Map<String, String> para) {
		
		try {
			if (CmsChannel.ACTIVE_MQ.equals(channel)) {
				return false;
			} else if (CmsChannel.HTTP_JSON.equals(channel)) {
				return mailService.execute(url, para);
			} else {
				throw new CmsException("未指定正确的消息渠道！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
