/*
 * Checks that ConnectionFactory builds a manager connection that can log in to the local manager
 * server, reach CONNECTED, and log off.
 */
package br.com.bellelia.dialout.manager;

import static org.junit.Assert.assertEquals;

import br.com.bellelia.dialout.AsteriskManagerStubProcess;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionState;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionFactoryTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AsteriskManagerStubProcess.start();
	}

	@Test
	public void logsInWithTheConfiguredSettings() throws Exception {
		ManagerConnection connection = new ConnectionFactory().getManagerConnection();
		// Login succeeds only if the connection's credentials match manager and senha, which the
		// server was started with.
		connection.login();
		assertEquals(ManagerConnectionState.CONNECTED, connection.getState());
		connection.logoff();
	}
}
