/*
 * Vehicle options screen: it starts the ServicioEjecucion background service if it is not already
 * running, and its single button opens frmListaVehiculosCheck.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class frmOpcionVehiculo extends AppCompatActivity {

    private Button btnCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_opcion_vehiculo);
        getSupportActionBar().hide();

        // Checking first keeps repeated visits from starting the service again; a failure to start
        // is caught and ignored.
        if (! ServicioEjecucion.isServiceRunning(getApplicationContext(),ServicioEjecucion.class)) {
            try {
                startService(new Intent(this, ServicioEjecucion.class));
            } catch (Exception ex) {
                String m = ex.getMessage().toString();
            }
        }

        btnCheck = (Button)findViewById(R.id.btnCheckList);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  i = new Intent(frmOpcionVehiculo.this,frmListaVehiculosCheck.class);
                startActivity(i);
            }
        });

    }
}
