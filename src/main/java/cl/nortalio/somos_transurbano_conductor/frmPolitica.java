/*
 * Privacy policy consent screen. Cancel calls finishAffinity, closing this activity and those
 * below it in the task. The policy button opens the policy page in an external viewer. Accept
 * stores "politica" as true in the app's private preferences and then opens MainActivity.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class frmPolitica extends AppCompatActivity {

    public Button btnCancelar;
    public Button btnPolitica;
    public Button btnAceptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_politica);

        btnCancelar = (Button)findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });

        btnPolitica = (Button)findViewById(R.id.btnPolitica);

        btnPolitica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor-site.example/privacidad.html");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        btnAceptar = (Button)findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The acceptance flag is written with commit, synchronously, before MainActivity
                // starts.
                editor.putBoolean("politica",true);
                editor.commit();
                // This screen is not finished here, so it stays in the back stack below
                // MainActivity.
                Intent i = new Intent(getBaseContext(),MainActivity.class);
                startActivity(i);
            }
        });

    }
}
