/*
 * Follows the check list flow against the server's test data: from frmOpcionVehiculo to the
 * vehicle list, into frmCheckList for the first vehicle, ticking two items and saving. It then
 * checks the text stored on the server and that the vehicle list, loaded again on resume, has one
 * vehicle fewer. A second case shows that a refused save keeps the screen open and stores nothing.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CheckListTest extends PruebaBase {

    @Test
    public void elConductorGuardaElCheckListDeUnVehiculo() throws Exception {
        conductor();
        // The check list button starts the vehicle list activity, which is taken from the queue of
        // started intents and set up by hand.
        abrir(frmOpcionVehiculo.class).findViewById(R.id.btnCheckList).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<frmListaVehiculosCheck> vehiculos = Robolectric.buildActivity(frmListaVehiculosCheck.class, intent).setup();
        ListView lista = vehiculos.get().findViewById(R.id.ltLista);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getCount());
        assertEquals("Vehiculo Nº 501", texto(lista.getAdapter().getView(0, null, lista), R.id.txtMarcacion));
        shadowOf(lista).performItemClick(0);

        frmCheckList checkList = siguiente(frmCheckList.class);
        assertEquals("VEHICULO Nº 501", texto(checkList, R.id.txtTitulo));
        ListView items = checkList.findViewById(R.id.ltLista);
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(2);
        checkList.findViewById(R.id.btnGuardar).performClick();
        esperar(checkList::isFinishing);
        assertEquals("Se Ingreso Exitosamente El Check List", ShadowToast.getTextOfLatestToast());
        // Ticks on rows 0 and 2 of six give "1,0,1,0,0,0", after vehicle id 5 and employee 1.
        assertEquals("5;1;1,0,1,0,0,0", servicio.datos.getJSONArray("Vehiculos").getJSONObject(0)
                .getJSONArray("CheckList").getJSONObject(0).getString("Dato"));

        // The adapter is cleared and the activity paused and resumed so the wait below can only
        // pass once a new list has been loaded.
        lista.setAdapter(null);
        vehiculos.pause().resume();
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getCount());
    }

    @Test
    public void unCheckListRechazadoNoCierraLaPantalla() throws Exception {
        conductor();
        // Vehicle 7 is opened directly; the server refuses this save, and the third vehicle in its
        // data keeps a null "CheckList".
        frmCheckList checkList = abrir(frmCheckList.class, "Id_Vehiculo", 7, "Numero", "703");
        checkList.findViewById(R.id.btnGuardar).performClick();
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Se Pudo Ingresar El Check List, Vuelva A Intentar", ShadowToast.getTextOfLatestToast());
        assertFalse(checkList.isFinishing());
        assertTrue(servicio.datos.getJSONArray("Vehiculos").getJSONObject(2).isNull("CheckList"));
    }
}
