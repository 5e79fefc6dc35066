/*
 * Runs a manual test that starts one Dialout thread per channel in the list and prints how each
 * call ended. Every Dialout gets the same context, extension, caller ID, credentials, priority,
 * timeout and channel variables before its thread starts, and it is kept in a list. The main
 * thread then checks that list every 100 ms, prints and removes each entry whose status is set,
 * and exits once the list is empty.
 */
package br.com.bellelia.dialout.teste;

import br.com.bellelia.dialout.util.Configuration;
import br.com.bellelia.dialout.util.Dialout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TesteThread {

	private static final String SUCCESS = "Success";

	public static void main(String[] args) throws Exception {
		List<String> channels = new ArrayList<>();

		channels.add("SIP/192.168.3.199");

		String context = "default";
		String exten = "4043";
		String callerId = "Vivo dedicatoria";
		// Only the host comes from Configuration; the manager login and password are fixed
		// literals here.
		String ipConnection = Configuration.getSetting("serverIP");
		String loginAsterisk = "manager";
		String passAsterisk = "senha";

		List<Dialout> dialouts = new ArrayList<>();
		for (String channel : channels) {
			Dialout dialout = new Dialout();
			List<String> variables = new ArrayList<String>();
			// Each entry must be in name=value form, because Dialout.run splits it on "=" to set a
			// channel variable.
			variables.add("CALLERID(DNID)=4043");
			variables.add("idDedicatoria=79");
			variables.add("destinationNumber=".concat("11900000000"));
			dialout.setCallerId(callerId);
			dialout.setChannel(channel);
			dialout.setContext(context);
			dialout.setExten(exten);
			dialout.setIpConnection(ipConnection);
			dialout.setLoginAsterisk(loginAsterisk);
			dialout.setPassAsterisk(passAsterisk);
			dialout.setPriority(1);
			// The same 5000 is used by Dialout.run both as the originate timeout and as the wait
			// for the manager reply.
			dialout.setTimeout(Long.parseLong("5000"));
			dialout.setVariables(variables);
			Thread dialoutThread = new Thread(dialout);
			dialoutThread.start();
			dialouts.add(dialout);
		}

		// Poll until every dialout has reported a status
		boolean acabou = false;
		while (!acabou) {
			for (Iterator<Dialout> dial = dialouts.iterator(); dial.hasNext();) {
				Dialout dialout = dial.next();
				if (dialout.getStatus() != null) {
					// Removing through the iterator, not the list, avoids a
					// ConcurrentModificationException during the loop.
					dial.remove();
					System.out.println("---------------------------------------------------");
					System.out.println("Chamada-----" + dialout.getChannel());
					System.out.println("Resposta da Ligação -------------------" + dialout.getResponseCode());
					System.out.println("------------------- -------------------" + dialout.getResponseMessage());
					System.out.println("Status---------------------------------" + dialout.getStatus());
				}
			}
			if (dialouts.size() == 0) {
				acabou = true;
			}
			Thread.sleep(100);
		}
	}

}
