/*
 * Stand-in for the ksoap2 library, which no registry here serves: writes the request object as a
 * SOAP 1.1 envelope and reads the reply's body element back into a SoapObject. See
 * README.md.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET services take the properties in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		String tag = dotNet ? request.name : "n0:" + request.name;
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			String name = request.names.get(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(request.values.get(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(tag).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Reads the first element of the Body into bodyIn; a Fault is thrown as an IOException. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
				parser.nextTag();
				SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
				Object value = read(parser);
				if (value instanceof SoapObject) {
					body = (SoapObject) value;
				}
				if (body.name.equals("Fault")) {
					throw new IOException("SOAP fault: " + body.values);
				}
				bodyIn = body;
				return;
			}
		}
		throw new XmlPullParserException("No SOAP Body in the reply");
	}

	/** An element with child elements is a SoapObject, one without is its text. */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, read(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object.names.isEmpty() ? text.toString() : object;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
