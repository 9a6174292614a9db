/*
 * Shows one accept button that sets the boolean confi to true in the RYECONDUCTOR preferences and
 * then opens MainActivity.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class frmConfi extends AppCompatActivity {

    public Button btnAceptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_confi);

        btnAceptar = findViewById(R.id.btnAceptar);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "RYECONDUCTOR" is the same preferences file the other screens read.
                SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                // commit writes synchronously, so the flag is stored before MainActivity is
                // launched.
                editor.putBoolean("confi", true);
                editor.commit();

                // This screen is not finished here, so it stays on the back stack under
                // MainActivity.
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
            }
        });
    }
}
