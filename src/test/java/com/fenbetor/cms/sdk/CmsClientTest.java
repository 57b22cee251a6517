package com.fenbetor.cms.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbetor.cms.sdk.enums.CmsChannel;
import com.fenbetor.cms.stub.CmsServerStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sends through CmsClient to the CMS stand-in of stubs/, started on a free port.
 */
public class CmsClientTest {

	interface Send {
		boolean send(String url, CmsChannel channel, Map<String, String> para);
	}

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private static HttpServer server;

	private static String url;

	private final CmsClient client = new CmsClient();

	@BeforeClass
	public static void startServer() throws IOException {
		server = CmsServerStub.start(0, tmp.newFolder("store").toPath(), new PrintStream(received, true));
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void mailUploadsAttachmentsThenSends() throws IOException {
		byte[] first = "first".getBytes(StandardCharsets.UTF_8);
		byte[] second = {0, 1, 2, (byte) 255};
		File a = Files.write(tmp.newFile("a.txt").toPath(), first).toFile();
		File b = Files.write(tmp.newFile("b.bin").toPath(), second).toFile();
		Map<String, String> para = mail();
		para.put("attachfile", a + ";" + b);

		assertTrue(client.executeMail(url, CmsChannel.HTTP_JSON, para));
		String[] stored = para.get("attachfile").split(";");
		assertEquals(2, stored.length);
		assertArrayEquals(first, Files.readAllBytes(Paths.get(stored[0])));
		assertArrayEquals(second, Files.readAllBytes(Paths.get(stored[1])));
		assertTrue(received().contains("mail ") && received().contains(para.get("attachfile")));
	}

	@Test
	public void smsIsSent() {
		Map<String, String> para = sms();
		assertTrue(client.executeSms(url, CmsChannel.HTTP_JSON, para));
		assertEquals("sms", para.get("func"));
		assertTrue(received().contains("13800000000"));
	}

	@Test
	public void wechatIsSent() {
		Map<String, String> para = wechat();
		assertTrue(client.executeWechat(url, CmsChannel.HTTP_JSON, para));
		assertEquals("wechat", para.get("func"));
		assertTrue(received().contains("open-1"));
	}

	@Test
	public void onlyHttpJsonChannelSends() {
		for (CmsChannel channel : new CmsChannel[] {CmsChannel.ACTIVE_MQ, null}) {
			assertRefused(client::executeWechat, channel, wechat());
			assertRefused(client::executeSms, channel, sms());
			assertRefused(client::executeMail, channel, mail());
		}
	}

	@Test
	public void requiredFieldsAndJsonContentAreChecked() {
		assertEachRequired(client::executeWechat, wechat(), "accountid", "openid", "templateno", "content");
		assertEachRequired(client::executeSms, sms(), "receiver", "content");
		assertEachRequired(client::executeMail, mail(), "recipients", "subject", "content");

		for (String content : new String[] {"hello", "[1,2]"}) {
			Map<String, String> para = sms();
			para.put("content", content);
			assertRefused(client::executeSms, CmsChannel.HTTP_JSON, para);
		}
		Map<String, String> para = wechat();
		para.put("content", "{\"first\":");
		assertRefused(client::executeWechat, CmsChannel.HTTP_JSON, para);
		para = wechat();
		para.put("content", "[1,2]");
		assertTrue(client.executeWechat(url, CmsChannel.HTTP_JSON, para));
	}

	@Test
	public void missingAttachmentOrDirectoryIsRefused() {
		for (String path : new String[] {tmp.getRoot() + "/missing.txt", tmp.getRoot().toString()}) {
			Map<String, String> para = mail();
			para.put("attachfile", path);
			assertRefused(client::executeMail, CmsChannel.HTTP_JSON, para);
		}
	}

	@Test
	public void failedTransferGivesFalse() throws IOException {
		Map<String, String> para = mail();
		para.put("attachfile", tmp.newFile("c.txt").toString());
		assertFalse(client.executeMail(url + "/none", CmsChannel.HTTP_JSON, para));
		assertFalse(client.executeWechat(url + "/none", CmsChannel.HTTP_JSON, wechat()));

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertFalse(client.executeSms("http://localhost:" + closedPort, CmsChannel.HTTP_JSON, sms()));
	}

	private static void assertRefused(Send send, CmsChannel channel, Map<String, String> para) {
		assertFalse(send.send(url, channel, para));
		assertNull(para.get("func"));
	}

	/**
	 * Each key in turn missing, then whitespace only.
	 */
	private static void assertEachRequired(Send send, Map<String, String> valid, String... keys) {
		for (String key : keys) {
			for (String value : new String[] {null, " \t"}) {
				Map<String, String> para = new HashMap<>(valid);
				para.put(key, value);
				assertRefused(send, CmsChannel.HTTP_JSON, para);
			}
		}
	}

	private static String received() {
		return new String(received.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> wechat() {
		Map<String, String> para = new HashMap<>();
		para.put("accountid", "account-1");
		para.put("openid", "open-1");
		para.put("templateno", "template-1");
		para.put("content", "{\"first\":\"您好\"}");
		return para;
	}

	private static Map<String, String> sms() {
		Map<String, String> para = new HashMap<>();
		para.put("receiver", "13800000000");
		para.put("content", "{\"code\":\"1234\"}");
		return para;
	}

	private static Map<String, String> mail() {
		Map<String, String> para = new HashMap<>();
		para.put("recipients", "someone@example.com");
		para.put("subject", "通知");
		para.put("content", "hello");
		return para;
	}
}
