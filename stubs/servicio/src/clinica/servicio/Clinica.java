/*
 * Data and methods of the stand-in for the clinic's SOAP web service: patients with their users,
 * the measure catalogue, each patient's objectives and dated measurement sessions. Every reply is
 * computed from this data and the request; the starting data comes from a JSON file.
 */
package clinica.servicio;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Clinica {
    /** A request the service refuses; it is answered with a SOAP Fault carrying this message. */
    public static class Falla extends Exception {
        public Falla(String message) {
            super(message);
        }
    }

    static class Medida {
        String id, descripcion, reporte, unidad, icono, tipoCampo;
        int orden;
    }

    static class Sesion {
        String uuid, fecha;
        Map<String, String> valores = new HashMap<>();
    }

    static class Paciente {
        String usuarioID, pacienteID, usuario, password;
        Map<String, String> datos = new HashMap<>();
        Map<String, String> objetivos = new HashMap<>();
        List<Sesion> sesiones = new ArrayList<>();
    }

    static final List<String> CAMPOS = List.of("CURP", "Nombre", "ApPaterno", "ApMaterno", "Email",
            "FechaNacimiento", "Sexo", "Calle", "NoInterior", "NoExterior", "CodigoPostal", "Colonia",
            "TipoSangre", "Alergias", "UltimoPadecimiento", "PadecimientoActual", "Medico");
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    List<Medida> medidas = new ArrayList<>();
    List<Paciente> pacientes = new ArrayList<>();

    public static Clinica cargar(Path datos) throws IOException {
        Clinica clinica = new Gson().fromJson(Files.readString(datos, StandardCharsets.UTF_8), Clinica.class);
        clinica.medidas.sort(Comparator.comparingInt(m -> m.orden));
        for (Paciente paciente : clinica.pacientes) {
            paciente.sesiones.sort(Comparator.comparing(s -> LocalDate.parse(s.fecha, FECHA)));
        }
        return clinica;
    }

    public synchronized Object llamar(String metodo, Map<String, String> p) throws Falla {
        switch (metodo) {
            case "PacienteIniciarSesion":
                return iniciarSesion(param(p, "Usuario"), param(p, "Password"));
            case "PacienteGuardarDatos":
                return guardarDatos(p);
            case "ObtenerDatosPaciente":
                return obtenerDatos(porUsuario(param(p, "UsuarioID")));
            case "PacienteModificarDatos":
                return modificarDatos(porUsuario(param(p, "UsuarioID")), p);
            case "CambiarContrasenia":
                return cambiarContrasenia(porUsuario(param(p, "UsuarioID")), param(p, "PasswordAnterior"), param(p, "Password"));
            case "HistorialPaciente":
                return historial(porUsuario(param(p, "UsuarioID")), fecha(param(p, "FechaInicial")), fecha(param(p, "FechaFinal")));
            case "ResumenClinicoPaciente":
                return resumen(porUsuario(param(p, "UsuarioID")), param(p, "ResumenUUID"));
            case "ObtenerMedidasPacienteApp":
                return medidasPaciente(porPaciente(param(p, "PacienteID")));
            case "ObtenerDatosPacienteMedidaAPP":
                return datosMedida(porPaciente(param(p, "PacienteID")), medida(param(p, "MedidaID")));
            case "HistorialPacienteMedida":
                return historialMedida(porPaciente(param(p, "PacienteID")), medida(param(p, "MedidaID")));
            default:
                throw new Falla("Método desconocido: " + metodo);
        }
    }

    private List<Map<String, String>> iniciarSesion(String usuario, String password) {
        Paciente paciente = pacientes.stream()
                .filter(x -> x.usuario.equals(usuario) && x.password.equals(password)).findFirst().orElse(null);
        Map<String, String> sesion = new LinkedHashMap<>();
        sesion.put("KeySesion", paciente == null ? "" : UUID.randomUUID().toString());
        sesion.put("UsuarioID", paciente == null ? "" : paciente.usuarioID);
        sesion.put("PacienteID", paciente == null ? "" : paciente.pacienteID);
        sesion.put("PacienteNombre", paciente == null ? "" : paciente.datos.get("Nombre"));
        sesion.put("PacienteApPaterno", paciente == null ? "" : paciente.datos.get("ApPaterno"));
        sesion.put("PacienteApMaterno", paciente == null ? "" : paciente.datos.get("ApMaterno"));
        sesion.put("PacienteNombreCompleto", paciente == null ? "" : nombreCompleto(paciente));
        return List.of(sesion);
    }

    private List<Map<String, String>> guardarDatos(Map<String, String> p) throws Falla {
        Paciente paciente = new Paciente();
        for (String campo : CAMPOS) {
            paciente.datos.put(campo, param(p, campo));
        }
        paciente.password = param(p, "Password");
        if (curpRegistrada(paciente.datos.get("CURP"))) {
            return List.of(respuesta("0", "", "La CURP ya está registrada."));
        }
        paciente.usuarioID = siguiente(pacientes.stream().map(x -> x.usuarioID).toList());
        paciente.pacienteID = siguiente(pacientes.stream().map(x -> x.pacienteID).toList());
        paciente.usuario = nombreDeUsuario(paciente);
        pacientes.add(paciente);
        return List.of(respuesta("1", paciente.usuario, "Paciente registrado correctamente."));
    }

    private List<Map<String, String>> obtenerDatos(Paciente paciente) {
        Map<String, String> datos = new LinkedHashMap<>();
        for (String campo : CAMPOS) {
            datos.put(campo.equals("Email") ? "Correo" : campo, paciente.datos.get(campo));
        }
        return List.of(datos);
    }

    private List<Map<String, String>> modificarDatos(Paciente paciente, Map<String, String> p) throws Falla {
        for (String campo : CAMPOS) {
            paciente.datos.put(campo, param(p, campo));
        }
        return List.of(respuesta("1", null, "Datos actualizados correctamente."));
    }

    private List<Map<String, String>> cambiarContrasenia(Paciente paciente, String anterior, String nueva) {
        if (!paciente.password.equals(anterior)) {
            return List.of(respuesta("0", null, "La contraseña anterior no es correcta."));
        }
        paciente.password = nueva;
        return List.of(respuesta("1", null, "Contraseña actualizada."));
    }

    private List<Map<String, String>> historial(Paciente paciente, LocalDate desde, LocalDate hasta) {
        List<Map<String, String>> filas = new ArrayList<>();
        for (Sesion sesion : paciente.sesiones) {
            LocalDate fecha = LocalDate.parse(sesion.fecha, FECHA);
            if (!fecha.isBefore(desde) && !fecha.isAfter(hasta)) {
                filas.add(fila("UUID_UsuarioLoginWS", sesion.uuid, "FechaMedicion", sesion.fecha));
            }
        }
        return filas;
    }

    private byte[] resumen(Paciente paciente, String uuid) throws Falla {
        Sesion sesion = paciente.sesiones.stream().filter(s -> s.uuid.equals(uuid)).findFirst()
                .orElseThrow(() -> new Falla("Resumen no encontrado: " + uuid));
        List<String> lineas = new ArrayList<>();
        for (Medida medida : medidas) {
            if (sesion.valores.containsKey(medida.id)) {
                lineas.add(medida.descripcion + ": " + sesion.valores.get(medida.id) + " " + medida.unidad);
            }
        }
        return ResumenPdf.crear(nombreCompleto(paciente), sesion.fecha, lineas);
    }

    private List<Map<String, String>> medidasPaciente(Paciente paciente) {
        List<Map<String, String>> filas = new ArrayList<>();
        for (Medida medida : medidas) {
            List<Sesion> valores = valores(paciente, medida);
            if (valores.isEmpty()) {
                continue;
            }
            Map<String, String> fila = fila("Id_MedidaAparatoMedico", medida.id, "DescripcionReporte", medida.descripcion);
            fila.put("Unidad", medida.unidad);
            fila.put("AppOrdenProgreso", String.valueOf(medida.orden));
            fila.put("AppIconoProgreso", medida.icono);
            fila.put("TipoCampo", medida.tipoCampo);
            avance(fila, paciente, medida, valores);
            filas.add(fila);
        }
        return filas;
    }

    private List<Map<String, String>> datosMedida(Paciente paciente, Medida medida) throws Falla {
        List<Sesion> valores = valores(paciente, medida);
        if (valores.isEmpty()) {
            throw new Falla("El paciente no tiene valores de " + medida.descripcion);
        }
        Map<String, String> fila = fila("DescripcionReporte", medida.descripcion, "NombreReporteAPP", medida.reporte);
        fila.put("Unidad", medida.unidad);
        long avance = avance(fila, paciente, medida, valores);
        fila.put("PorcentajeFaltante", String.valueOf(100 - avance));
        return List.of(fila);
    }

    private List<Map<String, String>> historialMedida(Paciente paciente, Medida medida) {
        List<Map<String, String>> filas = new ArrayList<>();
        for (Sesion sesion : valores(paciente, medida)) {
            filas.add(fila("Fecha", sesion.fecha, "Valor", sesion.valores.get(medida.id)));
        }
        return filas;
    }

    /** Puts the first and latest values, the objective and the progress towards it; returns the progress. */
    private static long avance(Map<String, String> fila, Paciente paciente, Medida medida, List<Sesion> valores) {
        String inicial = valores.get(0).valores.get(medida.id);
        String ultimo = valores.get(valores.size() - 1).valores.get(medida.id);
        String objetivo = paciente.objetivos.getOrDefault(medida.id, "");
        long avance = 0;
        if (!objetivo.isEmpty()) {
            double desde = Double.parseDouble(inicial), meta = Double.parseDouble(objetivo);
            if (desde != meta) {
                avance = Math.round(100 * (desde - Double.parseDouble(ultimo)) / (desde - meta));
            }
        }
        fila.put("Objetivo", objetivo);
        fila.put("ValorInicial", inicial);
        fila.put("UltimoValor", ultimo);
        fila.put("PorcentajeAvance", String.valueOf(avance));
        return avance;
    }

    private static List<Sesion> valores(Paciente paciente, Medida medida) {
        return paciente.sesiones.stream().filter(s -> s.valores.containsKey(medida.id)).toList();
    }

    private boolean curpRegistrada(String curp) {
        return pacientes.stream().anyMatch(x -> x.datos.get("CURP").equalsIgnoreCase(curp));
    }

    /** The first letter of the name and the first surname, without accents, numbered when taken. */
    private String nombreDeUsuario(Paciente paciente) {
        String base = Normalizer.normalize(paciente.datos.get("Nombre").trim(), Normalizer.Form.NFD)
                .replaceAll("[^A-Za-z]", "");
        base = (base.isEmpty() ? "" : base.substring(0, 1)) + Normalizer.normalize(paciente.datos.get("ApPaterno"),
                Normalizer.Form.NFD).replaceAll("[^A-Za-z]", "");
        base = base.isEmpty() ? "paciente" : base.toLowerCase();
        String usuario = base;
        for (int n = 2; enUso(usuario); n++) {
            usuario = base + n;
        }
        return usuario;
    }

    private boolean enUso(String usuario) {
        return pacientes.stream().anyMatch(x -> x.usuario.equalsIgnoreCase(usuario));
    }

    private static String siguiente(List<String> ids) {
        return String.valueOf(ids.stream().mapToLong(Long::parseLong).max().orElse(0) + 1);
    }

    private static String nombreCompleto(Paciente paciente) {
        return String.join(" ", paciente.datos.get("Nombre"), paciente.datos.get("ApPaterno"), paciente.datos.get("ApMaterno")).trim();
    }

    private static Map<String, String> respuesta(String guardo, String usuario, String mensaje) {
        Map<String, String> respuesta = fila("Guardo", guardo, "Mensaje", mensaje);
        if (usuario != null) {
            respuesta.put("Usuario", usuario);
        }
        return respuesta;
    }

    private static Map<String, String> fila(String k1, String v1, String k2, String v2) {
        Map<String, String> fila = new LinkedHashMap<>();
        fila.put(k1, v1);
        fila.put(k2, v2);
        return fila;
    }

    private Paciente porUsuario(String usuarioID) throws Falla {
        return pacientes.stream().filter(x -> x.usuarioID.equals(usuarioID)).findFirst()
                .orElseThrow(() -> new Falla("Usuario no encontrado: " + usuarioID));
    }

    private Paciente porPaciente(String pacienteID) throws Falla {
        return pacientes.stream().filter(x -> x.pacienteID.equals(pacienteID)).findFirst()
                .orElseThrow(() -> new Falla("Paciente no encontrado: " + pacienteID));
    }

    private Medida medida(String id) throws Falla {
        return medidas.stream().filter(m -> m.id.equals(id)).findFirst()
                .orElseThrow(() -> new Falla("Medida no encontrada: " + id));
    }

    private static LocalDate fecha(String texto) throws Falla {
        try {
            return LocalDate.parse(texto.trim(), FECHA);
        } catch (DateTimeParseException e) {
            throw new Falla("Fecha no válida (dd/MM/yyyy): " + texto);
        }
    }

    private static String param(Map<String, String> p, String name) throws Falla {
        String value = p.get(name);
        if (value == null) {
            throw new Falla("Falta el parámetro " + name);
        }
        return value;
    }
}
