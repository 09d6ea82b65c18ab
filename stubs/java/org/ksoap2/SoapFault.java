// Stand-in for ksoap2's SoapFault: a soap:Fault reply, thrown by the transport.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
