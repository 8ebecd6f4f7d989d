/*
 * Stand-in for ksoap2-android: writes the request envelope and reads the reply's result, or
 * throws the reply's Fault.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When set, the parameters are qualified with the method's namespace, as .NET services read them. */
    public boolean dotNet;
    private SoapObject outputSoapObject;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public SoapObject getOutputSoapObject() {
        return outputSoapObject;
    }

    public void setOutputSoapObject(SoapObject request) {
        this.outputSoapObject = request;
    }

    /** The text of the reply's result element. */
    public Object getResponse() {
        // The result comes back as a String, or null when the body's first element has no child
        // element. ksoap2 instead gives a SoapPrimitive or SoapObject, and a received Fault is
        // thrown from this getter.
        return response;
    }

    public byte[] createRequestData() {
        SoapObject request = outputSoapObject;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        String prefix = dotNet ? "n0:" : "";
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(prefix).append(property.getName()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(prefix).append(property.getName()).append('>');
        }
        xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parseResponse(byte[] data) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
            body = firstChild((Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0));
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("Empty SOAP body");
        }
        // The Fault is thrown during parsing here. ksoap2 keeps it as the body and throws it only
        // from getResponse.
        if ("Fault".equals(body.getLocalName())) {
            throw new SoapFault(text(body, "faultstring"));
        }
        Element result = firstChild(body);
        response = result == null ? null : result.getTextContent();
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Node node = parent.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
