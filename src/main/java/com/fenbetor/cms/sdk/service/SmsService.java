/*
 * Checks that receiver is present and content is a JSON object, adds func=sms to the caller's map,
 * and posts it to the CMS invoke endpoint, returning the response's success flag.
 */
package com.fenbetor.cms.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.fenbetor.cms.sdk.domain.FunctionMapper;
import com.fenbetor.cms.sdk.exception.CmsException;
import com.fenbetor.cms.sdk.utils.HttpUtil;
import com.fenbetor.cms.sdk.utils.StringUtil;

import java.util.Map;

public class SmsService {

	public boolean execute(String url, Map<String, String> param) throws CmsException {
	
		String receiver = param.get("receiver");
		String content = param.get("content");

		
		if (StringUtil.isEmpty(receiver)) {
			throw new CmsException("短信接收人receiver为空！");
		}
		
		if (StringUtil.isEmpty(content)) {
			throw new CmsException("短信内容content为空！");
		} else {

			try {
				
				// Parsed only to validate; the result is discarded and any parse error becomes a
				// CmsException.
				JSONObject.parseObject(content);
			} catch (Exception e) {
				throw new CmsException("消息内容content为不合法的json格式！");
			}

		}
		
		param.put("func", "sms");
		
		JSONObject ret = HttpUtil.httpPost(url + FunctionMapper.FUNC_CMS_INVOKE, param);
				
		return ret.getBoolean("success");
	}
}
