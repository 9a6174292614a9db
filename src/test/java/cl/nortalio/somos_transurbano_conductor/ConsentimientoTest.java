/*
 * Checks first-run consent. The launcher entry is frmMenu, which on a fresh device finishes and
 * leads through MainActivity to frmPolitica. frmPolitica's buttons open an http page, store
 * "politica" and go to MainActivity, or finish the screen; frmConfi's accept stores "confi" and
 * goes to MainActivity.
 */
package cl.nortalio.somos_transurbano_conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConsentimientoTest extends PruebaBase {

    @Test
    public void unDispositivoNuevoLlegaALaPolitica() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(frmMenu.class.getName(), lanzador.getComponent().getClassName());
        frmMenu menu = Robolectric.buildActivity(frmMenu.class, lanzador).setup().get();
        assertTrue(menu.isFinishing());
        // Each siguiente consumes the latest started intent and sets that activity up, so the
        // second call sees what MainActivity itself started.
        siguiente(MainActivity.class);
        siguiente(frmPolitica.class);
    }

    @Test
    public void politicaAceptarCancelarYPagina() {
        frmPolitica politica = abrir(frmPolitica.class);
        politica.btnPolitica.performClick();
        Intent pagina = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertTrue(pagina.getDataString().startsWith("http"));

        politica.btnAceptar.performClick();
        assertTrue(preferencias.getBoolean("politica", false));
        siguiente(MainActivity.class);

        // The same instance is used after accepting, to show that cancel finishes it.
        politica.btnCancelar.performClick();
        assertTrue(politica.isFinishing());
    }

    @Test
    public void avisoDeConfiguracionAceptar() {
        abrir(frmConfi.class).btnAceptar.performClick();
        assertTrue(preferencias.getBoolean("confi", false));
        siguiente(MainActivity.class);
    }
}
