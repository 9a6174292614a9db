/*
 * Robolectric tests of the trip screens. Listing today's and tomorrow's trips stores them in
 * BaseDatos under "SI" and "NO" without duplicating an open trip, and each of four screens starts
 * and ends a trip. GPS positions are saved and sent while a trip is open, with location updates
 * registered only under fine-location permission and only until pause. Answers that come back
 * after a screen is destroyed open no dialog. The Id_Viaje preference holds the open trip, 0 when
 * none, and tests read and reset trip state through the object that viaje(id) returns.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ViajesTest extends PruebaBase {

    @Test
    public void viajesDeHoyYMananaSeListanYGuardan() throws Exception {
        conductor();
        ListView hoy = listar(R.id.btnDia);
        assertEquals(1, hoy.getCount());
        // Today's trips are stored with "SI", and trip 20 with both of its stops.
        assertEquals(20, new BaseDatos(app).BuscarViajes("SI").get(0).getId_Viaje());
        assertEquals(2, new BaseDatos(app).BuscarParadas(20, "SI").size());
        shadowOf(hoy).performItemClick(0);
        frmViaje hoja = siguiente(frmViaje.class);
        assertEquals("Minera Norte", texto(hoja, R.id.txtCliente));
        assertEquals("Nº 501", texto(hoja, R.id.txtNumeroVehiculo));

        ListView manana = listar(R.id.btnMañana);
        assertEquals(1, manana.getCount());
        assertEquals(21, new BaseDatos(app).BuscarViajes("NO").get(0).getId_Viaje());
    }

    @Test
    public void elViajeAbiertoSeGuardaUnaVezAlListarDeNuevo() throws Exception {
        conductor();
        listar(R.id.btnDia);
        preferencias.edit().putInt("Id_Viaje", 20).commit();
        listar(R.id.btnDia);
        // Listing again with trip 20 open must leave a single copy, and its stops below must not
        // double.
        assertEquals(1, new BaseDatos(app).BuscarViajes("SI").size());
        ListView paradas = abrir(frmRuta.class, "Id_Viaje", 20, "Hoy", "SI").findViewById(R.id.ltLista);
        assertEquals(2, paradas.getCount());

        listar(R.id.btnMañana);
        preferencias.edit().putInt("Id_Viaje", 21).commit();
        // Trip 21 is moved to today while it is stored as open; after the next list it must be
        // found under "SI".
        viaje(21).put("Dia", 0);
        listar(R.id.btnDia);
        assertEquals(21, new BaseDatos(app).BuscarViaje(21, "SI").getId_Viaje());
    }

    /** INICIAR VIAJE then TERMINAR VIAJE on one trip screen, as the stand-in answers. */
    private void iniciarYTerminar(Activity pantalla) throws Exception {
        Button boton = pantalla.findViewById(R.id.btnIniciar);
        assertEquals("INICIAR VIAJE", boton.getText().toString());
        boton.performClick();
        // Starting stores the trip id in Id_Viaje; the default 0 keeps the wait from ending early.
        esperar(() -> preferencias.getInt("Id_Viaje", 0) == 20);
        assertEquals("TERMINAR VIAJE", boton.getText().toString());
        assertTrue(viaje(20).getBoolean("Iniciado"));
        boton.performClick();
        // The default is -1, so the wait needs an explicit 0 written on ending, not just a missing
        // key.
        esperar(() -> preferencias.getInt("Id_Viaje", -1) == 0);
        assertEquals("INICIAR VIAJE", boton.getText().toString());
        assertTrue(viaje(20).getBoolean("Terminado"));
        // Clearing both flags lets the next screen start the same trip again; an already started
        // trip is refused, as the last test shows.
        viaje(20).put("Iniciado", false).put("Terminado", false);
    }

    @Test
    public void cadaPantallaDelViajeLoIniciaYTermina() throws Exception {
        conductor();
        listar(R.id.btnDia);
        iniciarYTerminar(abrir(frmViaje.class, "Id_Viaje", 20, "Hoy", "SI"));
        iniciarYTerminar(abrir(frmRuta.class, "Id_Viaje", 20, "Hoy", "SI"));
        iniciarYTerminar(abrir(frmOpcionMarcacion.class, "Id_Viaje", 20, "Hoy", "SI"));
        iniciarYTerminar(abrir(frmMarcaciones.class, "Id_Viaje", 20, "Hoy", "SI"));
    }

    @Test
    public void conElViajeAbiertoLaPosicionSeGuardaYSube() throws Exception {
        conductor();
        listar(R.id.btnDia);
        frmViaje hoja = abrir(frmViaje.class, "Id_Viaje", 20, "Hoy", "SI");
        hoja.findViewById(R.id.btnIniciar).performClick();
        esperar(() -> preferencias.getInt("Id_Viaje", 0) == 20);
        posicion();
        esperar(() -> viaje(20).optJSONArray("Gps") != null);
        // The fix is kept as text in the preferences and sent as a GPS point of the open trip.
        assertEquals("-33.5", preferencias.getString("Latitud", ""));
        assertEquals("-70.7", viaje(20).getJSONArray("Gps").getJSONObject(0).getString("Lon"));
        // The start button is hidden for a trip that is not today's.
        assertEquals(View.INVISIBLE, abrir(frmRuta.class, "Id_Viaje", 21, "Hoy", "NO").findViewById(R.id.btnIniciar).getVisibility());
    }

    @Test
    public void elGpsSeEscuchaSoloConPermisoPrecisoYHastaLaPausa() throws Exception {
        conductor();
        listar(R.id.btnDia);
        LocationManager ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // setup() runs the screen up to resume; exactly one listener is registered then, and none
        // after pause.
        ActivityController<frmMarcaciones> marcaciones = Robolectric.buildActivity(frmMarcaciones.class,
                new Intent(app, frmMarcaciones.class).putExtra("Id_Viaje", 20).putExtra("Hoy", "SI")).setup();
        assertEquals(1, shadowOf(ubicacion).getLocationUpdateListeners().size());
        marcaciones.pause();
        assertTrue(shadowOf(ubicacion).getLocationUpdateListeners().isEmpty());

        // Without fine location, none of these five screens registers a listener.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        abrir(frmViaje.class, "Id_Viaje", 20, "Hoy", "SI");
        abrir(frmRuta.class, "Id_Viaje", 20, "Hoy", "SI");
        abrir(frmOpcionMarcacion.class, "Id_Viaje", 20, "Hoy", "SI");
        abrir(frmMarcaciones.class, "Id_Viaje", 20, "Hoy", "SI");
        abrir(frmValidacion.class, "Id_Viaje", 20, "Marcacion", "11.111.111-1");
        assertTrue(shadowOf(ubicacion).getLocationUpdateListeners().isEmpty());
    }

    /** Opens the screen and taps its button, then closes the screen before the stand-in answers. */
    private void tocarYCerrar(Class<? extends Activity> pantalla, int boton) {
        // The lock on servicio is held from setup through destroy, so any work that needs the same
        // lock waits until the screen is gone.
        synchronized (servicio) {
            ActivityController<? extends Activity> controlador = Robolectric.buildActivity(pantalla, new Intent(app, pantalla)
                    .putExtra("Id_Viaje", 20).putExtra("Hoy", "SI").putExtra("Fecha", "1/1/2026")).setup();
            // A button id of 0 means only open and close, for screens that load on start.
            if (boton != 0) {
                controlador.get().findViewById(boton).performClick();
            }
            controlador.pause().stop().destroy();
        }
    }

    @Test
    public void unaRespuestaConLaPantallaCerradaNoAbreDialogoPeroElInicioSeGuarda() throws Exception {
        conductor();
        listar(R.id.btnDia);
        tocarYCerrar(frmViaje.class, R.id.btnIniciar);
        // The start is still stored even though its screen was destroyed first.
        esperar(() -> preferencias.getInt("Id_Viaje", 0) == 20);
        // Trip 20 stays marked as started, so these further starts are refused, and the refusal's
        // dialog must not appear on closed screens.
        preferencias.edit().putInt("Id_Viaje", 0).commit();
        for (Class<? extends Activity> pantalla : Arrays.asList(frmViaje.class, frmRuta.class, frmOpcionMarcacion.class, frmMarcaciones.class)) {
            tocarYCerrar(pantalla, R.id.btnIniciar);
        }
        viaje(20).put("Terminado", true);
        preferencias.edit().putInt("Id_Viaje", 20).commit();
        tocarYCerrar(frmMenu.class, R.id.btnCerrarViaje);
        // Removing these lists makes the answers to the list screens below failures, which must
        // not surface once the screens are closed.
        servicio.datos.remove("Viajes");
        servicio.datos.remove("Vehiculos");
        tocarYCerrar(frmListaViaje.class, 0);
        tocarYCerrar(frmListaVehiculosCheck.class, 0);
        tocarYCerrar(frmRendicion2.class, 0);
        dejarCorrer();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void unInicioRechazadoMuestraSuDialogoYNoGuardaNada() throws Exception {
        conductor();
        listar(R.id.btnDia);
        // An already started trip makes the start refused: its dialog shows, Id_Viaje stays 0 and
        // the trip is not ended.
        viaje(20).put("Iniciado", true);
        abrir(frmViaje.class, "Id_Viaje", 20, "Hoy", "SI").findViewById(R.id.btnIniciar).performClick();
        esperar(() -> "Error De Conexion".equals(tituloDialogo()));
        assertEquals(0, preferencias.getInt("Id_Viaje", 0));
        assertFalse(viaje(20).optBoolean("Terminado"));
    }
}
