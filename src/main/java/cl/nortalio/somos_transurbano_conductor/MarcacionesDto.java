/*
 * Holds one name and a validity flag; data_marcacion shows the name and paints its row white when
 * valid, red when not.
 */
package cl.nortalio.somos_transurbano_conductor;

public class MarcacionesDto {
    private String Nombre;
    private boolean Valido;

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public boolean isValido() {
        return Valido;
    }

    public void setValido(boolean valido) {
        Valido = valido;
    }
}
