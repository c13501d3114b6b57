/*
 * Creates CIFS local users and changes their passwords by driving an interactive storage CLI over
 * SSH. Both public methods follow the same flow: connect with the host's CLI credentials, build a
 * command whose values go through quoteCliValue, and read output until a password prompt appears.
 * They then type the password, answer the confirmation prompt, and read the rest of the output to
 * the end of the stream. If that output mentions "error" or "fail", the method throws
 * CustomInternalErrorException; otherwise it returns the output.
 */
package com.example.ktnas.utils;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.domain.CifsAccount;
import com.example.ktnas.domain.VolumeServer;
import com.example.ktnas.exception.CustomInternalErrorException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Transactional
public class CifsAccountUtil {

	private static final Logger log = LoggerFactory.getLogger(CifsAccountUtil.class);

	// Passes a value to the CLI as a single double-quoted argument.
	private String quoteCliValue(String value) {
		// String.valueOf turns a null into the text "null" instead of throwing. A double quote or
		// a control character such as a newline would end the quoted argument or the command line,
		// so they are rejected; for example, vs1 becomes "vs1".
		String text = String.valueOf(value);
		for (char c : text.toCharArray()) {
			if (c == '"' || Character.isISOControl(c)) {
				throw CustomInternalErrorException.builder().build();
			}
		}
		return "\"" + text + "\"";
	}

	public String createAccount(String userName, String password, VolumeServer volumeServer,
		BackendHost backendHost) {

		Session session = null;
		try {

			JSch jsch = new JSch();
			// Logs in on port 22 with the CLI account stored on the backend host.
			session = jsch.getSession(backendHost.getCliAccountId(), backendHost.getBackendIp(), 22);
			session.setPassword(backendHost.getCliPassword());
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();

			String command = String.format(
				"vserver cifs users-and-groups local-user create -user-name %s -is-account-disabled false -vserver %s",
				quoteCliValue(userName), quoteCliValue(volumeServer.getVolumeServerName()));

			ChannelExec channelExec = (ChannelExec)session.openChannel("exec");
			channelExec.setCommand(command);
			// Requests a pseudo-terminal so the command runs interactively and its prompts can be
			// answered by writing to the channel's output stream.
			channelExec.setPty(true);

			InputStream in = channelExec.getInputStream();
			OutputStream out = channelExec.getOutputStream();
			OutputStreamWriter wr = new OutputStreamWriter(out);
			BufferedWriter bwr = new BufferedWriter(wr);
			channelExec.setErrStream(System.err);
			channelExec.connect();
			out.flush();

			StringBuilder line = new StringBuilder();
			// Short pause so the CLI has time to print its first prompt before the first read.
			ThreadHelper.sleep(100);

			// Answer the interactive password prompts until the CLI confirms or reports an error.
			while (true) {

				byte[] buffer = new byte[1024];

				// The read blocks until data arrives. A return of -1 means the channel closed
				// before any prompt matched, so the output collected so far becomes the exception
				// message.
				int i = in.read(buffer, 0, 1024);
				if (i < 0) {
					throw CustomInternalErrorException.builder().message(line.toString()).build();
				}
				// Output accumulates across reads because a prompt can arrive split over two
				// chunks.
				line.append(new String(buffer, 0, i));

				if (line.toString().contains("Enter the password: ")) {
					bwr.write(password + "\n");
					bwr.flush();
					// Clearing the buffer after answering keeps the same prompt from matching
					// again on the next pass.
					line = new StringBuilder();

				} else if (line.toString().contains("Confirm the password: ")) {
					bwr.write(password + "\n");
					bwr.flush();
					line = new StringBuilder();
					ThreadHelper.sleep(100);

					// Reads until end of stream, which comes when the remote command finishes and
					// the channel closes.
					while ((i = in.read(buffer, 0, 1024)) >= 0) {
						line.append(new String(buffer, 0, i));
					}

					if (line.toString().toLowerCase().contains("error") || line.toString().toLowerCase().contains(
						"fail")) {
						// When "error:" is present, the message starts just after it, so "Error:
						// duplicate" gives " duplicate". When only "fail" matched, indexOf returns
						// -1 and the text starts at index 5.
						String errorSubstring = line.toString()
							.substring(line.toString().toLowerCase().indexOf("error:") + 6);
						log.debug(errorSubstring);
						throw CustomInternalErrorException.builder()
							.message(errorSubstring)
							.build();
					}

					in.close();
					out.close();
					channelExec.disconnect();
					session.disconnect();
					// Returns whatever the CLI printed after the confirmation was sent; the
					// finally block disconnects the session a second time.
					return line.toString();

				} else if (line.toString().toLowerCase().contains("error") || line.toString().toLowerCase().contains(
					"fail")) {

					String errorSubstring = line.toString()
						.substring(line.toString().toLowerCase().indexOf("error:") + 6);
					log.debug(errorSubstring);
					throw CustomInternalErrorException.builder()
						.message(errorSubstring)
						.build();
				}
			}

		} catch (IOException | JSchException e) {
			// I/O and SSH failures are replaced by a CustomInternalErrorException with no message;
			// the original is only printed to stderr.
			e.printStackTrace();
			throw CustomInternalErrorException.builder().build();
		} finally {
			// Runs on every exit, including the exceptions thrown inside the loop, so the session
			// is always released.
			if (session != null) {
				session.disconnect();
			}
		}
	}

	/**
	 * Same SSH and prompt-answering flow as createAccount, but with the set-password command and
	 * its "new password" prompts.
	 */
	public String updatePassword(CifsAccount cifsAccount, String newPassword, VolumeServer volumeServer,
		BackendHost backendHost) {

		Session session = null;
		try {

			JSch jsch = new JSch();
			session = jsch.getSession(backendHost.getCliAccountId(), backendHost.getBackendIp(), 22);
			session.setPassword(backendHost.getCliPassword());
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();

			String command = String.format(
				"cifs users-and-groups local-user set-password -vserver %s -user-name %s",
				quoteCliValue(volumeServer.getVolumeServerName()), quoteCliValue(cifsAccount.getAccountName()));

			ChannelExec channelExec = (ChannelExec)session.openChannel("exec");
			channelExec.setCommand(command);
			channelExec.setPty(true);

			InputStream in = channelExec.getInputStream();
			OutputStream out = channelExec.getOutputStream();
			OutputStreamWriter wr = new OutputStreamWriter(out);
			BufferedWriter bwr = new BufferedWriter(wr);
			channelExec.setErrStream(System.err);
			channelExec.connect();
			out.flush();

			StringBuilder line = new StringBuilder();
			ThreadHelper.sleep(100);

			// Answer the interactive password prompts until the CLI confirms or reports an error.
			while (true) {

				byte[] buffer = new byte[1024];

				int i = in.read(buffer, 0, 1024);
				if (i < 0) {
					throw CustomInternalErrorException.builder().message(line.toString()).build();
				}
				line.append(new String(buffer, 0, i));

				// The prompt text must match exactly, including the trailing space, or the loop
				// keeps reading until the stream ends.
				if (line.toString().contains("Enter the new password: ")) {
					bwr.write(newPassword + "\n");
					bwr.flush();
					line = new StringBuilder();

				} else if (line.toString().contains("Confirm the new password: ")) {
					bwr.write(newPassword + "\n");
					bwr.flush();
					line = new StringBuilder();
					ThreadHelper.sleep(100);

					while ((i = in.read(buffer, 0, 1024)) >= 0) {
						line.append(new String(buffer, 0, i));
					}

					if (line.toString().toLowerCase().contains("error") || line.toString().toLowerCase().contains(
						"fail")) {
						String errorSubstring = line.toString()
							.substring(line.toString().toLowerCase().indexOf("error:") + 6);
						log.debug(errorSubstring);
						throw CustomInternalErrorException.builder()
							.message(errorSubstring)
							.build();
					}

					in.close();
					out.close();
					channelExec.disconnect();
					session.disconnect();
					return line.toString();

				} else if (line.toString().toLowerCase().contains("error") || line.toString().toLowerCase().contains(
					"fail")) {

					String errorSubstring = line.toString()
						.substring(line.toString().toLowerCase().indexOf("error:") + 6);
					log.debug(errorSubstring);
					throw CustomInternalErrorException.builder()
						.message(errorSubstring)
						.build();
				}
			}

		} catch (IOException | JSchException e) {
			e.printStackTrace();
			throw CustomInternalErrorException.builder().build();
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}

}
