/*
 * Checks the app update that frmMenu starts. When the server data says "Version" 10, exactly one
 * DownloadManager request is queued for Conductor.apk under the server address; after that
 * download is marked successful and its completion broadcast is handled, the "archivo" preference
 * names a path ending in apk/Conductor.apk. With the version left as in the test data, no download
 * is queued.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

public class ActualizacionTest extends PruebaBase {

    private ShadowDownloadManager descargas() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void unaVersionNuevaSeDescargaYGuardaElArchivo() throws Exception {
        conductor();
        servicio.datos.put("Version", "10");
        abrir(frmMenu.class);
        // The menu reaches the server asynchronously, so the looper is polled until the request
        // shows up.
        esperar(() -> descargas().getRequestCount() == 1);
        Cursor cursor = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest descarga = shadowOf(descargas().getRequest(id));
        assertEquals(System.getProperty("rye.servidor") + "Descarga/Conductor.apk", descarga.getUri().toString());

        // The status is set before the broadcast so the download reads as successful when the
        // completion is handled; idling the main looper then delivers the broadcast.
        descarga.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferencias.getString("archivo", "").endsWith("apk/Conductor.apk"));
    }

    @Test
    public void laMismaVersionNoDescargaNada() throws Exception {
        conductor();
        abrir(frmMenu.class);
        // Runs the looper long enough for the version reply to arrive before checking that nothing
        // was queued.
        dejarCorrer();
        assertEquals(0, descargas().getRequestCount());
    }
}
