/*
 * Covers trips that still need the driver's confirmation. Before each case the alarm sound is
 * registered, trips 20 and 21 are marked unconfirmed in the server data and a driver is logged in.
 * The cases check that frmMenu and the ServicioEjecucion service store those trips in BaseDatos
 * and open frmConfirmacion, that confirming sends every trip and closes the screen, that a refused
 * confirmation brings the button back, and that a boot broadcast starts the service.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class ConfirmacionTest extends PruebaBase {

    @Before
    public void porConfirmar() throws Exception {
        // Gives Robolectric's MediaPlayer shadow the info for the alarm resource; without it the
        // shadow rejects that data source.
        sonido(R.raw.alarma);
        viaje(20).put("Confirmado", false);
        viaje(21).put("Confirmado", false);
        conductor();
    }

    @Test
    public void elMenuGuardaLosViajesPorConfirmarYAbreLaConfirmacion() throws Exception {
        abrir(frmMenu.class);
        esperarPantalla(frmConfirmacion.class);
        assertEquals(2, new BaseDatos(app).BuscarViajesConfirmacion().size());
        // Checks that the first stored trip keeps the presentation place from the server data.
        assertEquals("Terminal", new BaseDatos(app).BuscarViajesConfirmacion().get(0).getLugar_Presentacion());

        // Cleared so the assertNull below sees only what the second menu start asks for.
        shadowOf(app).clearNextStartedActivities();
        viaje(20).put("Confirmado", true);
        viaje(21).put("Confirmado", true);
        abrir(frmMenu.class);
        dejarCorrer();
        // With both trips confirmed, the menu starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void confirmarEnviaTodosLosViajesYCierra() throws Exception {
        abrir(frmMenu.class);
        esperarPantalla(frmConfirmacion.class);
        frmConfirmacion confirmacion = siguiente(frmConfirmacion.class);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ListView lista = confirmacion.findViewById(R.id.ltLista);
        // Expected background of each row in order: the first white, the second green.
        int[] colores = {Color.WHITE, Color.GREEN};
        for (int i = 0; i < 2; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            assertEquals(colores[i], ((ColorDrawable) fila.findViewById(R.id.fondo).getBackground()).getColor());
        }
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        esperar(confirmacion::isFinishing);
        assertTrue(viaje(20).getBoolean("Confirmado"));
        assertTrue(viaje(21).getBoolean("Confirmado"));
    }

    @Test
    public void unaConfirmacionRechazadaDevuelveElBoton() throws Exception {
        // Trip 22 belongs to employee 1 when the menu stores it, then is moved to employee 2 on
        // the server before confirming, so the stored data no longer matches and the confirmation
        // is refused.
        viaje(22).put("Confirmado", false).put("Id_Empleado", 1);
        abrir(frmMenu.class);
        esperarPantalla(frmConfirmacion.class);
        viaje(22).put("Id_Empleado", 2);
        frmConfirmacion confirmacion = siguiente(frmConfirmacion.class);
        View boton = confirmacion.findViewById(R.id.btnConfirmar);
        boton.performClick();
        esperar(() -> boton.getVisibility() == View.VISIBLE);
        assertEquals("No Se Pudo Confirmar Vuelva a Intentar", ShadowToast.getTextOfLatestToast());
        assertFalse(confirmacion.isFinishing());
        // Trip 20 also stays unconfirmed, so the refused batch confirms none of its trips.
        assertFalse(viaje(20).getBoolean("Confirmado"));
    }

    @Test
    public void elServicioRevisaAlIniciarYOtraVezAlCrearseDeNuevo() throws Exception {
        // startCommand(0, 1) runs the service's start path with no flags and start id 1; the
        // finally block destroys whichever controller is current.
        ServiceController<ServicioEjecucion> servicio = Robolectric.buildService(ServicioEjecucion.class).create().startCommand(0, 1);
        try {
            esperarPantalla(frmConfirmacion.class);
            assertEquals(2, new BaseDatos(app).BuscarViajesConfirmacion().size());
            // The first started intent is taken and the next must be null, so exactly one screen
            // was opened.
            shadowOf(app).getNextStartedActivity();
            assertNull(shadowOf(app).getNextStartedActivity());

            // The service is destroyed and built again with only trip 22 pending, to show that the
            // new instance checks again and now finds trip 22 first.
            servicio.destroy();
            viaje(20).put("Confirmado", true);
            viaje(21).put("Confirmado", true);
            viaje(22).put("Confirmado", false).put("Id_Empleado", 1);
            servicio = Robolectric.buildService(ServicioEjecucion.class).create().startCommand(0, 1);
            esperarPantalla(frmConfirmacion.class);
            assertEquals(22, new BaseDatos(app).BuscarViajesConfirmacion().get(0).getId_Viaje());
            shadowOf(app).getNextStartedActivity();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            servicio.destroy();
        }
    }

    @Test
    public void alEncenderElTelefonoArrancaElServicio() {
        // Idling the main looper delivers the boot broadcast to the app's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServicioEjecucion.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
