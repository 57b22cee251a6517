/*
 * Checks accountid, openid, templateno and content in the caller's map, adds func=wechat, and
 * posts the map to the CMS invoke endpoint, returning the response's success flag. The first blank
 * field, checked in that order, throws CmsException before any request is made.
 */
package com.fenbetor.cms.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.fenbetor.cms.sdk.domain.FunctionMapper;
import com.fenbetor.cms.sdk.exception.CmsException;
import com.fenbetor.cms.sdk.utils.HttpUtil;
import com.fenbetor.cms.sdk.utils.StringUtil;

import java.util.Map;

public class WechatService {

	public boolean execute(String url, Map<String, String> param) throws CmsException {
	
		String accountid = param.get("accountid");
		String openid = param.get("openid");
		String templateno = param.get("templateno");
		String content = param.get("content");
		
		if (StringUtil.isEmpty(accountid)) {
			throw new CmsException("微信公众号accountid为空！");
		}
		
		if (StringUtil.isEmpty(openid)) {
			throw new CmsException("微信openid为空！");
		}
		
		if (StringUtil.isEmpty(templateno)) {
			throw new CmsException("微信消息模板templateno为空！");
		}
		
		
		if (StringUtil.isEmpty(content)) {
			throw new CmsException("微信消息内容content为空！");
		} else {

			try {
				// parse accepts any JSON value here, including an array such as [1,2], rather than
				// requiring an object.
				JSONObject.parse(content);
			} catch (Exception e) {
				throw new CmsException("消息内容content为不合法的json格式！");
			}
		}
		
		param.put("func", "wechat");
		
		JSONObject ret = HttpUtil.httpPost(url + FunctionMapper.FUNC_CMS_INVOKE, param);
		
		return ret.getBoolean("success");
	}
}
