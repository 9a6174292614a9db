/*
 * Plain holder for one trip as read from the server. TerminoPositivo fills Id_Viaje, Cliente,
 * Nombre_Viaje, the three Fecha and three Hora values, Lugar_Presentacion, Numero_Vehiculo and
 * Tipo from JSON keys of the same names, then hands the list to BaseDatos. Dates and times stay as
 * the raw strings received, with no parsing or checks. Fields no setter has filled keep Java
 * defaults: 0 for the ints and null for the rest.
 */
package cl.nortalio.somos_transurbano_conductor;

import java.util.List;

public class ViajeDto {
    private int Id_Viaje;
    /**
     * Not set by TerminoPositivo, so it is 0 in the trips that method builds.
     */
    private int Id_Cliente;
    private String Nombre_Viaje;
    /**
     * Kept as received; through getString, a JSON null arrives as the text null rather than a Java
     * null.
     */
    private String Fecha_Presentacion;
    private String Fecha_Inicio;
    private String Fecha_Termino;
    private String Hora_Presentacion;
    private String Hora_Inicio;
    private String Hora_Termino;
    /**
     * Conductor, Copiloto, Patente_Vehiculo and Observaciones are not filled by TerminoPositivo
     * and stay null in its trips.
     */
    private String Conductor;
    private String Copiloto;
    private String Numero_Vehiculo;
    private String Patente_Vehiculo;
    private String Observaciones;
    private String Cliente;
    /**
     * The setter stores the given list reference and the getter returns that same reference, so
     * changes made through either are shared; null until set.
     */
    private List<ParadasDto> Lista_Paradas;
    private String Lugar_Presentacion;
    /**
     * Read with getInt in TerminoPositivo, so a missing or non-numeric Tipo drops the whole trip.
     */
    private int Tipo;

    public int getId_Viaje() {
        return Id_Viaje;
    }

    public void setId_Viaje(int id_Viaje) {
        Id_Viaje = id_Viaje;
    }

    public int getId_Cliente() {
        return Id_Cliente;
    }

    public void setId_Cliente(int id_Cliente) {
        Id_Cliente = id_Cliente;
    }

    public String getCliente() {
        return Cliente;
    }

    public void setCliente(String cliente) {
        Cliente = cliente;
    }

    public String getFecha_Presentacion() {
        return Fecha_Presentacion;
    }

    public void setFecha_Presentacion(String fecha_Presentacion) {
        Fecha_Presentacion = fecha_Presentacion;
    }

    public String getFecha_Inicio() {
        return Fecha_Inicio;
    }

    public void setFecha_Inicio(String fecha_Inicio) {
        Fecha_Inicio = fecha_Inicio;
    }

    public String getFecha_Termino() {
        return Fecha_Termino;
    }

    public void setFecha_Termino(String fecha_Termino) {
        Fecha_Termino = fecha_Termino;
    }

    public String getHora_Presentacion() {
        return Hora_Presentacion;
    }

    public void setHora_Presentacion(String hora_Presentacion) {
        Hora_Presentacion = hora_Presentacion;
    }

    public String getHora_Inicio() {
        return Hora_Inicio;
    }

    public void setHora_Inicio(String hora_Inicio) {
        Hora_Inicio = hora_Inicio;
    }

    public String getHora_Termino() {
        return Hora_Termino;
    }

    public void setHora_Termino(String hora_Termino) {
        Hora_Termino = hora_Termino;
    }

    public String getConductor() {
        return Conductor;
    }

    public void setConductor(String conductor) {
        Conductor = conductor;
    }

    public String getCopiloto() {
        return Copiloto;
    }

    public void setCopiloto(String copiloto) {
        Copiloto = copiloto;
    }

    public String getNumero_Vehiculo() {
        return Numero_Vehiculo;
    }

    public void setNumero_Vehiculo(String numero_Vehiculo) {
        Numero_Vehiculo = numero_Vehiculo;
    }

    public String getPatente_Vehiculo() {
        return Patente_Vehiculo;
    }

    public void setPatente_Vehiculo(String patente_Vehiculo) {
        Patente_Vehiculo = patente_Vehiculo;
    }

    public String getObservaciones() {
        return Observaciones;
    }

    public void setObservaciones(String observaciones) {
        Observaciones = observaciones;
    }

    public String getNombre_Viaje() {
        return Nombre_Viaje;
    }

    public void setNombre_Viaje(String nombre_Viaje) {
        Nombre_Viaje = nombre_Viaje;
    }

    public List<ParadasDto> getLista_Paradas() {
        return Lista_Paradas;
    }

    public void setLista_Paradas(List<ParadasDto> lista_Paradas) {
        Lista_Paradas = lista_Paradas;
    }

    public String getLugar_Presentacion() {
        return Lugar_Presentacion;
    }

    public void setLugar_Presentacion(String lugar_Presentacion) {
        Lugar_Presentacion = lugar_Presentacion;
    }

    public int getTipo() {
        return Tipo;
    }

    public void setTipo(int tipo) {
        Tipo = tipo;
    }
}
