/*
 * Runs TesteThread.main with System.out redirected to a buffer, then checks the printed lines for
 * the answered call to SIP/192.168.3.199.
 */
package br.com.bellelia.dialout.teste;

import static org.junit.Assert.assertTrue;

import br.com.bellelia.dialout.AsteriskManagerStubProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class TesteThreadTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AsteriskManagerStubProcess.start();
	}

	@Test
	public void printsTheAnsweredCall() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The capture autoflushes and is encoded as UTF-8, so the accented "Ligação" matches once
		// the bytes are decoded with the same charset.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TesteThread.main(new String[0]);
		} finally {
			// Restored in finally, so a throwing main does not leave later output captured.
			System.setOut(console);
		}
		String output = printed.toString("UTF-8");
		// Passing the whole capture as the message shows it when a check fails.
		assertTrue(output, output.contains("Chamada-----SIP/192.168.3.199"));
		assertTrue(output, output.contains("Resposta da Ligação -------------------2"));
		assertTrue(output, output.contains("------------------- -------------------Success"));
		assertTrue(output, output.contains("Status---------------------------------2"));
	}
}
