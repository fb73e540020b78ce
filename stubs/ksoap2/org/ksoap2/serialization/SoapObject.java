/*
 * Stand-in for the ksoap2 library, which no registry here serves: an element of a SOAP body with
 * its named properties in order. See README.md.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public String getPropertyAsString(int index) {
		return String.valueOf(values.get(index));
	}
}
