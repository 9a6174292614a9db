package cl.nortalio.somos_transurbano_conductor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import servidor.ServicioWebRYE;

/**
 * Start example, left out of the plain test run: Robolectric is the host. It starts the web service
 * stand-in on stubs/datos.json, points the app at it (rye.servidor), starts the LAUNCHER activity
 * from the manifest, starts each screen that the app opens in turn, and prints the one in front
 * with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioApp {

    @Test
    public void iniciar() throws Exception {
        ServicioWebRYE servicio = new ServicioWebRYE(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/datos.json")), "UTF-8")));
        System.setProperty("rye.servidor", servicio.iniciar());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity frente = null;
        while (intent != null && intent.getComponent() != null) {
            frente = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (long fin = System.currentTimeMillis() + 1000; System.currentTimeMillis() < fin; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Pantalla al frente: " + frente.getClass().getSimpleName());
        imprimir(frente.getWindow().getDecorView());
        servicio.detener();
    }

    private void imprimir(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println("  " + vista.getClass().getSimpleName() + ": " + ((TextView) vista).getText());
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
