/*
 * Checks login on MainActivity against the server's test data: a known RUT stores employee 1 and
 * reaches frmMenu with the full name, an unknown or empty RUT shows its own dialog title, and the
 * RUT field is formatted with dots and a dash when it loses focus.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends PruebaBase {

    private MainActivity ingresar(String rut) {
        conductor();
        // Resets the stored id to 0, so the later check can only pass if the login stores it
        // again.
        preferencias.edit().putInt("Id_Empleado", 0).commit();
        MainActivity login = abrir(MainActivity.class);
        // Cleared so esperarPantalla sees only the activity the login starts.
        shadowOf(app).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.txtRut)).setText(rut);
        login.findViewById(R.id.btnIngresar).performClick();
        return login;
    }

    @Test
    public void unConductorConocidoLlegaAlMenu() throws Exception {
        ingresar("12345678-9");
        esperarPantalla(frmMenu.class);
        assertEquals(1, preferencias.getInt("Id_Empleado", 0));
        assertEquals("BIENVENIDO JUAN PEREZ SOTO", texto(siguiente(frmMenu.class), R.id.txtNombre));
    }

    @Test
    public void unRutDesconocidoOVacioMuestraSuDialogo() throws Exception {
        ingresar("1-9");
        esperar(() -> "No Existe El Usuario".equals(tituloDialogo()));
        // A fresh MainActivity is built; the empty RUT gets its dialog without waiting, so the
        // title is read straight away.
        ingresar("");
        assertEquals("Falta Informacion", tituloDialogo());
    }

    @Test
    public void elRutSeFormateaAlSalirDelCampo() {
        conductor();
        EditText rut = abrir(MainActivity.class).findViewById(R.id.txtRut);
        // The nine digits 123456789 become 12.345.678-9: the last digit goes after the dash and
        // the rest is grouped in threes from the right.
        rut.setText("123456789");
        rut.getOnFocusChangeListener().onFocusChange(rut, false);
        assertEquals("12.345.678-9", rut.getText().toString());
    }
}
