/*
 * Robolectric tests of the expense flow: a date, then a trip for that date, then an amount, which
 * must show up in the service's recorded expenses with its type, amount and driver. They also
 * check three things. Sending disables the button until an answer comes. A failure re-enables it
 * with a toast and keeps the form open. A missing date or amount sends nothing.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class RendicionTest extends PruebaBase {

    /**
     * Returns the form for trip 20 once its type spinner has an adapter and the main looper is
     * drained, so a submission right after sends a type. The first spinner entry is the one sent,
     * as the second test shows by replacing entry 0 of Tipos_Gasto and expecting that name back.
     */
    private frmRendicion3 gasto() throws Exception {
        frmRendicion3 gasto = abrir(frmRendicion3.class, "Id_Viaje", "20");
        esperar(() -> ((Spinner) gasto.findViewById(R.id.cbTipo)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return gasto;
    }

    @Test
    public void unaRendicionDesdeLaFechaHastaElGasto() throws Exception {
        conductor();
        frmRendicion1 fecha = abrir(frmRendicion1.class);
        fecha.findViewById(R.id.txtFecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button accepts the picker's initial date, which the assertion
        // below expects to be today.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar hoy = Calendar.getInstance();
        // The field uses no zero padding, and Calendar.MONTH counts from 0, hence the added one.
        String dia = hoy.get(Calendar.DAY_OF_MONTH) + "/" + (hoy.get(Calendar.MONTH) + 1) + "/" + hoy.get(Calendar.YEAR);
        assertEquals(dia, texto(fecha, R.id.txtFecha));
        fecha.findViewById(R.id.btnSiguiente).performClick();

        frmRendicion2 viajes = siguiente(frmRendicion2.class);
        ListView lista = viajes.findViewById(R.id.ltLista);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getCount());
        shadowOf(lista).performItemClick(0);
        // Peeking leaves the intent queued; the form is opened below through gasto() with the same
        // trip id.
        assertEquals("20", shadowOf(app).peekNextStartedActivity().getStringExtra("Id_Viaje"));

        frmRendicion3 gasto = gasto();
        ((EditText) gasto.findViewById(R.id.txtMonto)).setText("5000");
        gasto.findViewById(R.id.btn).performClick();
        esperar(gasto::isFinishing);
        assertEquals("Se Ingreso Exitosamente La Rendicion", ShadowToast.getTextOfLatestToast());
        JSONObject rendicion = servicio.datos.getJSONArray("Rendiciones").getJSONObject(0);
        assertEquals("Combustible", rendicion.getString("Motivo"));
        assertEquals(5000, rendicion.getInt("Monto"));
        assertEquals(1, rendicion.getInt("Id_Empleado"));
    }

    @Test
    public void elGastoSeEnviaUnaVezConSuTipoYUnFalloSeAvisa() throws Exception {
        conductor();
        servicio.datos.getJSONArray("Tipos_Gasto").put(0, "Peaje Autopista");
        frmRendicion3 gasto = gasto();
        ((EditText) gasto.findViewById(R.id.txtMonto)).setText("1500");
        gasto.findViewById(R.id.btn).performClick();
        // The button is disabled right after the click, before any answer, so a second tap cannot
        // send the expense twice.
        assertFalse(gasto.findViewById(R.id.btn).isEnabled());
        esperar(gasto::isFinishing);
        assertEquals("Peaje Autopista", servicio.datos.getJSONArray("Rendiciones").getJSONObject(0).getString("Motivo"));

        gasto = gasto();
        // Removed only after gasto() has loaded the spinner, so only the submission meets the
        // missing list.
        servicio.datos.remove("Tipos_Gasto");
        ((EditText) gasto.findViewById(R.id.txtMonto)).setText("1500");
        gasto.findViewById(R.id.btn).performClick();
        // The failure toast arrives after the request returns, hence the wait.
        esperar(() -> ShadowToast.getTextOfLatestToast().contains("Conectar"));
        assertEquals("No Se Pudo Conectar Con El Servidor, Vuelva A Intentar", ShadowToast.getTextOfLatestToast());
        assertTrue(gasto.findViewById(R.id.btn).isEnabled());
        assertFalse(gasto.isFinishing());
    }

    @Test
    public void sinFechaOSinMontoNoSeEnviaNada() throws Exception {
        conductor();
        abrir(frmRendicion1.class).findViewById(R.id.btnSiguiente).performClick();
        assertEquals("Debe Seleccionar Fecha", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        frmRendicion3 gasto = gasto();
        gasto.findViewById(R.id.btn).performClick();
        assertEquals("Debe Ingresar Monto", ShadowToast.getTextOfLatestToast());
        ((EditText) gasto.findViewById(R.id.txtMonto)).setText("0");
        gasto.findViewById(R.id.btn).performClick();
        assertEquals("Debe Ingresar Monto Del gasto", ShadowToast.getTextOfLatestToast());
        dejarCorrer();
        // isNull is true for a missing key, so once pending work has run, no expense was recorded.
        assertTrue(servicio.datos.isNull("Rendiciones"));
    }
}
