/*
 * Stand-in for ksoap2-android, which no package registry serves: only the members the app
 * calls. Each envelope is written and read as SOAP 1.1.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
