import com.fenbetor.cms.sdk.CmsClient;
import com.fenbetor.cms.sdk.enums.CmsChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one mail with a local file attached, one SMS and one WeChat message.
 * Usage: Example BASE_URL FILE
 */
public class Example {

	public static void main(String[] args) {
		String url = args[0];
		CmsClient client = new CmsClient();

		Map<String, String> mail = new HashMap<>();
		mail.put("recipients", "someone@example.com");
		mail.put("subject", "通知");
		mail.put("content", "see the attachment");
		mail.put("attachfile", args[1]);
		System.out.println("mail: " + client.executeMail(url, CmsChannel.HTTP_JSON, mail));
		System.out.println("mail attachfile: " + mail.get("attachfile"));

		Map<String, String> sms = new HashMap<>();
		sms.put("receiver", "13800000000");
		sms.put("content", "{\"code\":\"1234\"}");
		System.out.println("sms: " + client.executeSms(url, CmsChannel.HTTP_JSON, sms));

		Map<String, String> wechat = new HashMap<>();
		wechat.put("accountid", "account-1");
		wechat.put("openid", "open-1");
		wechat.put("templateno", "template-1");
		wechat.put("content", "{\"first\":\"您好\"}");
		System.out.println("wechat: " + client.executeWechat(url, CmsChannel.HTTP_JSON, wechat));
	}
}
