/*
 * Wraps one SSH session to a backend host's CLI and runs commands on it. The constructor connects
 * right away, then a command method opens one exec channel for each command. It can prefix the
 * command with a switch to advanced privilege and waits until the channel closes. It returns the
 * captured standard output. Each command method disconnects the session in its finally block, so
 * one instance serves a single command call. SSH failures are rethrown as JschControlException,
 * and the message ends with the host IP.
 */
package com.example.ktnas.utils;

import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.exception.JschControlException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JschConnect {

	private static final Logger log = LoggerFactory.getLogger(JschConnect.class);

	private Session session;
	private final BackendHostDTO backendHostDTO;
	private ChannelExec channelExec;
	private ChannelSftp channelSftp;
	private final long percent = 0L;
	private static final int CLI_PORT = 22;
	private static final String EXECUTE_COMMAND_EXP_MSG = "command수행중 에러가 발생하였습니다.";
	private static final String EXECUTE_CONNECT_EXP_MSG = "Jsch연결에 실패하였습니다.";
	private static final String EXECUTE_COMMAND_WITHOUT_SESSION_EXP_MSG = "ssh연결이 없는 command입니다.";
	private static final String EXECUTE_EMPTY_COMMAND_EXP_MSG = "공백 command는 허용되지 않습니다.";

	private static final String COMMAND_FOR_PRIVILEGE="set -privilege advanced";
	private static final String COMMAND_FOR_PRIVILEGE_ACCEPT="y";

	public JschConnect(BackendHostDTO backendHostDTO) {
		this.backendHostDTO = backendHostDTO;
		// Connecting in the constructor means a failed login throws JschControlException and no
		// instance is returned.
		this.connect(backendHostDTO);
	}

	private JschConnect connect(BackendHostDTO backendHostDTO) {

		try {
			JSch jsch = new JSch();
			this.session = jsch.getSession(backendHostDTO.getCliId(), backendHostDTO.getIp(), CLI_PORT);
			session.setPassword(backendHostDTO.getCliPw());
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();
			return this;

		} catch (JSchException e) {
			String errorMessage = getErrorMessage(EXECUTE_CONNECT_EXP_MSG);
			throw new JschControlException(errorMessage);
		}

	}

	public String command(List<String> commands, boolean isPrivilege) {
		if (this.session == null) {
			String errorMessage = getErrorMessage(EXECUTE_COMMAND_WITHOUT_SESSION_EXP_MSG);
			throw new JschControlException(errorMessage);
		}

		if (commands == null || commands.size() == 0) {

			String errorMessage = getErrorMessage(EXECUTE_EMPTY_COMMAND_EXP_MSG);
			throw new JschControlException(errorMessage);
		}

		String responseString = "";
		try {
			ByteArrayOutputStream responseStream;
			// Each command gets its own channel and its own privilege prefix. Outputs are joined
			// in order with no separator.
			for (String command : commands) {
				log.debug("netapp command executed : {}", command);
				List<String> commandList = this.getDefaultCommand(isPrivilege);
				commandList.add(command);
				this.channelExec = (ChannelExec)this.session.openChannel("exec");
				// For example, isPrivilege true with command "vol show" sends "set -privilege
				// advanced;y;vol show".
				channelExec.setCommand(String.join(";", commandList));
				responseStream = new ByteArrayOutputStream();
				channelExec.setOutputStream(responseStream);
				this.channelExec.connect();
				// Polls every 100 ms until the channel disconnects, which happens when the remote
				// command finishes.
				while (this.channelExec.isConnected()) {
					ThreadHelper.sleep(100);
				}
				// Only standard output is captured, because standard error is not redirected into
				// the stream.
				responseString += responseStream.toString();
				log.debug(responseStream.toString());
			}

		} catch (JSchException e) {
			String errorMessage = getErrorMessage(EXECUTE_COMMAND_EXP_MSG, e.getMessage());
			throw new JschControlException(errorMessage);
		} finally {
			// Disconnects even on success, so a later call on this instance has no open session to
			// use.
			this.disConnect();
		}

		return responseString;
	}

	public String command(String command, boolean isPrivilege) {
		log.debug(command);
		if (this.session == null) {
			String errorMessage = getErrorMessage(EXECUTE_COMMAND_WITHOUT_SESSION_EXP_MSG);
			throw new JschControlException(errorMessage);
		}

		// Whitespace-only commands are rejected the same way as null.
		if (command == null || command.trim().equals("")) {

			String errorMessage = getErrorMessage(EXECUTE_EMPTY_COMMAND_EXP_MSG);
			throw new JschControlException(errorMessage);
		}

		String responseString = "";

		try {
			List<String> commandList = this.getDefaultCommand(isPrivilege);
			commandList.add(command);
			ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
			this.channelExec = (ChannelExec)this.session.openChannel("exec");
			channelExec.setCommand(String.join(";", commandList));
			channelExec.setOutputStream(responseStream);
			this.channelExec.connect();
			while (this.channelExec.isConnected()) {
				Thread.sleep(100);
			}

			responseString += responseStream.toString();

		} catch (JSchException e) {
			String errorMessage = getErrorMessage(EXECUTE_COMMAND_EXP_MSG, e.getMessage());
			throw new JschControlException(errorMessage);
		} catch (InterruptedException e) {
			String errorMessage = getErrorMessage(EXECUTE_COMMAND_EXP_MSG, e.getMessage());
			throw new JschControlException(errorMessage);
		} finally {
			this.disConnect();
		}

		log.debug(responseString);
		return responseString;
	}

	/**
	 * Convenience overloads run without the privilege prefix.
	 */
	public String command(List<String> commands) {
		return command(commands, false);
	}

	public String command(String command) {
		return command(command, false);
	}

	// Prefix that switches the CLI to advanced privilege and accepts the confirmation.
	private List<String> getDefaultCommand(boolean isPrivilege) {
		// Returns a fresh mutable list each time because callers append the actual command to it.
		List<String> command = new LinkedList<>();
		if (isPrivilege) {
			command.add(COMMAND_FOR_PRIVILEGE);
			command.add(COMMAND_FOR_PRIVILEGE_ACCEPT);
		}
		return command;
	}

	/**
	 * The null checks are needed because the channels are only set once a command has run.
	 */
	public void disConnect() {
		if (this.session != null) {
			this.session.disconnect();
		}
		if (this.channelExec != null) {
			this.channelExec.disconnect();
		}
		if (this.channelSftp != null) {
			this.channelSftp.disconnect();
		}
	}

	/**
	 * Joins the parts with " | " and appends the host IP. For example, ("A", "B") gives "A | B | "
	 * followed by the IP.
	 */
	private String getErrorMessage(String... errorElements) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String errorElement : errorElements) {
			stringBuilder.append(errorElement);
			stringBuilder.append(" | ");
		}
		stringBuilder.append(backendHostDTO.getIp());
		return stringBuilder.toString();
	}
}
