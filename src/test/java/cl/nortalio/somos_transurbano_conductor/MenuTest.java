/*
 * Checks frmMenu for a logged-in driver. It covers the welcome text; closing the session, which
 * stores employee id 0 and returns to MainActivity; the close-trip button, shown for an open trip
 * and ending trip 20 on the server; and the buttons that start frmMenuViajes, frmOpcionVehiculo
 * and frmRendicion1.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class MenuTest extends PruebaBase {

    @Test
    public void bienvenidaYCerrarSesion() {
        conductor();
        frmMenu menu = abrir(frmMenu.class);
        assertEquals("BIENVENIDO JUAN PEREZ SOTO", texto(menu, R.id.txtNombre));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnCerrarViaje).getVisibility());
        menu.findViewById(R.id.btnCerrar).performClick();
        // -1 is the default so the check tells a stored 0 apart from a missing key.
        assertEquals(0, preferencias.getInt("Id_Empleado", -1));
        assertTrue(menu.isFinishing());
        siguiente(MainActivity.class);
    }

    @Test
    public void cerrarViajeTerminaElViajeAbierto() throws Exception {
        conductor();
        viaje(20).put("Iniciado", true);
        // A stored "Id_Viaje" for trip 20, started on the server, makes the close-trip button
        // visible.
        preferencias.edit().putInt("Id_Viaje", 20).commit();
        frmMenu menu = abrir(frmMenu.class);
        View cerrarViaje = menu.findViewById(R.id.btnCerrarViaje);
        assertEquals(View.VISIBLE, cerrarViaje.getVisibility());
        cerrarViaje.performClick();
        // Polls until the id is 0 because the trip is closed through a server call; the button is
        // hidden again after that.
        esperar(() -> preferencias.getInt("Id_Viaje", -1) == 0);
        assertEquals(View.INVISIBLE, cerrarViaje.getVisibility());
        assertTrue(viaje(20).getBoolean("Terminado"));
    }

    @Test
    public void menuAbreViajesVehiculoYRendicion() {
        conductor();
        frmMenu menu = abrir(frmMenu.class);
        menu.findViewById(R.id.btnViajes).performClick();
        siguiente(frmMenuViajes.class);
        menu.findViewById(R.id.btnVehiculo).performClick();
        siguiente(frmOpcionVehiculo.class);
        menu.findViewById(R.id.btnRendicion).performClick();
        siguiente(frmRendicion1.class);
    }
}
