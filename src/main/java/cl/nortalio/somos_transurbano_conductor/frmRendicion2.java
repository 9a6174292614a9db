/*
 * Lists the trips for one date for the employee stored in preferences and lets the user pick one
 * to record an expense. onCreate reads the date from the intent, shows the progress bar and queues
 * one JSON array request. ConexionExitosa turns the answer into ViajeDto objects with their stops
 * and binds them to the list, while ConexionError and any parse failure show the same alert.
 * Tapping a row opens frmRendicion3 with that trip's id. onDestroy cancels pending requests by the
 * activity tag that addToQueue puts on each one.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frmRendicion2 extends AppCompatActivity {
    private ListView ltLista;
    private TextView txtFecha;
    private String Fecha = "";
    private List<ViajeDto> ListaViaje;
    private ProgressBar progress;
    private Volleys volley;
    private RequestQueue request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_rendicion2);
        getSupportActionBar().hide();
        // The date comes from the starting intent and is passed unchanged into the request URL.
        Fecha = getIntent().getExtras().getString("Fecha");

        txtFecha = (TextView)findViewById(R.id.txtFecha);
        ltLista = (ListView)findViewById(R.id.ltLista);
        progress = (ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        volley = Volleys.getInstance(getApplication());
        request = volley.getRequestQueue();

        // The employee id is read from the "RYECONDUCTOR" preferences; with none stored it falls
        // back to 0, and the request still goes out with that value.
        SharedPreferences prefs = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Conexiones.UrlViajesRendicion(prefs.getInt("Id_Empleado",0),Fecha), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ConexionExitosa(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ConexionError();
            }
        });
        // Caching is off, so each opening of the screen asks the server again instead of showing a
        // stored answer.
        jsonArrayRequest.setShouldCache(false);
        addToQueue(jsonArrayRequest);


        ltLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent frm = new Intent(getApplicationContext(), frmRendicion3.class);
                // Row positions match ListaViaje because the adapter is built from that same list
                // in the same order. The id is sent as a string because frmRendicion3 reads it
                // with getString and parses it back.
                int idViaje = ListaViaje.get(position).getId_Viaje();
                frm.putExtra("Id_Viaje",String.valueOf(idViaje));
                startActivity(frm);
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
     * Tags the request with this activity so onDestroy can cancel it. It also sets a policy of one
     * attempt plus up to three retries; with the default backoff multiplier of 1, each timeout
     * doubles: 3000, 6000, 12000, then 24000 ms.
     */
    public void addToQueue(Request request)
    {
        if (request != null)
        {
            request.setTag( this);
            // Re-fetches the queue only if the field is still null; onCreate sets it before its
            // one call here.
            if (this.request == null)
                this.request = volley.getRequestQueue();
            request.setRetryPolicy( new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add( request);
        }
    }

    /**
     * Builds a fresh list on each call, so a later answer replaces the earlier trips rather than
     * adding to them.
     */
    private void ConexionExitosa(JSONArray Json) {
        ListaViaje = new ArrayList<>();
        // Every key is read with a get method that throws when the key is missing or has the wrong
        // type. One bad trip or stop therefore sends the whole answer into the catch, and no rows
        // are shown.
        try {
            for(int i =0;i<Json.length();i++){
                JSONObject dto = Json.getJSONObject(i);
                ViajeDto dt =new ViajeDto();
                dt.setId_Viaje(dto.getInt("Id_Viaje"));
                dt.setId_Cliente(dto.getInt("Id_Cliente"));
                dt.setCliente(dto.getString("Cliente"));
                dt.setFecha_Presentacion(dto.getString("Fecha_Presentacion"));
                dt.setFecha_Inicio(dto.getString("Fecha_Inicio"));
                dt.setFecha_Termino(dto.getString("Fecha_Termino"));
                dt.setHora_Presentacion(dto.getString("Hora_Presentacion"));
                dt.setHora_Inicio(dto.getString("Hora_Inicio"));
                dt.setHora_Termino(dto.getString("Hora_Termino"));
                dt.setConductor(dto.getString("Conductor"));
                dt.setCopiloto(dto.getString("Copiloto"));
                dt.setNumero_Vehiculo(dto.getString("Numero_Vehiculo"));
                dt.setPatente_Vehiculo(dto.getString("Patente_Vehiculo"));
                dt.setObservaciones(dto.getString("Observaciones"));
                dt.setNombre_Viaje(dto.getString("Nombre_Viaje"));


                List<ParadasDto> Listaparada = new ArrayList<>();
                // Each trip carries its own "Lista_Parada" array, and each stop's "Numero" is
                // stored as its position.
                for (int j = 0;j<dto.getJSONArray("Lista_Parada").length();j++){
                    JSONObject dto1 = dto.getJSONArray("Lista_Parada").getJSONObject(j);
                    ParadasDto dt1 =new ParadasDto();
                    dt1.setId_Parada(dto1.getInt("Id_Parada"));
                    dt1.setNombre_Parada(dto1.getString("Nombre_Parada"));
                    dt1.setLatitud(dto1.getString("Latitud"));
                    dt1.setLongitud(dto1.getString("Longitud"));
                    dt1.setPosicion(dto1.getInt("Numero"));
                    Listaparada.add(dt1);
                }
                dt.setLista_Paradas(Listaparada);

                ListaViaje.add(dt);
            }

            // An empty array still reaches here, leaving an empty list and a hidden progress bar.
            data_viaje_simple adaptador = new data_viaje_simple(getBaseContext(),R.layout.data_viaje_simple,ListaViaje);
            ltLista.setAdapter(adaptador);
            progress.setVisibility(View.INVISIBLE);

        } catch (JSONException e) {
            // Same message as ConexionError, so the user sees no difference between a bad answer
            // and a failed connection.
            progress.setVisibility(View.INVISIBLE);
            AlertDialog.Builder builder  = new AlertDialog.Builder(this);
            builder.setTitle("Error De Comunicacion").setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    private void ConexionError() {
        progress.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        builder.setTitle("Error De Comunicacion").setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
