/*
 * Places one Asterisk originate call as a Runnable. The caller fills the call parameters through
 * setters and then runs it on a thread. run gets a connection from FabricaConecxao, builds an
 * OriginateAction from those fields and the name=value variables, logs in, sends it and logs off
 * in a finally block. The result goes into the status, responseCode, responseMessage and message
 * fields, which another thread reads through the getters. StatusProcessing supplies the code and
 * text pairs written to those fields.
 */
package br.com.bellelia.dialout.util;

import java.io.IOException;
import java.util.List;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.OriginateAction;
import org.asteriskjava.manager.response.ManagerResponse;

public class Dialout implements Runnable {
	private String response;
	/**
	 * These fields are volatile, so a thread polling the getters sees the values that run writes
	 * on the dialing thread.
	 */
	private volatile String responseMessage;
	private volatile String responseCode;
	private volatile String message;
	/**
	 * This stays null until run records a result, and the test driver treats any non-null value as
	 * finished.
	 */
	private volatile String status;

	private List<String> variables;
	private String callerId;
	private String channel;
	private String context;
	private String Exten;
	private String ipConnection;
	private String loginAsterisk;
	private String passAsterisk;
	/**
	 * run uses this twice: as the originate timeout and as the number of milliseconds sendAction
	 * waits for the reply.
	 */
	private Long timeout;
	private Integer priority;
	private String msisdnOriginator;
	private Object object;

	// Status de processamento do dialout
	public enum StatusProcessing {
		/* Status de Processamento */
		NEW_REGISTER("0", "New register to process"), SUCCESS("2", "Success"), ERROR("5", "Error"), PROCESSING("3",
				"In progress"), TIMEOUT("4", "Timeout"), TIMEOUT_RESCHEDULED("4",
						"Timeout. Rescheduled to be dialed."),
		REMOTE_SERVER_ERROR("253", "Error from remote server"), INTERNAL_ERROR("254", "Internal error"), OPERATION_PENDING(
				"255",
				"Operation pending"),
		/* Erros no processamento do registro */
		AUTHENTICATION_FAILED_ERROR("256",
				"Authentication to Asterisk Server failed."), NETWORK_PROBLEMS_ERROR("257",
						"Network connection is disrupted"),
		ACTION_NULL_ERROR("258",
				"Action is null"), SERVER_ERROR("259", "Not connected to an Asterisk server");

		/**
		 * value is the code written to status and responseCode, and description is the text
		 * written to responseMessage. TIMEOUT and TIMEOUT_RESCHEDULED share the code "4", so only
		 * their descriptions tell them apart.
		 */
		private final String value;
		private final String description;

		private StatusProcessing(String value, String description) {
			this.value = value;
			this.description = description;
		}

		public String value() {
			return value;
		}

		public String description() {
			return description;
		}

	}

	public Dialout() throws IOException {
		super();
	}

	/**
	 * Each kind of failure sets its own responseCode, and the branches that set status put ERROR's
	 * code in it. For example, a TimeoutException gives status "5", responseCode "4" and the
	 * rescheduled-timeout text, with the exception text in message.
	 */
	@Override
	public void run() {
		// This is created before the try so the finally block can log off the same connection;
		// FabricaConecxao throws IllegalArgumentException if the host, login or password is null.
		ManagerConnection managerConnection = new FabricaConecxao().getManagerConnection(ipConnection,
				loginAsterisk, passAsterisk);
		ManagerResponse originateResponse = new ManagerResponse();
		OriginateAction originateAction = new OriginateAction();
		originateAction.setCallerId(callerId);
		originateAction.setChannel(channel);
		originateAction.setContext(context);
		originateAction.setExten(Exten);
		originateAction.setPriority(priority);
		originateAction.setTimeout(timeout);

		try {
			// Each variable is given as "name=value"
			for (String variable : variables) {
				// An entry without "=" ends the call as an internal error. Only the text between
				// the first and second "=" becomes the value, so for "a=b=c" the value is "b".
				String nameValue[] = variable.split("=");
				originateAction.setVariable(nameValue[0], nameValue[1]);

			}
			// The extension is reused as the action ID, so the reply carries it.
			originateAction.setActionId(Exten);

			// Login must come before sendAction; if authentication fails, the send is skipped and
			// its own catch block handles it.
			managerConnection.login();

			// If no reply arrives within timeout milliseconds, a TimeoutException is thrown and
			// handled below.
			originateResponse = managerConnection.sendAction(originateAction, timeout);

			// The reply text is compared with SUCCESS's description, so only a reply of exactly
			// "Success" gives status "2"; any other text, such as "Error", gives status "5".
			if (originateResponse.getResponse().equals(StatusProcessing.SUCCESS.description())) {
				status = StatusProcessing.SUCCESS.value();
				responseCode = StatusProcessing.SUCCESS.value();
				responseMessage = StatusProcessing.SUCCESS.description();

			} else {
				status = StatusProcessing.ERROR.value();
				responseCode = StatusProcessing.ERROR.value();
				responseMessage = StatusProcessing.ERROR.description();
				originateResponse.getAttributes();

			}
		} catch (TimeoutException te) {
			status = StatusProcessing.ERROR.value();
			responseCode = StatusProcessing.TIMEOUT_RESCHEDULED.value();
			responseMessage = StatusProcessing.TIMEOUT_RESCHEDULED.description();
			message = te.getMessage();

		} catch (AuthenticationFailedException afe) {
			status = StatusProcessing.ERROR.value();
			responseCode = StatusProcessing.AUTHENTICATION_FAILED_ERROR.value();
			responseMessage = StatusProcessing.AUTHENTICATION_FAILED_ERROR.description();
			message = afe.getMessage();

		} catch (IOException ioe) {
			status = StatusProcessing.ERROR.value();
			responseCode = StatusProcessing.NETWORK_PROBLEMS_ERROR.value();
			responseMessage = StatusProcessing.NETWORK_PROBLEMS_ERROR.description();
			message = ioe.getMessage();

		} catch (IllegalArgumentException iae) {
			responseCode = StatusProcessing.ACTION_NULL_ERROR.value();
			responseMessage = StatusProcessing.ACTION_NULL_ERROR.description();
			message = iae.getMessage();

		} catch (IllegalStateException ise) {
			status = StatusProcessing.ERROR.value();
			responseCode = StatusProcessing.INTERNAL_ERROR.value();
			responseMessage = StatusProcessing.INTERNAL_ERROR.description();
			message = ise.getMessage();

		} catch (Exception e) {
			status = StatusProcessing.ERROR.value();
			responseCode = StatusProcessing.INTERNAL_ERROR.value();
			responseMessage = StatusProcessing.INTERNAL_ERROR.description();
			message = e.getMessage();

		} finally {
			// This runs after success and after every caught exception, so the session ends
			// whichever branch ran.
			managerConnection.logoff();
		}
	}

	/**
	 * This keeps a reference to the caller's list, so changes the caller makes before run starts
	 * are seen by run.
	 */
	public void setVariables(List<String> variables) {
		this.variables = variables;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getExten() {
		return Exten;
	}

	public void setExten(String exten) {
		Exten = exten;
	}

	/**
	 * The test's polling loop calls this; null means run has not stored a result yet.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIpConnection() {
		return ipConnection;
	}

	public void setIpConnection(String ipConnection) {
		this.ipConnection = ipConnection;
	}

	public String getLoginAsterisk() {
		return loginAsterisk;
	}

	public void setLoginAsterisk(String loginAsterisk) {
		this.loginAsterisk = loginAsterisk;
	}

	public String getPassAsterisk() {
		return passAsterisk;
	}

	public void setPassAsterisk(String passAsterisk) {
		this.passAsterisk = passAsterisk;
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsisdnOriginator() {
		return msisdnOriginator;
	}

	public void setMsisdnOriginator(String msisdnOriginator) {
		this.msisdnOriginator = msisdnOriginator;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

}
