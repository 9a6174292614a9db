/*
 * Shows the vehicles returned for the employee id stored in the RYECONDUCTOR preferences and opens
 * the check-list screen for a tapped row. onCreate sets the date header and the row click, while
 * onResume starts a new load each time the screen comes back, so returning from the check list
 * refreshes the rows. The load goes through addToQueue, which tags it with this activity so
 * onDestroy can cancel it. Its answer lands in ConexionExitosa or ConexionError, and both hide the
 * progress bar.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frmListaVehiculosCheck extends AppCompatActivity {
    private TextView txtFecha;
    private ListView ltLista;
    private ProgressBar progress;
    /**
     * Rebuilt on each successful response; the click listener reads rows from the adapter, not
     * from this field.
     */
    private List<VehiculoCheckDto> Lista;
    /**
     * Queue taken from Volleys; loads are added here and onDestroy cancels them by this activity's
     * tag.
     */
    private RequestQueue request;
    private Volleys volley;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_lista_vehiculos_check);
        getSupportActionBar().hide();
        txtFecha=findViewById(R.id.txtFecha);
        ltLista=findViewById(R.id.ltLista);

        // Uses the device's default time zone and locale, giving a two-digit day, a two-digit
        // month and a four-digit year joined by dashes.
        DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy");
        String fechaactual = outputFormatter.format(new Date());
        txtFecha.setText("FECHA CHECK LIST "+fechaactual);

        // The tapped row's vehicle comes from the adapter, which keeps the list that it shows
        // when a later load fails. Before the first successful load there is no adapter, so no
        // click can arrive.
        ltLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(frmListaVehiculosCheck.this,frmCheckList.class);
                // Both extras come from the same row object, so the check list gets a matching id
                // and number.
                i.putExtra("Id_Vehiculo",((VehiculoCheckDto)parent.getItemAtPosition(position)).getId_Vehiculo());
                i.putExtra("Numero",((VehiculoCheckDto)parent.getItemAtPosition(position)).getNumero());
                startActivity(i);
            }
        });


    }
    @Override
    protected void onDestroy() {
        // What is still pending is dropped with the screen: its answer has no screen to show on.
        if (request != null) request.cancelAll(this);
        super.onDestroy();
    }
    /**
     * The parameter hides the field, so the queue is reached as this.request; it is fetched from
     * volley only if still null, which needs volley set first.
     */
    public void addToQueue(Request request) {

        if (request != null) {

            request.setTag(this);
            if (this.request == null)
                this.request=volley.getRequestQueue();
            // One attempt plus three retries; with Volley's default multiplier of 1 the timeout
            // doubles on each retry: 3000, 6000, 12000, then 24000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Found and shown here rather than in onCreate because every resume starts a new load, and
        // each callback hides it again.
        progress=(ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        volley= Volleys.getInstance(getApplication());
        this.request=volley.getRequestQueue();
        SharedPreferences msharedPreferences=getSharedPreferences("RYECONDUCTOR",Context.MODE_PRIVATE);
        // Falls back to 0 when no id is stored; the request is still sent with it.
        int Id_Empleado=msharedPreferences.getInt("Id_Empleado",0);
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Conexiones.UrlVehiculosCheckList(Id_Empleado),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray json) {
                        ConexionExitosa(json);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConexionError();
            }
        });
        // Without the cache every resume asks the server again instead of reusing an earlier
        // answer.
        jsonRequest.setShouldCache(false);
        addToQueue(jsonRequest);
    }
    private void ConexionExitosa(JSONArray Json) {
        // A fresh list for each response, so rows from an earlier load are never mixed in.
        Lista=new ArrayList<>();
        try {
            for(int i = 0; i < Json.length(); ++i) {
                JSONObject dto = Json.getJSONObject(i);
                VehiculoCheckDto dt=new VehiculoCheckDto();
                // getInt and getString throw JSONException on a missing key, which drops the whole
                // response and goes to the catch.
                dt.setId_Vehiculo(dto.getInt("Id_Vehiculo"));
                dt.setNumero(dto.getString("Numero"));
                Lista.add(dt);
            }

            // A new adapter replaces what the list showed; an empty array gives an empty list with
            // no message.
            data_ListaCheckList Adaptador=new data_ListaCheckList(getBaseContext(),R.layout.data_marcacion,Lista);
            ltLista.setAdapter(Adaptador);
            progress.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            // Malformed data gets the same message as a failed connection, so the user sees one
            // error for both.
            progress.setVisibility(View.INVISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(frmListaVehiculosCheck.this);
            builder.setTitle("Error De Comunicacion")
                    .setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar")
                    .setIcon(android.R.drawable.ic_delete)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // Empty handler: the button only closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Volley calls this once its retries are used up; the rows shown before, if any, stay on
     * screen.
     */
    private void ConexionError() {
        progress.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(frmListaVehiculosCheck.this);
        builder.setTitle("Error De Comunicacion")
                .setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar")
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
