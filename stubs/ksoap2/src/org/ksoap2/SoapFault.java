/*
 * Stand-in for ksoap2-android: a SOAP Fault in a reply, thrown with the fault's faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
