/*
 * Stand-in for the ksoap2 library, which no registry here serves: a SOAP 1.1 envelope, with only
 * the members the app calls. See README.md.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The body of the reply: a SoapObject once HttpTransportSE.call has returned. */
	public Object bodyIn;

	/** The body of the request. */
	public Object bodyOut;

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
