/*
 * Holds an integer Id_Vehiculo and a Numero string; data_ListaCheckList shows only Numero, after
 * the text "Vehiculo Nº".
 */
package cl.nortalio.somos_transurbano_conductor;

public class VehiculoCheckDto {
    private int Id_Vehiculo;
    private String Numero;

    public int getId_Vehiculo() {
        return Id_Vehiculo;
    }

    public void setId_Vehiculo(int id_Vehiculo) {
        Id_Vehiculo = id_Vehiculo;
    }

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }
}
