package com.lorvidor.bean;

/**
 * The client credentials that Connection sends with every MAPI call.
 */
public class ClientBean {

	private String clientId;
	private String clientKey;

	public ClientBean(String clientId, String clientKey) {
		this.clientId = clientId;
		this.clientKey = clientKey;
	}

	public String getClientKey() {
		return clientKey;
	}
}
