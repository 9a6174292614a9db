/*
 * Lists the trips for the employee id stored in preferences, for today or for tomorrow as the
 * caller's "Hoy" extra chooses, and opens the trip screen for a tapped row. All the work starts in
 * onCreate: the header date is set, one request goes out through addToQueue and the click listener
 * is attached, so the list loads once per screen rather than on each resume. ConexionExitosa turns
 * each trip and its nested stops into ViajeDto and ParadasDto objects. It hands that list to
 * BaseDatos with Hoy and a stored trip id, then shows it. onDestroy cancels the tagged request.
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

public class frmListaViaje extends AppCompatActivity {
    private TextView txtFecha;
    private ListView ltLista;
    private ProgressBar progress;
    /**
     * Filled by ConexionExitosa and given to the adapter itself, so a tapped position indexes the
     * same trip in both.
     */
    private List<ViajeDto> ListaViaje;
    private RequestQueue request;
    private Volleys volley;
    /**
     * Overwritten in onCreate by the extra; the same value then goes into the URL, BaseDatos and
     * the trip screen.
     */
    private String Hoy="SI";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_lista_viaje);
        getSupportActionBar().hide();

        // The starting intent must carry extras with a non-null "Hoy", otherwise this line or the
        // equals below throws.
        Hoy=getIntent().getExtras().getString("Hoy");
        txtFecha=findViewById(R.id.txtFecha);
        ltLista=findViewById(R.id.ltLista);
        // Shown before the request goes out; both callbacks hide it again.
        progress=(ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        // Only the exact string "SI" means today; "si" or "NO" both lead to tomorrow's header.
        if (Hoy.equals("SI")){
            DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy");
            String fechaactual = outputFormatter.format(new Date());
            txtFecha.setText("FECHA VIAJES HOY "+fechaactual);
        }else{
            // 24 h × 3600 s × 1000 ms = 86400000, added to the current instant before formatting.
            DateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy");
            // tomorrow: now plus one day in milliseconds
            String fechaactual = outputFormatter.format(new Date().getTime()+86400000);
            txtFecha.setText("FECHA VIAJES MA\u00d1ANA "+fechaactual);
        }
        volley= Volleys.getInstance(getApplication());
        this.request=volley.getRequestQueue();
        SharedPreferences msharedPreferences=getSharedPreferences("RYECONDUCTOR",Context.MODE_PRIVATE);
        // Falls back to 0 when no id is stored; the request is still sent with it.
        int Id_Empleado=msharedPreferences.getInt("Id_Empleado",0);
        // The day flag is sent along with the employee id, so one URL builder serves both days.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Conexiones.UrlViaje(Id_Empleado,Hoy),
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
        // Without the cache a reopened screen asks the server again instead of reusing an earlier
        // answer.
        jsonRequest.setShouldCache(false);
        addToQueue(jsonRequest);

        // Attached after the request is queued, but Volley delivers the answer later on the main
        // thread, so no row and no click exist before ListaViaje is set.
        ltLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(frmListaViaje.this,frmViaje.class);
                i.putExtra("Id_Viaje",ListaViaje.get(position).getId_Viaje());
                // Passed on so the trip screen keeps the same day choice.
                i.putExtra("Hoy",Hoy);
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
     * Tags each request with this activity so that cancelAll(this) in onDestroy finds it; the
     * parameter hides the field, which is why the queue is this.request.
     */
    public void addToQueue(Request request) {

        if (request != null) {

            request.setTag(this);
            if (this.request == null)
                this.request=volley.getRequestQueue();
            // Initial timeout of 3000 ms with three retries; with the default multiplier of 1 the
            // timeouts run 3000, 6000, 12000 and 24000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);

        }
    }
    private void ConexionExitosa(JSONArray Json) {
        // Replaced first, so after a JSONException it holds only the trips parsed before the bad
        // one; no adapter is set then, and those trips are never shown.
        ListaViaje=new ArrayList<>();
        try {
            for(int i = 0; i < Json.length(); ++i) {
                JSONObject dto =Json.getJSONObject(i);
                ViajeDto dt=new ViajeDto();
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
                List<ParadasDto> Listaparada=new ArrayList<>();
                // The stop array is looked up again on each pass and in the body; a missing
                // "Lista_Parada" key fails the whole response.
                for(int p = 0; p < dto.getJSONArray("Lista_Parada").length(); ++p) {
                    JSONObject dto1 =dto.getJSONArray("Lista_Parada").getJSONObject(p);
                    ParadasDto dt1=new ParadasDto();
                    dt1.setId_Parada(dto1.getInt("Id_Parada"));
                    dt1.setNombre_Parada(dto1.getString("Nombre_Parada"));
                    dt1.setLatitud(dto1.getString("Latitud"));
                    dt1.setLongitud(dto1.getString("Longitud"));
                    // The stop's position comes from its "Numero" key.
                    dt1.setPosicion(dto1.getInt("Numero"));
                    Listaparada.add(dt1);
                }
                // A trip whose stop array is empty gets an empty list rather than null.
                dt.setLista_Paradas(Listaparada);
                ListaViaje.add(dt);
            }
            SharedPreferences msharedPreferences=getSharedPreferences("RYECONDUCTOR",Context.MODE_PRIVATE);
            // Falls back to 0 when no trip id is stored and is passed on as it is.
            int Id_Viaje=msharedPreferences.getInt("Id_Viaje",0);
            BaseDatos sql=new BaseDatos(getBaseContext());
            // Receives the full parsed list before it is shown, together with the day flag and the
            // stored trip id.
            sql.CargarViajes(ListaViaje,Hoy,Id_Viaje);
            // An empty array gives an empty list with no message.
            data_viaje_simple Adaptador=new data_viaje_simple(getBaseContext(),R.layout.data_viaje_simple,ListaViaje);
            ltLista.setAdapter(Adaptador);
            progress.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            // Malformed data gets the same message as a failed connection, so the user sees one
            // error for both.
            progress.setVisibility(View.INVISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(frmListaViaje.this);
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
     * Volley calls this once its retries are used up; the list stays empty because this screen
     * loads only once.
     */
    private void ConexionError() {
        progress.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(frmListaViaje.this);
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
