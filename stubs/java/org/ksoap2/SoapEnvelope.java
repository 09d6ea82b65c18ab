// Stand-in for ksoap2's SoapEnvelope: the SOAP version and the request/reply bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public int version;
	public Object bodyOut;
	public Object bodyIn;
	public String encodingStyle;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
