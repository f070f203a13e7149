/*
 * Extends the generated service locator so that every Axis Call it creates targets the endpoint
 * last passed to getActuateSoapPort. Each Call also carries AuthId, Locale and TargetVolume SOAP
 * headers for whichever of those values is non-null.
 */
package com.f1j.deploy.v7;

import com.obvivio.schemas.v7.ActuateAPILocator;
import com.obvivio.schemas.v7.ActuateSoapPort;

import java.net.URL;

import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

import org.apache.axis.message.SOAPHeaderElement;

public class ActuateAPILocatorEx extends ActuateAPILocator {
	
	
	// -------------------- Overrides --------------------
	
	public Call createCall() throws ServiceException {
		Call call = super.createCall();
		((org.apache.axis.client.Call)call).setTargetEndpointAddress(url);
		// Headers are added without a namespace and only for values that are set; locale defaults
		// to en_US, so that header is sent unless it is set to null.
		if (authId != null) {
			((org.apache.axis.client.Call)call).addHeader(new SOAPHeaderElement(null, "AuthId", authId));
		}
		if (locale != null) {
			((org.apache.axis.client.Call)call).addHeader(new SOAPHeaderElement(null, "Locale", locale));
		}
		if (targetVolume != null) {
			((org.apache.axis.client.Call)call).addHeader(new SOAPHeaderElement(null, "TargetVolume", targetVolume));
		}
		return call;
	}
	
	public ActuateSoapPort getActuateSoapPort(URL portAddress) throws ServiceException {
		// Records the address before delegating so createCall targets the same endpoint; until
		// this runs, url is null.
		url = portAddress;
		return super.getActuateSoapPort(portAddress);
	}



	// -------------------- Fields --------------------
	
	private URL url;
	private String authId;
	private String locale = "en_US";
	private String targetVolume;

	
	
	// -------------------- Public Methods --------------------
	
	public boolean isAuthenticated() {
		// Only the presence of an id counts, and setAuthId(null) clears it.
		return authId != null;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getTargetVolume() {
		return targetVolume;
	}

	public void setTargetVolume(String targetVolume) {
		this.targetVolume = targetVolume;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}
	
}
