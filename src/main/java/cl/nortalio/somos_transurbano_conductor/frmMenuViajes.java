/*
 * Trip submenu: on opening it starts ServicioEjecucion if the check reports it is not running,
 * swallowing any start failure, and its two buttons open frmListaViaje with the extra Hoy set to
 * SI or NO.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class frmMenuViajes extends AppCompatActivity {
    private Button btnDia;
    private Button btnMañana;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_menu_viajes);
        getSupportActionBar().hide();
        // Checking first means startService is only called when ServicioEjecucion is not already
        // running.
        if (!ServicioEjecucion.isServiceRunning(getApplicationContext(), ServicioEjecucion.class)) {
            try {
                startService(new Intent(this, ServicioEjecucion.class));

            } catch (Exception e) {
               e.getMessage().toString();
            }
        }
        btnDia =(Button) findViewById(R.id.btnDia);
        btnMañana=(Button) findViewById(R.id.btnMañana);
        btnDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(frmMenuViajes.this, frmListaViaje.class);
                // frmListaViaje receives the choice as the string SI for this button and NO for
                // the other, not as a boolean.
                i.putExtra("Hoy","SI");

                startActivity(i);
            }
        });
        btnMañana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(frmMenuViajes.this, frmListaViaje.class);
                i.putExtra("Hoy","NO");

                startActivity(i);
            }
        });
    }
}
