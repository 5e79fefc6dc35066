/*
 * Checks that FabricaConecxao refuses a null login with IllegalArgumentException carrying the
 * message "Falta de Parametros".
 */
package br.com.bellelia.dialout.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FabricaConecxaoTest {

	@Test
	public void missingLoginIsRefused() {
		IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
				() -> new FabricaConecxao().getManagerConnection("127.0.0.1", null, "senha"));
		assertEquals("Falta de Parametros", refused.getMessage());
	}
}
