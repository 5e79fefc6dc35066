package br.com.bellelia.dialout;

import java.io.File;
import java.net.Socket;

/**
 * Starts the stand-in from stubs/ once for the test run, on 127.0.0.1:5038 with SIP/192.168.3.199
 * answering, and stops it when the JVM exits.
 */
public class AsteriskManagerStubProcess {

	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/AsteriskManagerStub.java", "5038", "manager", "senha",
				"SIP/192.168.3.199").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 5038)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in did not start");
	}
}
