/*
 * Uploads one or more local files in a single multipart POST and returns the server-side paths,
 * joined by ';' in input order. upload splits the path list, checks each path via isFileExist,
 * adds every file as an uploadfile part plus a fixed comment part, then looks up each file's
 * stored path by name in the response JSON. Any failure, including a missing file, surfaces as one
 * CmsException with a generic message, and both response and client are closed whichever way the
 * method exits.
 */
package com.fenbetor.cms.sdk.utils;

import com.alibaba.fastjson.JSONObject;
import com.fenbetor.cms.sdk.exception.CmsException;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class FileUtil {

	/**
	 * Milliseconds: 5 s to connect and, below, 120 s of socket inactivity before a read fails.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 1000 * 120;


	public static String upload(String uploadUrl, String filePaths) throws CmsException {
		
		String fileUploadedPaths = "";
		
		CloseableHttpClient httpclient = HttpClients.createDefault();
		
		// For "/tmp/a.txt;/tmp/b.pdf" this yields two entries; fileNameArr keeps their names in
		// the same order.
		String[] fileArr = filePaths.split(";");
		
		try {
			HttpPost post = new HttpPost(uploadUrl);
			
			RequestConfig.Builder builder = RequestConfig.custom();
			builder.setConnectTimeout(CONNECT_TIMEOUT);
			builder.setSocketTimeout(SOCKET_TIMEOUT);
			
			RequestConfig config = builder.build();
			post.setConfig(config);

			MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();

			String[] fileNameArr = new String[fileArr.length];
			
			for (int i = 0; i < fileArr.length; i++) {
				
				String filepath = fileArr[i];
				File file = isFileExist(filepath);
				fileNameArr[i] = file.getName();
				
				FileBody fileBody = new FileBody(file);
				mBuilder.addPart("uploadfile", fileBody);
			}
			
			StringBody comment = new StringBody("attach files", ContentType.TEXT_PLAIN);
			mBuilder.addPart("comment", comment);

			HttpEntity reqEntity = mBuilder.build();
			
			post.setEntity(reqEntity);

			CloseableHttpResponse httpResponse = httpclient.execute(post);

			try {
				StatusLine statusLine = httpResponse.getStatusLine();
			
				if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
					HttpEntity entity = httpResponse.getEntity();

					if (null != entity) {
						
						String retAsString = EntityUtils.toString(entity);

						JSONObject retJson = JSONObject.parseObject(retAsString);

						// The response is expected to key each stored path by the original file
						// name, so a.txt and b.pdf give "pathA;pathB"; the empty check keeps a
						// leading ';' off the first entry.
						for (int j = 0; j < fileNameArr.length; j++) {
							if ("".equals(fileUploadedPaths)) {
								fileUploadedPaths = retJson.getString(fileNameArr[j]);
							} else {
								fileUploadedPaths = fileUploadedPaths + ";" + retJson.getString(fileNameArr[j]);
							}
						}
					} else {
						
						throw new CmsException("文件上传失败！");
					}

					EntityUtils.consume(entity);
				} else {
					
					throw new CmsException("文件上传失败！");
				}

			} finally {
				httpResponse.close();
			}
		} catch (Exception e) {
			
			// This also catches the CmsExceptions thrown above, so the caller only ever sees this
			// one message.
			throw new CmsException("文件上传失败！");
		} finally {
			try {
				httpclient.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
		return fileUploadedPaths;
	}
	
	
	/**
	 * Returns the File only when the path exists and is a regular file; directories and missing
	 * paths throw CmsException naming the path.
	 */
	public static File isFileExist(String filePathAndName) throws CmsException {
		
		File myFile = new File(filePathAndName);

		if (myFile.exists() && myFile.isFile()) {
			return myFile;
		} else {
			throw new CmsException("路径为" + filePathAndName + "的文件不存在！");
		}
	}
}
