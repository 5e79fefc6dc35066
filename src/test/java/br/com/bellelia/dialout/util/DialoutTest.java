/*
 * Runs Dialout on its own thread against the local manager server, which is started once for all
 * test classes. Each test checks the status, response code and response message left by one
 * outcome: an answered call, an Error reply, an unanswered call, a bad password, an unreachable
 * host and a malformed variable.
 */
package br.com.bellelia.dialout.util;

import static org.junit.Assert.assertEquals;

import br.com.bellelia.dialout.AsteriskManagerStubProcess;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DialoutTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AsteriskManagerStubProcess.start();
	}

	/**
	 * Uses the well-formed variable idDedicatoria=79.
	 */
	private Dialout dial(String channel, String ipConnection, String passAsterisk, long timeout) throws Exception {
		return dial(channel, ipConnection, passAsterisk, timeout, "idDedicatoria=79");
	}

	private Dialout dial(String channel, String ipConnection, String passAsterisk, long timeout, String variable)
			throws Exception {
		List<String> variables = new ArrayList<String>();
		variables.add(variable);
		Dialout dialout = new Dialout();
		dialout.setCallerId("Vivo dedicatoria");
		dialout.setChannel(channel);
		dialout.setContext("default");
		dialout.setExten("4043");
		dialout.setIpConnection(ipConnection);
		dialout.setLoginAsterisk("manager");
		dialout.setPassAsterisk(passAsterisk);
		dialout.setPriority(1);
		dialout.setTimeout(timeout);
		dialout.setVariables(variables);
		Thread thread = new Thread(dialout);
		thread.start();
		// Waits at most 30 s, and a run still busy after that is asserted on as it stands.
		thread.join(30000);
		return dialout;
	}

	private void assertOutcome(Dialout dialout, String status, String responseCode, String responseMessage) {
		assertEquals(status, dialout.getStatus());
		assertEquals(responseCode, dialout.getResponseCode());
		assertEquals(responseMessage, dialout.getResponseMessage());
	}

	@Test
	public void answeredCallIsSuccess() throws Exception {
		assertOutcome(dial("SIP/192.168.3.199", "127.0.0.1", "senha", 5000), "2", "2", "Success");
	}

	@Test
	public void errorReplyIsError() throws Exception {
		// With no channel the server replies Error, which is expected as status 5, code 5 and
		// message Error.
		assertOutcome(dial(null, "127.0.0.1", "senha", 5000), "5", "5", "Error");
	}

	@Test
	public void unansweredCallTimesOutToBeRescheduled() throws Exception {
		// The server holds its reply to an unanswered channel for 1000 + 1000 = 2000 ms, so the
		// 1000 ms timeout must run out first, giving code 4.
		Dialout dialout = dial("SIP/unanswered", "127.0.0.1", "senha", 1000);
		assertOutcome(dialout, "5", "4", Dialout.StatusProcessing.TIMEOUT_RESCHEDULED.description());
	}

	@Test
	public void wrongPasswordIsAuthenticationFailure() throws Exception {
		Dialout dialout = dial("SIP/192.168.3.199", "127.0.0.1", "errada", 5000);
		assertOutcome(dialout, "5", "256", Dialout.StatusProcessing.AUTHENTICATION_FAILED_ERROR.description());
	}

	@Test
	public void noServerIsNetworkProblem() throws Exception {
		Dialout dialout = dial("SIP/192.168.3.199", "127.0.0.2", "senha", 5000);
		assertOutcome(dialout, "5", "257", Dialout.StatusProcessing.NETWORK_PROBLEMS_ERROR.description());
	}

	@Test
	public void variableWithoutEqualsSignIsInternalError() throws Exception {
		// A variable without "=" must end in INTERNAL_ERROR, code 254.
		Dialout dialout = dial("SIP/192.168.3.199", "127.0.0.1", "senha", 5000, "idDedicatoria");
		assertOutcome(dialout, "5", "254", Dialout.StatusProcessing.INTERNAL_ERROR.description());
	}
}
