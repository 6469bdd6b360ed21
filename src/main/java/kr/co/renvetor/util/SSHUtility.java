/*
 * Runs a shell command or uploads a stream to a remote host over SSH with the JSch library,
 * logging in by password. Each public entry point opens its own session, checks the host key
 * against the user's known_hosts file, opens one exec or sftp channel, does the work, then
 * disconnects the channel and the session in a finally block, so no connection is kept between
 * calls. Command output comes back as UTF-8 text, and any text on stderr becomes a
 * UtilityException.
 */
package kr.co.renvetor.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;

@SuppressWarnings("unused")
public class SSHUtility {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Uses the default SSH port 22 and returns the command's stdout, one newline-terminated line
     * per output line.
     */
    public String connect(String host, String userName, String password, String command) throws Exception {
        logger.debug("host : {}, userName : {} ", host, userName);
        return goConnect(host, 22, userName, password, command);
    }

    /**
     * Same as the three-argument form but on a given port; the command's output is not returned to
     * the caller.
     */
    public void connect(String host, int port, String userName, String password, String command) throws Exception {
        logger.debug("host : {}, userName : {} ", host, userName);
        goConnect(host, port, userName, password, command);
    }

    /**
     * fileInfo must hold the remote directory at index 0 and the file name at index 1, or an
     * ArrayIndexOutOfBoundsException is thrown once the session is up.
     */
    public void sFtpUploadConnect(String host, String userName, String password, String[] fileInfo, InputStream in)
            throws Exception {
        logger.debug("host : {}, userName : {} ", host, userName);
        goSftpUploadConnect(host, 22, userName, password, fileInfo, in);
    }

    /**
     * Points JSch at ~/.ssh/known_hosts, which is resolved from the user.home property when the
     * call runs.
     */
    private void loadKnownHosts(JSch jsch) throws Exception {
        String knownHosts = System.getProperty("user.home") + java.io.File.separator + ".ssh"
                + java.io.File.separator + "known_hosts";
        jsch.setKnownHosts(knownHosts);
    }

    private String goConnect(String host, int port, String userName, String password, String command) throws Exception {
        Session session = null;
        ChannelExec channel = null;
        try {
            JSch jsch = new JSch();
            loadKnownHosts(jsch);
            session = jsch.getSession(userName, host, port);
            session.setPassword(password);
            Properties config = new Properties();
            // With strict checking, a host whose key is not already in known_hosts makes
            // session.connect fail instead of being added.
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.connect();
            channel = (ChannelExec) session.openChannel("exec");
            return this.command(channel, command);
        } finally {
            // The channel is closed before its session; the null checks cover a failure before
            // either was opened.
            if (channel != null) channel.disconnect();
            if (session != null && session.isConnected()) session.disconnect();
        }
    }

    private void goSftpUploadConnect(String host, int port, String userName, String password, String[] fileInfo,
            InputStream in) throws Exception {
        Session session = null;
        ChannelSftp channel = null;
        try {
            JSch jsch = new JSch();
            loadKnownHosts(jsch);
            session = jsch.getSession(userName, host, port);
            session.setPassword(password);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.connect();
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect();
            this.sFtpUpload(channel, fileInfo[0], fileInfo[1], in);
        } finally {
            if (channel != null) channel.disconnect();
            if (session != null && session.isConnected()) session.disconnect();
        }
    }

    private String command(ChannelExec channel, String command) throws Exception {
        StringBuilder sb = null;
        String line = null;
        channel.setCommand(command);
        // Both streams are taken before connect so that no output the command writes early is
        // lost. stderr is collected as it comes, so a full stderr pipe cannot stall stdout.
        InputStream is = channel.getInputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        channel.setErrStream(err);
        InputStreamReader isr = new InputStreamReader(is, "utf-8");
        BufferedReader br = new BufferedReader(isr);
        channel.connect();
        sb = new StringBuilder();
        // Reads until the remote side closes stdout, so the call blocks until the command ends;
        // output "a" then "b" yields "a\nb\n".
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        // stderr is only checked after stdout is drained, and any output there, even a warning,
        // discards stdout and throws.
        String errorStr = err.toString("utf-8");
        if (errorStr.length() > 0) {
            throw new UtilityException("Shell Command Error : " + errorStr);
        }
        return sb.toString();
    }

    private void sFtpUpload(ChannelSftp channel, String dir, String fileName, InputStream in) throws Exception {
        logger.debug("Execute dir : {}", dir);
        logger.debug("Execute fileName : {}", fileName);
        BufferedInputStream bis = new BufferedInputStream(in);

        // create the target directory when it cannot be entered
        try {
            channel.cd(dir);
        } catch (Exception e) {
            // A single mkdir is tried; if it fails too, its exception leaves this method and
            // nothing is uploaded.
            channel.mkdir(dir);
            channel.cd(dir);
        }

        try {
            logger.debug("Execute cd: {}", "move" + dir);
            channel.put(bis, fileName);
        } finally {
            try {
                // Closing the buffer also closes the caller's stream; a failure on close is
                // ignored so it cannot hide an upload error.
                bis.close();
            } catch (Exception e) {
            }
        }
    }
}
