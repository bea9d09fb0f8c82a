package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.brisarex.widget.upgrade.ftp.FtpUploadLogThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** the crash log goes by FTP to the server the ftp.host setting names (an FTP server on this machine). */
@RunWith(RobolectricTestRunner.class)
public class FtpLogTest {

	@Test
	public void crashLogArrivesOnTheFtpServer() throws Exception {
		// This temp folder is the FTP user's home, and the assertion reads
		// logs/UncaughtException.log inside it.
		File root = Files.createTempDirectory("ftp").toFile();
		new File(root, "logs").mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(FtpUploadLogThread.FTP_SERVER_PORT);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(FtpUploadLogThread.FTP_USERNAME);
		user.setPassword(FtpUploadLogThread.FTP_PASSWORD);
		user.setHomeDirectory(root.getPath());
		// Write permission lets the user store files on the server.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		// The thread's exception-file constant is used as a file path, so its parent folders are
		// created first.
		File log = new File(FtpUploadLogThread.EXCEPTION_FILE_DIRECTORY);
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "java.lang.IllegalStateException: crash".getBytes("UTF-8"));
		System.setProperty("ftp.host", "127.0.0.1");
		try {
			// Calling run directly keeps the upload on this thread, so it finishes before the
			// assertion.
			new FtpUploadLogThread().run();
		} finally {
			// Clearing the property and stopping the server in finally keeps later tests free of
			// them, even on failure.
			System.clearProperty("ftp.host");
			server.stop();
		}
		assertEquals("java.lang.IllegalStateException: crash",
				new String(Files.readAllBytes(new File(root, "logs/UncaughtException.log").toPath()), "UTF-8"));
	}
}
