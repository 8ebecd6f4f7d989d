/*
 * Stand-in for the clinic's SOAP web service, which can't be had here: a local HTTP server on a
 * loopback port that reads each SOAP 1.1 request, computes the reply from the data of Clinica and
 * answers with Base64 of a UTF-8 JSON array (of PDF bytes for ResumenClinicoPaciente). A request
 * it can't serve gets a SOAP Fault.
 *
 * Alone: java clinica.servicio.ServicioWS [port] [data.json]
 */
package clinica.servicio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves one path on a loopback HttpServer. Each POST body is parsed as a SOAP envelope, the first
 * element inside Body names the operation, and that element's child elements become parameters
 * keyed by local name. The reply is Base64-encoded inside a name-plus-Result element.
 */
public class ServicioWS {
    public static final String PATH = "/ws/ServicioWS.php";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Clinica clinica;
    private final HttpServer server;

    private ServicioWS(HttpServer server, Clinica clinica) {
        this.server = server;
        this.clinica = clinica;
    }

    /** Starts the service on a loopback port (0 for a free one) with the data of the given file. */
    public static ServicioWS iniciar(int port, Path datos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ServicioWS servicio = new ServicioWS(server, Clinica.cargar(datos));
        server.createContext(PATH, servicio::atender);
        server.start();
        return servicio;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void detener() {
        server.stop(0);
    }

    private void atender(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Clinica.Falla("Solo se aceptan solicitudes POST");
            }
            Element metodo = leerMetodo(exchange.getRequestBody().readAllBytes());
            Map<String, String> parametros = new LinkedHashMap<>();
            for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    parametros.put(n.getLocalName(), n.getTextContent());
                }
            }
            String nombre = metodo.getLocalName();
            Object respuesta = clinica.llamar(nombre, parametros);
            byte[] datos = respuesta instanceof byte[]
                    ? (byte[]) respuesta : GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
            body = "<ns1:" + nombre + "Response xmlns:ns1=\"" + escapar(metodo.getNamespaceURI()) + "\"><ns1:"
                    + nombre + "Result>" + Base64.getEncoder().encodeToString(datos) + "</ns1:" + nombre
                    + "Result></ns1:" + nombre + "Response>";
        } catch (Clinica.Falla e) {
            // Every failure, including a non-POST request, gets HTTP 500 and faultcode
            // soap:Client, and the SOAPAction header is never read.
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escapar(e.getMessage())
                    + "</faultstring></soap:Fault>";
        }
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }

    private static Element leerMetodo(byte[] request) throws Clinica.Falla {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request)).getDocumentElement();
            Node body = envelope.getElementsByTagNameNS(ENV, "Body").item(0);
            for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    return (Element) n;
                }
            }
        } catch (Exception e) {
            throw new Clinica.Falla("Solicitud SOAP no válida: " + e.getMessage());
        }
        throw new Clinica.Falla("La solicitud SOAP no tiene método");
    }

    private static String escapar(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path datos = Path.of(args.length > 1 ? args[1] : "stubs/servicio/datos.json");
        System.out.println("Servicio WS en " + iniciar(port, datos).url());
    }
}
