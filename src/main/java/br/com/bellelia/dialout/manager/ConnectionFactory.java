/*
 * Builds an Asterisk manager connection whose host, user and password come from the serverIP,
 * login and senha settings in Configuration.
 */
package br.com.bellelia.dialout.manager;

import br.com.bellelia.dialout.util.Configuration;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;

public class ConnectionFactory {
	public ManagerConnection getManagerConnection() {
		ManagerConnectionFactory factory = new ManagerConnectionFactory(
				Configuration.getSetting("serverIP"),
				Configuration.getSetting("login"),
				Configuration.getSetting("senha"));
		// The returned connection is not logged in yet, so callers must call login before they
		// send any action.
		return factory.createManagerConnection();
	}
}
