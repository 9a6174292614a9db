/*
 * Checks QR reading and passenger validation. Before each test the two result sounds are
 * registered and every MediaPlayer the app creates is recorded; leer pushes a scan result into the
 * scanner view and returns the activity it started. The cases check that an invalid code starts
 * nothing while RYE and RUN codes lead to frmValidacion with the formatted RUT, that a listed
 * passenger gets a green panel, the valid sound and a timed close, that an unlisted one gets red
 * and leaves by button, and that ending from the reader closes the trip.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class QrTest extends PruebaBase {
    private final List<ShadowMediaPlayer> sonidos = new ArrayList<>();

    @Before
    public void sonidos() {
        sonido(R.raw.valido);
        sonido(R.raw.invalido);
        // The listener runs on each MediaPlayer creation, so sonidos.get(0) is the first player
        // the screen creates.
        ShadowMediaPlayer.setCreateListener((jugador, sombra) -> sonidos.add(sombra));
    }

    private Intent leer(frmLecturaQr lectura, String codigo) {
        ((ZXingScannerView) lectura.findViewById(R.id.zxscan)).entregar(new Result(codigo, null, null, null));
        // Null when the reader started nothing, as with an invalid code.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void losCodigosRyeYRunDanElRutFormateadoTrasUnoNoValido() {
        conductor();
        // Three forms carrying the same RUT: a RYE prefix with a dotted RUT, and a docstatus URL
        // with a RUN parameter, with and without a type parameter.
        for (String codigo : new String[]{"RYE12.345.678-9", "https://x.cl/docstatus?RUN=12345678-9&type=CEDULA",
                "https://x.cl/docstatus?RUN=12345678-9"}) {
            // A fresh reader for each form, with an invalid code read first, to show a bad read
            // does not block the next one.
            frmLecturaQr lectura = abrir(frmLecturaQr.class, "Id_Viaje", 20, "Hoy", "SI");
            assertNull(leer(lectura, "hola"));
            assertEquals("Codigo Qr No Valido", ShadowToast.getTextOfLatestToast());
            Intent validar = leer(lectura, codigo);
            assertEquals(frmValidacion.class.getName(), validar.getComponent().getClassName());
            assertEquals("12.345.678-9", validar.getStringExtra("Marcacion"));
            assertEquals(20, validar.getIntExtra("Id_Viaje", 0));
        }
    }

    private frmValidacion validar(String rut, String mensaje) throws Exception {
        conductor();
        frmValidacion validacion = abrir(frmValidacion.class, "Id_Viaje", 20, "Marcacion", rut);
        // Waits for the server's reply to fill the message; the first mark stored on trip 20 must
        // be valid only for the listed RUT 11.111.111-1.
        esperar(() -> texto(validacion, R.id.txtMensaje).length() > 0);
        assertEquals(mensaje, texto(validacion, R.id.txtMensaje));
        assertEquals(rut.equals("11.111.111-1"), viaje(20).getJSONArray("Marcaciones").getJSONObject(0).getBoolean("Valido"));
        return validacion;
    }

    private int color(frmValidacion validacion) {
        return ((ColorDrawable) validacion.findViewById(R.id.panel).getBackground()).getColor();
    }

    @Test
    public void unPasajeroDelViajeEntraEnVerdeYLaPantallaSeCierra() throws Exception {
        frmValidacion validacion = validar("11.111.111-1", "Bienvenido Ana Rojas");
        assertEquals(Color.GREEN, color(validacion));
        assertEquals(R.raw.valido, sonidos.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sonidos.get(0).getState());
        assertFalse(validacion.isFinishing());
        // Moving the looper clock on 3 seconds runs the close that is delayed after a valid read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(validacion.isFinishing());
    }

    @Test
    public void otroPasajeroSeRechazaEnRojo() throws Exception {
        frmValidacion validacion = validar("33.333.333-3", "Pasajero No Registrado En El Viaje");
        assertEquals(Color.RED, color(validacion));
        assertEquals(R.raw.invalido, sonidos.get(0).getSourceResId());
        // The exit button finishes the screen right away.
        validacion.findViewById(R.id.btnSalir).performClick();
        assertTrue(validacion.isFinishing());
    }

    @Test
    public void terminarDesdeLaLecturaCierraElViaje() throws Exception {
        conductor();
        // Trip 20 is started on the server and stored as the current trip, so the end button has
        // an open trip to close.
        viaje(20).put("Iniciado", true);
        preferencias.edit().putInt("Id_Viaje", 20).commit();
        frmLecturaQr lectura = abrir(frmLecturaQr.class, "Id_Viaje", 20, "Hoy", "SI");
        lectura.findViewById(R.id.btnTerminar).performClick();
        esperar(lectura::isFinishing);
        assertEquals(0, preferencias.getInt("Id_Viaje", -1));
        assertTrue(viaje(20).getBoolean("Terminado"));
    }
}
