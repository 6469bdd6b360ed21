/*
 * Runs SSHUtility against an in-process Apache MINA SSHD server. The server accepts one user by
 * password, runs commands as real local processes and serves SFTP from a temporary folder. Setup
 * turns the generated host key into a known_hosts line and points user.home at a folder holding
 * .ssh. Each test writes known_hosts itself before connecting, so the result does not depend on
 * test order. The tests cover command output, stderr raised as UtilityException, an unknown host
 * key and SFTP upload.
 */
package kr.co.renvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jcraft.jsch.JSchException;

/**
 * The four-argument connect and sFtpUploadConnect use port 22, so the server binds 127.0.0.1:22
 * (the tests run as root). user.home points at a temporary folder holding .ssh/known_hosts.
 */
public class SSHUtilityTest {
	/**
	 * A class rule keeps the folder alive across all tests, since it holds the host key, the SFTP
	 * root and the fake home.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static SshServer server;
	private static String home;
	private static File knownHosts;
	/**
	 * A known_hosts entry: the host, then the public key in OpenSSH form.
	 */
	private static String hostLine;

	@BeforeClass
	public static void start() throws Exception {
		// Saved so stop can restore it for whatever runs after this class.
		home = System.getProperty("user.home");
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(folder.newFile("host.key").toPath());
		keys.setAlgorithm("EC");
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(22);
		server.setKeyPairProvider(keys);
		// Only tester with secret gets in; any other pair is rejected.
		server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		// Commands run as real processes on this machine, so printf, ls, sh, yes and head must
		// exist there.
		server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// SFTP paths resolve under folder/sftp, so the upload of inbox/a.txt lands in
		// folder/sftp/inbox/a.txt.
		server.setFileSystemFactory(new VirtualFileSystemFactory(folder.newFolder("sftp").toPath()));
		server.start();

		// loadKeys returns the pair that was generated when the server started, so the known_hosts
		// line matches what the server presents.
		KeyPair key = keys.loadKeys(null).iterator().next();
		hostLine = "127.0.0.1 " + PublicKeyEntry.toString(key.getPublic()) + "\n";
		File ssh = folder.newFolder("home", ".ssh");
		knownHosts = new File(ssh, "known_hosts");
		// user.home becomes the "home" folder, so a lookup of ~/.ssh/known_hosts finds the file
		// the tests write.
		System.setProperty("user.home", ssh.getParent());
	}

	@AfterClass
	public static void stop() throws Exception {
		System.setProperty("user.home", home);
		server.stop(true);
	}

	/**
	 * The timeout turns a hang on a full stderr pipe into a failure instead of a stuck build.
	 */
	@Test(timeout = 60000)
	public void connectRunsACommandAndStderrIsAnError() throws Exception {
		Files.write(knownHosts.toPath(), hostLine.getBytes());
		SSHUtility ssh = new SSHUtility();
		// Java's "\\n" reaches printf as a literal \n, which printf turns into newlines, giving
		// two lines of output.
		assertEquals("hello\nworld\n", ssh.connect("127.0.0.1", "tester", "secret", "printf hello\\nworld\\n"));
		// true prints nothing and exits 0; this only checks that the port overload runs without an
		// error.
		ssh.connect("127.0.0.1", 22, "tester", "secret", "true");
		try {
			ssh.connect("127.0.0.1", "tester", "secret", "ls /no/such/folder");
			fail();
		} catch (UtilityException e) {
			assertTrue(e.getMessage().startsWith("Shell Command Error : ls:"));
		}
		try {    // more stderr than its pipe holds, before stdout ends
			ssh.connect("127.0.0.1", "tester", "secret", "sh -c 'yes | head -c 4000000 >&2; echo done'");
			fail();
		} catch (UtilityException e) {
			// The prefix is 22 characters, so the message must be exactly 4000022 long. All of
			// stderr must be kept, untrimmed, and it has to be read while the command still runs.
			assertEquals(4000000 + "Shell Command Error : ".length(), e.getMessage().length());
		}
	}

	@Test
	public void anUnknownHostKeyIsRefused() throws Exception {
		// With an empty known_hosts the server's key is unknown, so connect must refuse rather
		// than accept it.
		Files.write(knownHosts.toPath(), new byte[0]);
		try {
			new SSHUtility().connect("127.0.0.1", "tester", "secret", "true");
			fail();
		} catch (JSchException e) {
			assertTrue(e.getMessage().contains("HostKey"));
		}
	}

	@Test
	public void sftpUploadCreatesTheFolderAndWritesTheStream() throws Exception {
		Files.write(knownHosts.toPath(), hostLine.getBytes());
		// The second upload finds inbox already there, so creating the folder must tolerate an
		// existing one.
		for (String name : new String[] { "a.txt", "b.txt" }) {
			new SSHUtility().sFtpUploadConnect("127.0.0.1", "tester", "secret", new String[] { "inbox", name },
					new ByteArrayInputStream("uploaded".getBytes()));
			assertEquals("uploaded", new String(Files.readAllBytes(new File(folder.getRoot(), "sftp/inbox/" + name).toPath())));
		}
	}
}
