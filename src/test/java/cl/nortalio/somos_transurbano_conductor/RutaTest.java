/*
 * Robolectric tests of a trip's route and marking screens. The route button opens a directions
 * view from the stored position through the stops, and a trip with no stops gets a dialog instead.
 * QR reading starts only for the trip stored as open, and marks are listed white when valid and
 * red otherwise.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RutaTest extends PruebaBase {

    @Test
    public void laRutaAbreElMapaDesdeLaPosicionActual() throws Exception {
        conductor();
        // Listing today's trips first stores trip 20 and its stops locally, which the route list
        // then shows.
        listar(R.id.btnDia);

        frmRuta ruta = abrir(frmRuta.class, "Id_Viaje", 20, "Hoy", "SI");
        ListView paradas = ruta.findViewById(R.id.ltLista);
        assertEquals("1) Plaza", texto(paradas.getAdapter().getView(0, null, paradas), R.id.txtRuta));
        ruta.findViewById(R.id.btnRutaCompleta).performClick();
        // With no stored position, the button only warns and starts nothing.
        assertEquals("No Se A Podido Obtener La Ubicacion Actual, Vuelva A Intentar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        posicion();
        // The route needs Latitud in the preferences, so the test waits until the fix is saved.
        esperar(() -> preferencias.contains("Latitud"));
        ruta.findViewById(R.id.btnRutaCompleta).performClick();
        Intent mapa = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        // The origin is the stored position, then every stop's latitude and longitude in list
        // order.
        assertEquals("https://www.google.es/maps/dir/-33.5,-70.7/-33.40,-70.60/-33.30,-70.50", mapa.getDataString());
        shadowOf(paradas).performItemClick(1);
        // Tapping one stop gives a route from the position straight to that stop, skipping the
        // earlier one.
        assertEquals("https://www.google.es/maps/dir/-33.5,-70.7/-33.30,-70.50", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void sinParadasNoHayRuta() {
        conductor();
        abrir(frmRuta.class, "Id_Viaje", 21, "Hoy", "NO").findViewById(R.id.btnRutaCompleta).performClick();
        assertEquals("No Hay Ruta", tituloDialogo());
    }

    @Test
    public void lecturaQrSoloConElViajeAbierto() {
        conductor();
        frmOpcionMarcacion opciones = abrir(frmOpcionMarcacion.class, "Id_Viaje", 20, "Hoy", "SI");
        opciones.findViewById(R.id.btnLectura).performClick();
        // With no open trip stored, reading is refused with this dialog.
        assertEquals("Inicio Viaje", tituloDialogo());
        assertNull(shadowOf(app).getNextStartedActivity());
        preferencias.edit().putInt("Id_Viaje", 20).commit();
        opciones.findViewById(R.id.btnLectura).performClick();
        assertEquals(20, siguiente(frmLecturaQr.class).getIntent().getIntExtra("Id_Viaje", 0));
    }

    @Test
    public void lasMarcacionesSeListanBlancasYRojas() throws Exception {
        conductor();
        // The invalid mark has no passenger name, so its row shows the RUT it was made with.
        viaje(20).put("Marcaciones", new JSONArray().put(new JSONObject().put("Nombre", "Ana Rojas").put("Valido", true))
                .put(new JSONObject().put("Nombre", "33.333.333-3").put("Valido", false)));
        ListView lista = abrir(frmMarcaciones.class, "Id_Viaje", 20, "Hoy", "SI").findViewById(R.id.ltLista);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getCount());
        int[] colores = {Color.WHITE, Color.RED};
        for (int i = 0; i < 2; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            assertEquals(colores[i], ((ColorDrawable) fila.findViewById(R.id.panel).getBackground()).getColor());
        }
        assertEquals("33.333.333-3", texto(lista.getAdapter().getView(1, null, lista), R.id.txtMarcacion));
    }
}
