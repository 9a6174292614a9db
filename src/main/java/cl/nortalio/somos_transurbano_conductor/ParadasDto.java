/*
 * Holds one stop: an integer id, a name, a latitude and a longitude kept as strings, and an
 * integer position. Each field has a getter and a setter that copy the value as given, with no
 * checks or conversion.
 */
package cl.nortalio.somos_transurbano_conductor;

public class ParadasDto {
    private int Id_Parada;
    private String Nombre_Parada;
    /**
     * Coordinates stay as text, so no number format or range is enforced here.
     */
    private String Latitud;
    private String Longitud;
    private int Posicion;

    public int getId_Parada() {
        return Id_Parada;
    }

    public void setId_Parada(int id_Parada) {
        Id_Parada = id_Parada;
    }

    public String getNombre_Parada() {
        return Nombre_Parada;
    }

    public void setNombre_Parada(String nombre_Parada) {
        Nombre_Parada = nombre_Parada;
    }

    public String getLatitud() {
        return Latitud;
    }

    public void setLatitud(String latitud) {
        Latitud = latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    public int getPosicion() {
        return Posicion;
    }

    public void setPosicion(int posicion) {
        Posicion = posicion;
    }
}
