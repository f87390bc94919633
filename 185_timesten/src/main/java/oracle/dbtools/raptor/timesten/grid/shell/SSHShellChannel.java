/*
 * Opens an SSH session to port 22 with JSch, using an optional key file, the user's known_hosts
 * file when present and an optional password, then opens a shell channel with a vt100 terminal.
 * The channel's streams are wrapped at construction, but data flows only after connectToChannel is
 * called. Callers then type commands or control keys, resize the terminal or send signals, and
 * finish with closeAll to release the channel and session.
 */
package oracle.dbtools.raptor.timesten.grid.shell;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import oracle.dbtools.raptor.timesten.grid.object.MySSHException;

public class SSHShellChannel {

	/**
	 * Raw shell output; the same stream backs bufferedReader and is returned by getInputStream.
	 */
	private InputStream inputStream;

	private OutputStream outputStream;

	private BufferedReader bufferedReader;

	private PrintStream printStream;

	private Session session;

	private ChannelShell channel;

	/**
	 * Signal names meant for sendSignal, which passes them to the channel unchanged.
	 */
	public static final String CONTROL_C = "INT";

	public static final String CONTROL_Z = "TSTP";

	private ReceiveSSHResponse responseObj;

	public static byte ENTER[] = { 0x0D };

	public static byte UP[] = { 0x1B, 0x4F, 0x41 };

	public static byte DOWN[] = { 0x1B, 0x4F, 0x42 };

	public static byte RIGHT[] = { 0x1B, 0x4F, 0x43 };

	public static byte LEFT[] = { 0x1B, 0x4F, 0x44 };

	public static byte F1[] = { 0x1B, 0x4F, 0x50 };

	public static byte F2[] = { 0x1B, 0x4F, 0x51 };

	public static byte F3[] = { 0x1B, 0x4F, 0x52 };

	public static byte F4[] = { 0x1B, 0x4F, 0x53 };

	public static byte F5[] = { 0x1B, 0x4F, 0x74 };

	public static byte F6[] = { 0x1B, 0x4F, 0x75 };

	public static byte F7[] = { 0x1B, 0x4F, 0x76 };

	public static byte F8[] = { 0x1B, 0x4F, 0x49 };

	public static byte F9[] = { 0x1B, 0x4F, 0x77 };

	public static byte F10[] = { 0x1B, 0x4F, 0x78 };

	public static byte tab[] = { 0x09 };

	public SSHShellChannel(String host, String user, char pass[], String identityFile) throws MySSHException {

		try {

			JSch jsch = new JSch();

			if (identityFile != null) {

				jsch.addIdentity(identityFile);
			}

			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");

			// When no known_hosts file exists, no known-hosts file is set on JSch.
			if (knownHosts.isFile()) {

				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}

			session = jsch.getSession(user, host, 22);

			if (pass != null) {
				// The password is copied into a String for JSch.
				session.setPassword(new String(pass));
			}

			// Only the session connects here; the shell channel stays unconnected until
			// connectToChannel runs.
			session.connect();

			channel = (ChannelShell) session.openChannel("shell");

			channel.setPtyType("vt100");

		} catch (JSchException e) {

			// session is still null if getSession itself threw, so disconnect only a session that
			// was created.
			if (session != null) {
				session.disconnect();
			}

			// Only the JSchException's cause is passed on, which may be null.
			throw new MySSHException(e.getMessage(), e.getCause());
		}

		try {

			// Streams are taken before channel.connect, so they are ready when connectToChannel
			// starts the data flow.
			inputStream = channel.getInputStream();

			outputStream = channel.getOutputStream();

			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			printStream = new PrintStream(outputStream);

		} catch (IOException e) {

			throw new MySSHException(e.getMessage(), e.getCause());
		}
	}

	public void connectToChannel() {

		try {
			if (channel != null) {

				channel.connect();
			}
		} catch (JSchException e) {

			// Failure is printed and rethrown, so callers learn that the shell never started.
			e.printStackTrace();

			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void sendControlC() {

		// The single byte is flushed at once so it reaches the remote shell immediately.
		printStream.write(3);

		printStream.flush();
	}

	public void sendControlD() {

		printStream.write(4);

		printStream.flush();
	}

	public void sendControlZ() {

		printStream.write(26);

		printStream.flush();
	}

	public void sendCommand(final String command) {

		// Each call writes on its own new thread, so the caller returns without waiting for the
		// write.
		Thread t = new Thread() {

			public void run() {

				printStream.println(command);

				printStream.flush();
			}
		};

		t.start();

	}

	public void changeTerminalSize(int columns, int rows, int widthPixels, int heightPixels) {

		channel.setPtySize(columns, rows, widthPixels, heightPixels);
	}

	public void sendSignal(String signal) {

		try {

			// Any failure is printed and swallowed, so callers get no sign that the signal was not
			// delivered.
			channel.sendSignal(signal);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void closeAll() {

		try {
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The channel and session are disconnected even when closing a stream throws.
		channel.disconnect();

		session.disconnect();
	}

	/**
	 * Receives output from the shell.
	 */
	
	  public interface ReceiveSSHResponse {
	  
	  public void setSSHText(String line);
	  
	  public void setSSHChar(char c);
	  
	  public void backspace();
	  
	  }
	 
}
