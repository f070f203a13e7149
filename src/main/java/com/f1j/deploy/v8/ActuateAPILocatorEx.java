/*
 * Extends the generated service locator so that each call it creates targets the URL recorded by
 * getActuateSoapPort. Each call also carries whichever of the auth id, locale and target volume
 * headers are set. AcServerImpl's session sets the auth id after login and clears it whenever
 * connection details change, so calls made after a reset go out without it.
 */
package com.f1j.deploy.v8;

import com.obvivio.schemas.v8.ActuateAPILocator;
import com.obvivio.schemas.v8.ActuateSoapPort;

import java.net.URL;

import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

import org.apache.axis.message.SOAPHeaderElement;

/**
 * A version of ActuateAPILocator that adds the session headers to each call.
 */
public class ActuateAPILocatorEx extends ActuateAPILocator {
    private URL url;
    private String authId;
    /**
     * Defaults to en_US, so every call sends a Locale header unless this is set to null.
     */
    private String locale = "en_US";
    private String targetVolume;
    public Call createCall() throws javax.xml.rpc.ServiceException {
        org.apache.axis.client.Call call =
                (org.apache.axis.client.Call) super.createCall();
        call.setTargetEndpointAddress(url);
        // Each header is added only when its value is non-null, so an unauthenticated call simply
        // omits AuthId.
        if(authId != null) {
            call.addHeader(new SOAPHeaderElement(null,"AuthId",authId));
        }
        if (locale != null) {
            call.addHeader(new SOAPHeaderElement(null, "Locale", locale));
        }
        if(targetVolume != null) {
            call.addHeader(new SOAPHeaderElement(null,"TargetVolume",targetVolume));
        }
        return call;
    }

    public ActuateSoapPort getActuateSoapPort(URL url) throws ServiceException {	
        // The URL must be recorded here before createCall(), because createCall() uses it as the
        // endpoint of every call.
        this.url = url;
        return super.getActuateSoapPort(url);
    }
    public boolean isAuthenticated() {
        // Means only that an auth id is held. Nothing checks here whether the server still accepts
        // it.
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
        this.locale= locale;
    }
    public String getLocale() {
        return locale;
    }
}
