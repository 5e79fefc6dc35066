/*
 * Creates an Asterisk manager connection for the given host and credentials, after checking that
 * none of the three is null.
 */
package br.com.bellelia.dialout.util;

import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;

public class FabricaConecxao {

	public ManagerConnection getManagerConnection(String ipConnection, String loginAsterisk, String passAsterisk) {
		if (ipConnection == null || loginAsterisk == null || passAsterisk == null) {
			// This is thrown before any connection object exists, so the caller gets nothing to
			// log off.
			throw new IllegalArgumentException("Falta de Parametros");
		}
		ManagerConnectionFactory factory = new ManagerConnectionFactory(ipConnection, loginAsterisk, passAsterisk);
		return factory.createManagerConnection();
	}
}
