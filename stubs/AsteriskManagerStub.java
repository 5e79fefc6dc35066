/*
 * Stand-in for an Asterisk server's manager interface (AMI), not the PBX: it speaks only as much
 * of the manager protocol as this project's calls through asterisk-java need, and places no calls.
 *
 * java stubs/AsteriskManagerStub.java PORT USER SECRET [CHANNEL...]
 *
 * Listens on 127.0.0.1:PORT. Login takes USER and SECRET through an MD5 challenge. An Originate
 * to one of the CHANNELs answers; any other channel rings unanswered, and its Error reply comes
 * one second after the action's Timeout.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class AsteriskManagerStub {

	private static String user;
	private static String secret;
	private static List<String> answering;

	public static void main(String[] args) throws IOException {
		user = args[1];
		secret = args[2];
		answering = Arrays.asList(args).subList(3, args.length);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("AMI stand-in listening on 127.0.0.1:" + args[0]);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			write(out, "Asterisk Call Manager/5.0.0\r\n");
			String challenge = null;
			Map<String, String> action = new HashMap<>();
			List<String> variables = new ArrayList<>();
			String line;
			while ((line = in.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					String key = line.substring(0, colon).trim().toLowerCase();
					String value = line.substring(colon + 1).trim();
					if (key.equals("variable")) {
						variables.add(value);
					} else {
						action.put(key, value);
					}
					continue;
				}
				if (!line.isEmpty() || action.isEmpty()) {
					continue;
				}
				// Any action is handled here without a prior login, whereas Asterisk answers
				// actions from an unauthenticated session with an authentication error.
				String name = action.getOrDefault("action", "").toLowerCase();
				String id = action.get("actionid");
				if (name.equals("challenge")) {
					// The AuthType header is ignored here, whereas Asterisk requires it to be MD5
					// for a challenge.
					challenge = Long.toHexString(new SecureRandom().nextLong());
					reply(out, "Success", id, "Challenge: " + challenge);
				} else if (name.equals("login")) {
					// Only an MD5 Key over the last challenge is accepted here, so a plain Secret
					// header fails, although Asterisk accepts it.
					boolean ok = challenge != null && user.equals(action.get("username"))
							&& md5(challenge + secret).equalsIgnoreCase(action.getOrDefault("key", ""));
					reply(out, ok ? "Success" : "Error", id, ok ? "Message: Authentication accepted"
							: "Message: Authentication failed");
				} else if (name.equals("originate")) {
					originate(out, action, variables);
				} else if (name.equals("logoff")) {
					reply(out, "Goodbye", id, "Message: Thanks for all the fish.");
					return;
				} else {
					reply(out, "Error", id, "Message: Invalid/unknown command");
				}
				action = new HashMap<>();
				variables = new ArrayList<>();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void originate(Writer out, Map<String, String> action, List<String> variables)
			throws IOException {
		String id = action.get("actionid");
		String channel = action.get("channel");
		if (channel == null) {
			reply(out, "Error", id, "Message: Channel not specified");
			return;
		}
		System.out.println("Originate channel=" + channel + " context=" + action.get("context") + " exten="
				+ action.get("exten") + " priority=" + action.get("priority") + " callerid="
				+ action.get("callerid") + " variables=" + variables);
		if (answering.contains(channel)) {
			reply(out, "Success", id, "Message: Originate successfully queued");
			return;
		}
		long ringing = Long.parseLong(action.getOrDefault("timeout", "30000")) + 1000;
		// Replies from its own thread, so the connection keeps reading meanwhile.
		new Thread(() -> {
			try {
				Thread.sleep(ringing);
				reply(out, "Error", id, "Message: Originate failed");
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		}).start();
	}

	private static void reply(Writer out, String response, String id, String line) throws IOException {
		write(out, "Response: " + response + "\r\n" + (id == null ? "" : "ActionID: " + id + "\r\n") + line
				+ "\r\n\r\n");
	}

	private static void write(Writer out, String text) throws IOException {
		synchronized (out) {
			out.write(text);
			out.flush();
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
