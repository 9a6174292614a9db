/*
 * Stand-in for the web service that Conexiones names (WebService/RYEConductor/...), which can't be
 * reached from here. It answers over HTTP GET on 127.0.0.1, with JSON, every URL that Conexiones
 * builds, computing each answer from state held in memory: the JSON data that it is given
 * (stubs/datos.json for the start example), changed by the writes (trip start and end, GPS
 * points, marks, confirmations, expenses, check lists), so that a later read shows them.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ServicioWebRYE implements HttpHandler {
    private static final String RAIZ = "/WebService/RYEConductor/";
    private static final String[] CLAVES_CONFIRMAR = {"Id_Viaje", "Cliente", "Fecha_Presentacion", "Fecha_Inicio",
            "Fecha_Termino", "Hora_Presentacion", "Hora_Inicio", "Hora_Termino", "Nombre_Viaje",
            "Lugar_Presentacion", "Numero_Vehiculo", "Tipo"};

    /** Empleados, Vehiculos, Viajes, Tipos_Gasto and Version; the writes are recorded here too. */
    public JSONObject datos;
    private HttpServer servidor;

    public ServicioWebRYE(JSONObject datos) {
        this.datos = datos;
    }

    /** Starts on a free port and returns the address to give to the app as rye.servidor. */
    public String iniciar() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext(RAIZ, this);
        servidor.start();
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    public void detener() {
        servidor.stop(0);
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        String metodo = intercambio.getRequestURI().getPath().substring(RAIZ.length());
        Map<String, String> p = new HashMap<>();
        String consulta = intercambio.getRequestURI().getRawQuery();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
                }
            }
        }
        int codigo = 200;
        Object respuesta;
        try {
            synchronized (this) {
                respuesta = responder(metodo, p);
            }
            if (respuesta == null) {
                codigo = 404;
                respuesta = "No existe " + metodo;
            }
        } catch (Exception e) {
            codigo = 500;
            respuesta = e.toString();
        }
        byte[] cuerpo = respuesta.toString().getBytes("UTF-8");
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, cuerpo.length);
        OutputStream salida = intercambio.getResponseBody();
        salida.write(cuerpo);
        salida.close();
    }

    private Object responder(String metodo, Map<String, String> p) throws Exception {
        switch (metodo) {
            case "BuscarLogin": {
                JSONObject e = buscar("Empleados", "Rut", p.get("Rut"));
                if (e == null) {
                    return new JSONObject().put("Id_Empleado", 0);
                }
                return new JSONObject(e, new String[]{"Id_Empleado", "Nombres", "Paterno", "Materno"});
            }
            case "BuscarViajes":
                return viajes(entero(p, "Id_Empleado"), fecha("SI".equals(p.get("Hoy")) ? 0 : 1));
            case "BuscarViajesRendicion": {
                Calendar dia = Calendar.getInstance();
                dia.setTime(new SimpleDateFormat("d/M/yyyy").parse(p.get("Fecha")));
                return viajes(entero(p, "Id_Empleado"), new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime()));
            }
            case "IniciarViaje": {
                JSONObject v = buscar("Viajes", "Id_Viaje", p.get("Id_Viaje"));
                boolean ok = propio(v, p) && !v.optBoolean("Iniciado");
                if (ok) {
                    v.put("Iniciado", true).put("Inicio", posicion(p));
                }
                return new JSONObject().put("resp", ok);
            }
            case "TerminarViaje": {
                JSONObject v = buscar("Viajes", "Id_Viaje", p.get("Id_Viaje"));
                boolean ok = propio(v, p) && abierto(v);
                if (ok) {
                    v.put("Terminado", true).put("Termino", posicion(p));
                }
                return new JSONObject().put("resp", ok);
            }
            case "IngresarGps": {
                JSONObject v = buscar("Viajes", "Id_Viaje", p.get("Id_Viaje"));
                boolean ok = v != null && abierto(v);
                if (ok) {
                    lista(v, "Gps").put(posicion(p));
                }
                return new JSONObject().put("resp", ok);
            }
            case "ValidarMarcacion": {
                JSONObject v = buscar("Viajes", "Id_Viaje", p.get("Id_Viaje"));
                if (v == null) {
                    return new JSONObject().put("Resp", "Viaje No Existe");
                }
                JSONObject pasajero = buscar(v.getJSONArray("Pasajeros"), "Rut", p.get("Rut"));
                lista(v, "Marcaciones").put(posicion(p).put("Valido", pasajero != null)
                        .put("Nombre", pasajero != null ? pasajero.getString("Nombre") : p.get("Rut")));
                return new JSONObject().put("Resp", pasajero != null ? "Bienvenido " + pasajero.getString("Nombre")
                        : "Pasajero No Registrado En El Viaje");
            }
            case "BuscarMarcacion": {
                JSONArray r = new JSONArray();
                JSONObject v = buscar("Viajes", "Id_Viaje", p.get("Id_Viaje"));
                JSONArray marcas = v == null ? new JSONArray() : lista(v, "Marcaciones");
                for (int i = 0; i < marcas.length(); i++) {
                    r.put(new JSONObject(marcas.getJSONObject(i), new String[]{"Nombre", "Valido"}));
                }
                return r;
            }
            case "BuscarViajesPorConfirmar": {
                JSONArray r = new JSONArray();
                JSONArray todos = datos.getJSONArray("Viajes");
                for (int i = 0; i < todos.length(); i++) {
                    JSONObject v = todos.getJSONObject(i);
                    if (v.getInt("Id_Empleado") == entero(p, "Id_Empleado") && !v.optBoolean("Confirmado", true)) {
                        r.put(new JSONObject(viaje(v), CLAVES_CONFIRMAR));
                    }
                }
                return r;
            }
            case "ConfirmarViajes": {
                String[] ids = p.get("Viajes").split(",");
                boolean ok = true;
                for (String id : ids) {
                    ok = ok && propio(buscar("Viajes", "Id_Viaje", id), p);
                }
                for (int i = 0; ok && i < ids.length; i++) {
                    buscar("Viajes", "Id_Viaje", ids[i]).put("Confirmado", true);
                }
                return new JSONObject().put("Resp", ok);
            }
            case "BuscarTipoGastos": {
                JSONArray r = new JSONArray();
                JSONArray tipos = datos.getJSONArray("Tipos_Gasto");
                for (int i = 0; i < tipos.length(); i++) {
                    r.put(new JSONObject().put("Tipo_Gasto", tipos.getString(i)));
                }
                return r;
            }
            case "IngresarRendicion": {
                boolean tipo = false;
                JSONArray tipos = datos.getJSONArray("Tipos_Gasto");
                for (int i = 0; i < tipos.length(); i++) {
                    tipo = tipo || tipos.getString(i).equals(p.get("Motivo"));
                }
                boolean ok = propio(buscar("Viajes", "Id_Viaje", p.get("Id_Viaje")), p) && tipo && entero(p, "Monto") > 0;
                if (ok) {
                    lista(datos, "Rendiciones").put(new JSONObject().put("Id_Viaje", entero(p, "Id_Viaje"))
                            .put("Id_Empleado", entero(p, "Id_Empleado")).put("Motivo", p.get("Motivo"))
                            .put("Monto", entero(p, "Monto")));
                }
                return new JSONObject().put("Resp", ok ? 1 : 0);
            }
            case "BuscarVehiculoCheckList": {
                JSONArray r = new JSONArray();
                JSONArray vehiculos = datos.getJSONArray("Vehiculos");
                for (int i = 0; i < vehiculos.length(); i++) {
                    JSONObject v = vehiculos.getJSONObject(i);
                    if (v.getInt("Id_Empleado") == entero(p, "Id_Empleado") && buscar(lista(v, "CheckList"), "Fecha", fecha(0)) == null) {
                        r.put(new JSONObject(v, new String[]{"Id_Vehiculo", "Numero"}));
                    }
                }
                return r;
            }
            case "IngresarCheckList": {
                String[] partes = p.get("Dato").split(";");
                JSONObject v = buscar("Vehiculos", "Id_Vehiculo", partes[0]);
                boolean ok = partes.length == 3 && v != null && partes[1].equals(v.getString("Id_Empleado"))
                        && partes[2].matches("[01](,[01])*");
                if (ok) {
                    lista(v, "CheckList").put(new JSONObject().put("Fecha", fecha(0)).put("Dato", p.get("Dato")));
                }
                return new JSONObject().put("Resp", ok);
            }
            case "VerisionSistema":
                return new JSONObject().put("Version", datos.getString("Version"));
            default:
                return null;
        }
    }

    /** The driver's trips on the day given as dd/MM/yyyy, with the keys that the trip lists read. */
    private JSONArray viajes(int Id_Empleado, String dia) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray todos = datos.getJSONArray("Viajes");
        for (int i = 0; i < todos.length(); i++) {
            JSONObject v = todos.getJSONObject(i);
            if (v.getInt("Id_Empleado") == Id_Empleado && fecha(v.getInt("Dia")).equals(dia)) {
                JSONObject o = viaje(v);
                o.remove("Lugar_Presentacion");
                o.remove("Tipo");
                r.put(o);
            }
        }
        return r;
    }

    private JSONObject viaje(JSONObject v) throws JSONException {
        String dia = fecha(v.getInt("Dia"));
        JSONObject conductor = buscar("Empleados", "Id_Empleado", v.getString("Id_Empleado"));
        JSONObject vehiculo = buscar("Vehiculos", "Id_Vehiculo", v.getString("Id_Vehiculo"));
        JSONArray paradas = new JSONArray();
        for (int i = 0; i < v.getJSONArray("Paradas").length(); i++) {
            paradas.put(new JSONObject(v.getJSONArray("Paradas").getJSONObject(i).toString()).put("Numero", i + 1));
        }
        return new JSONObject(v, new String[]{"Id_Viaje", "Id_Cliente", "Cliente", "Hora_Presentacion", "Hora_Inicio",
                "Hora_Termino", "Copiloto", "Observaciones", "Nombre_Viaje", "Lugar_Presentacion", "Tipo"})
                .put("Fecha_Presentacion", dia).put("Fecha_Inicio", dia).put("Fecha_Termino", dia)
                .put("Conductor", conductor.getString("Nombres") + " " + conductor.getString("Paterno"))
                .put("Numero_Vehiculo", vehiculo.getString("Numero"))
                .put("Patente_Vehiculo", vehiculo.getString("Patente"))
                .put("Lista_Parada", paradas);
    }

    private boolean propio(JSONObject viaje, Map<String, String> p) throws JSONException {
        return viaje != null && viaje.getInt("Id_Empleado") == entero(p, "Id_Empleado");
    }

    private static boolean abierto(JSONObject viaje) {
        return viaje.optBoolean("Iniciado") && !viaje.optBoolean("Terminado");
    }

    private static JSONObject posicion(Map<String, String> p) throws JSONException {
        return new JSONObject().put("Lat", p.get("Lat")).put("Lon", p.get("Lon"));
    }

    private static int entero(Map<String, String> p, String nombre) {
        return Integer.parseInt(p.get(nombre));
    }

    /** Today plus the given days, as dd/MM/yyyy. */
    private static String fecha(int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime());
    }

    private static JSONArray lista(JSONObject objeto, String nombre) throws JSONException {
        if (!objeto.has(nombre)) {
            objeto.put(nombre, new JSONArray());
        }
        return objeto.getJSONArray(nombre);
    }

    private JSONObject buscar(String tabla, String clave, String valor) throws JSONException {
        return buscar(datos.getJSONArray(tabla), clave, valor);
    }

    /** The first row whose key equals the value; a RUT matches with or without dots and dash. */
    private static JSONObject buscar(JSONArray filas, String clave, String valor) throws JSONException {
        for (int i = 0; valor != null && i < filas.length(); i++) {
            String campo = filas.getJSONObject(i).getString(clave);
            if (clave.equals("Rut") ? rut(campo).equals(rut(valor)) : campo.equals(valor)) {
                return filas.getJSONObject(i);
            }
        }
        return null;
    }

    private static String rut(String valor) {
        return valor.replace(".", "").replace("-", "").replace(",", "").trim().toUpperCase();
    }
}
