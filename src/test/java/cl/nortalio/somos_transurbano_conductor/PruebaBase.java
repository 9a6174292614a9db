/*
 * Shared base for the app's Robolectric tests. Before each test it starts the local ServicioWebRYE
 * if it is not yet running and puts its address in the "rye.servidor" property. It reloads the
 * server data from datos_prueba.json so no test sees another's changes, and exposes the
 * application and its "RYECONDUCTOR" preferences. Helpers prepare the driver, trips, location and
 * sounds, open activities with extras, follow the activity the app started, and poll the main
 * looper until a condition holds, failing after 15 seconds.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import servidor.ServicioWebRYE;

/** The web service stand-in on 127.0.0.1 (one per run, fresh data per test) and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    /**
     * Static so the server and its address last between test classes in one JVM; only its datos is
     * replaced for each test.
     */
    static ServicioWebRYE servicio;
    protected Application app;
    protected SharedPreferences preferencias;

    @Before
    public void prepararBase() throws Exception {
        // Only the first test starts the server; later ones reuse it, so the "rye.servidor"
        // address stays the same.
        if (servicio == null) {
            servicio = new ServicioWebRYE(null);
            System.setProperty("rye.servidor", servicio.iniciar());
        }
        InputStream datos = getClass().getResourceAsStream("/datos_prueba.json");
        // The \A delimiter makes Scanner return the whole stream as one token, giving the full
        // file text.
        servicio.datos = new JSONObject(new Scanner(datos, "UTF-8").useDelimiter("\\A").next());
        app = RuntimeEnvironment.getApplication();
        preferencias = app.getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
    }

    /** A driver past consent and notice, with location granted, logged in as employee 1. */
    protected void conductor() {
        preferencias.edit().putBoolean("politica", true).putBoolean("confi", true).putInt("Id_Empleado", 1)
                .putString("Nombre", "Juan").putString("Paterno", "Perez").putString("Materno", "Soto").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Returns the trip's own JSON object inside the server data, so a put on it changes what the
     * server answers; an unknown id fails the test.
     */
    protected JSONObject viaje(int Id_Viaje) {
        JSONArray viajes = servicio.datos.optJSONArray("Viajes");
        for (int i = 0; i < viajes.length(); i++) {
            if (viajes.optJSONObject(i).optInt("Id_Viaje") == Id_Viaje) {
                return viajes.optJSONObject(i);
            }
        }
        throw new AssertionError("no existe el viaje " + Id_Viaje);
    }

    /** Opens the trip list of the day through frmMenuViajes and waits until it is shown. */
    protected ListView listar(int boton) throws InterruptedException {
        abrir(frmMenuViajes.class).findViewById(boton).performClick();
        ListView lista = siguiente(frmListaViaje.class).findViewById(R.id.ltLista);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** A GPS fix at -33.5, -70.7, as the device would report it. */
    protected void posicion() {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(-33.5);
        fijo.setLongitude(-70.7);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
    }

    /** Tells the host's MediaPlayer about a raw sound of the app. */
    protected void sonido(int recurso) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + recurso),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Limit of 15000 ms; the 5 ms sleep gives Volley's network threads time to post their
        // replies to the looper.
        long fin = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds ends as a "tiempo agotado"
            // failure rather than a hang.
            assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    protected void dejarCorrer() throws InterruptedException {
        long fin = System.currentTimeMillis() + 1500;
        // Reuses esperar so the looper keeps running; 1500 ms is well under the 15000 ms limit, so
        // this wait does not fail.
        esperar(() -> System.currentTimeMillis() > fin);
    }

    /**
     * extras alternate key and value, so they come in pairs; each key must be a String and each
     * value an Integer or a String, as in "Id_Vehiculo", 7, "Numero", "703".
     */
    protected <T extends Activity> T abrir(Class<T> pantalla, Object... extras) {
        Intent intent = new Intent(app, pantalla);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** The activity that the app asked for last: checks its class, then starts it as the host would. */
    protected <T extends Activity> T siguiente(Class<T> pantalla) {
        // getNextStartedActivity consumes the most recent intent, so the next call sees the one
        // started before it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    protected void esperarPantalla(Class<? extends Activity> pantalla) throws InterruptedException {
        // Peeking leaves the intent in place, so a later siguiente can still take and set it up.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(pantalla.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    protected String tituloDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Reads the title view of the AppCompat alert layout; with no dialog shown yet it returns
        // an empty string.
        return dialogo == null ? "" : ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    protected String texto(Activity pantalla, int id) {
        // Searches the whole window, so views outside the content layout are found as well.
        return texto(pantalla.getWindow().getDecorView(), id);
    }

    protected String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
