/*
 * Lets a driver tick the items of a fixed check list for one vehicle and sends the result to the
 * server. onCreate reads the vehicle id and number from the launching intent and fills a
 * multiple-choice list from a string array resource. The save button calls Guardar, which builds
 * one text value from the vehicle id, the employee id kept in shared preferences and one flag per
 * row, gets the request URL for it from Conexiones.UrlIngresarCheckList, and queues a JSON request
 * on the Volleys queue through addToQueue. A true "Resp" closes the screen; a false or unreadable
 * reply shows a toast and keeps it open; a network error shows a dialog.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check list of the vehicle passed in the "Id_Vehiculo" and "Numero" extras. GUARDAR sends
 * "Id_Vehiculo;Id_Empleado;" and one 1 or 0 per item of R.array.check_list, separated by commas.
 */
public class frmCheckList extends AppCompatActivity {
    private TextView txtTitulo;
    private ListView ltLista;
    private Button btnGuardar;
    private ProgressBar progress;
    /**
     * Set from the "Id_Vehiculo" extra in onCreate; Bundle.getInt gives 0 when that key is absent.
     */
    private int Id_Vehiculo = 0;
    /**
     * Taken from the Volleys singleton in Guardar; addToQueue also fetches it if it is still null.
     */
    private RequestQueue request;
    private Volleys volley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_check_list);
        getSupportActionBar().hide();
        Id_Vehiculo = getIntent().getExtras().getInt("Id_Vehiculo");
        txtTitulo = (TextView)findViewById(R.id.txtTitulo);
        txtTitulo.setText("VEHICULO N\u00ba " + getIntent().getExtras().getString("Numero"));
        ltLista = (ListView)findViewById(R.id.ltLista);
        // Row order follows R.array.check_list, and Guardar sends the flags in this same order, so
        // reordering the array changes what each position means.
        ltLista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, getResources().getStringArray(R.array.check_list)));
        progress = (ProgressBar)findViewById(R.id.progress);
        btnGuardar = (Button)findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Guardar();
            }
        });
    }

    private void Guardar() {
        progress.setVisibility(View.VISIBLE);
        // A missing "Id_Empleado" in the "RYECONDUCTOR" preferences gives 0 in the sent text.
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        String Dato = Id_Vehiculo + ";" + setting.getInt("Id_Empleado", 0) + ";";
        for (int i = 0; i < ltLista.getCount(); i++) {
            // The first flag has no leading comma and each later one has one. For vehicle 5,
            // employee 1 and six rows with the first and third ticked, the result is
            // "5;1;1,0,1,0,0,0".
            Dato = Dato + (i == 0 ? "" : ",") + (ltLista.isItemChecked(i) ? "1" : "0");
        }
        volley = Volleys.getInstance(getApplication());
        request = volley.getRequestQueue();
        JsonObjectRequest json = new JsonObjectRequest(Conexiones.UrlIngresarCheckList(Dato), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.INVISIBLE);
                try {
                    // getBoolean throws JSONException when "Resp" is missing or not a boolean,
                    // which reaches the catch below and shows the same message as a false reply.
                    if (response.getBoolean("Resp")) {
                        Toast.makeText(getApplicationContext(), "Se Ingreso Exitosamente El Check List", Toast.LENGTH_SHORT).show();
                        // Finishes only on success, so after a refusal the ticks stay on screen
                        // for another try.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Se Pudo Ingresar El Check List, Vuelva A Intentar", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "No Se Pudo Ingresar El Check List, Vuelva A Intentar", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(frmCheckList.this);
                builder.setTitle("Error De Comunicacion")
                        .setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                // The reply can arrive after the activity is destroyed; the dialog is then not
                // shown.
                if (!isDestroyed()) alert.show();
            }
        });
        // With caching off, each save goes to the server instead of reusing an earlier response.
        json.setShouldCache(false);
        addToQueue(json);
    }

    /**
     * Tags the request with this activity, so the queue can cancel it by that tag, gives it the
     * retry policy below, and adds it. A null request is ignored.
     */
    public void addToQueue(Request request) {
        if (request != null) {
            request.setTag(this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            // With the default multiplier of 1, Volley doubles the timeout after each failed try:
            // 3000, 6000, 12000 and then 24000 ms, at most four attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }
}
