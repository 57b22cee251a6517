/*
 * Validates a mail request held in the caller's map, uploads any attachments, tags it with
 * func=mail and posts it to the CMS invoke endpoint. Blank recipients, subject or content throw
 * CmsException before any network call, and the caller's map is changed in place.
 */
package com.fenbetor.cms.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.fenbetor.cms.sdk.domain.FunctionMapper;
import com.fenbetor.cms.sdk.exception.CmsException;
import com.fenbetor.cms.sdk.utils.FileUtil;
import com.fenbetor.cms.sdk.utils.HttpUtil;
import com.fenbetor.cms.sdk.utils.StringUtil;

import java.util.Map;

public class MailService {

	public boolean execute(String url, Map<String, String> param) throws CmsException {
	
		String recipients = param.get("recipients");
		String subject = param.get("subject");
		String content = param.get("content");
		String filepaths = param.get("attachfile");
		
		if (StringUtil.isEmpty(recipients)) {
			throw new CmsException("邮件接收人recipients为空！");
		}
		
		if (StringUtil.isEmpty(subject)) {
			throw new CmsException("邮件主题subject为空！");
		}
		
		if (StringUtil.isEmpty(content)) {
			throw new CmsException("邮件内容content为空！");
		}
		
		// attachfile is a ';'-separated list of local paths; after upload it is overwritten with
		// the server-side paths in the same order.
		if (!StringUtil.isEmpty(filepaths)) {
		
			String attachfile = FileUtil.upload(url + FunctionMapper.FUNC_MAILATTACH_UPLOAD, filepaths);
			param.put("attachfile", attachfile);
		}
		
		param.put("func", "mail");
		
		JSONObject ret = HttpUtil.httpPost(url + FunctionMapper.FUNC_CMS_INVOKE, param);
		System.out.println(ret.toString());
		
		return ret.getBoolean("success");
	}
}
