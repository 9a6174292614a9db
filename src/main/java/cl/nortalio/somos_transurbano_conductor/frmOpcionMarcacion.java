/*
 * Shows the options for one trip, whose id and date arrive as intent extras, and lets the driver
 * start or end that trip, open its route, read QR codes or list its markings. The app's private
 * preferences file is the shared state: its "Id_Viaje" entry holds the trip currently in progress
 * (0 for none), and it also holds the employee id and the latest coordinates written by
 * CapturarUbicacion. onResume sets the start/end button from that entry and registers GPS updates,
 * which onPause and onDestroy remove again. IniciarViaje and TerminarViaje send the stored
 * coordinates through the shared Volley queue and change the stored trip only when the JSON reply
 * has "resp" true.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class frmOpcionMarcacion extends AppCompatActivity {

    private Button btnRuta;
    private Button btnMarcacion;
    private Button btnInicio;
    private Button btnLectura;


    /**
     * Obtained again on every resume by PrenderLocalizacion and set to null by ApagarLocalizacion.
     */
    private LocationManager locationManager;
    /**
     * Created only when both location permissions are granted; ApagarLocalizacion unregisters it.
     */
    private LocationListener locListener;

    /**
     * Queue taken from the Volleys singleton before each start/end request; addToQueue also
     * fetches it if it is still null.
     */
    RequestQueue request;
    Volleys volley;
    private ProgressBar progress;

    /**
     * Trip this screen acts on, read from the "Id_Viaje" extra; comparing it with the stored
     * in-progress trip decides between starting and ending.
     */
    private int Id_Viaje=0;
    /**
     * Passed on unchanged to the route, QR and markings screens.
     */
    private String Hoy="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_opcion_marcacion);
        getSupportActionBar().hide();


        // The service is started only when it is not already running, so reopening this screen
        // does not start it twice; a failure to start is caught and the screen carries on.
        if (! ServicioEjecucion.isServiceRunning(getApplicationContext(),ServicioEjecucion.class)) {
            try {
                startService(new Intent(this, ServicioEjecucion.class));
            } catch (Exception ex) {
                String m = ex.getMessage().toString();
            }
        }


        // The launching intent must carry extras; a missing "Id_Viaje" key reads as 0.
        Id_Viaje = getIntent().getExtras().getInt("Id_Viaje");
        Hoy=  getIntent().getExtras().getString("Hoy");

        btnRuta = (Button)findViewById(R.id.btnRuta);
        btnInicio = (Button)findViewById(R.id.btnIniciar);
        btnLectura = (Button)findViewById(R.id.btnLectura);
        btnMarcacion = (Button)findViewById(R.id.btnMarcacion);

        progress  = (ProgressBar)findViewById(R.id.progress);
        // Stays hidden until a start or end request is sent, and both request callbacks hide it
        // again.
        progress.setVisibility(View.INVISIBLE);

        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                // A stored id equal to this trip means it is already in progress, so the button
                // ends it; otherwise it starts it. Example: stored 12 and Id_Viaje 12 calls
                // TerminarViaje, stored 0 calls IniciarViaje.
                if (settings.getInt("Id_Viaje",0)==Id_Viaje){
                    TerminarViaje();
                }else{
                    IniciarViaje();
                }

            }

        });

        btnRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  i = new Intent(frmOpcionMarcacion.this,frmRuta.class);
                i.putExtra("Id_Viaje",Id_Viaje);
                i.putExtra("Hoy",Hoy);
                startActivity(i);
            }
        });

        btnLectura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                // QR reading is allowed only while this trip is the one in progress; any other
                // case shows an information dialog and opens nothing.
                if (settings.getInt("Id_Viaje",0)==Id_Viaje){
                    Intent  i = new Intent(frmOpcionMarcacion.this,frmLecturaQr.class);
                    i.putExtra("Id_Viaje",Id_Viaje);
                    i.putExtra("Hoy",Hoy);
                    startActivity(i);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(frmOpcionMarcacion.this);
                    builder.setTitle("Inicio Viaje")
                            .setMessage("No Se Pudo Realizar Lectura Sin El Viaje Inicializado")
                            .setIcon(android.R.drawable.ic_delete)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }


            }
        });

        btnMarcacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  i = new Intent(frmOpcionMarcacion.this,frmMarcaciones.class);
                i.putExtra("Id_Viaje",Id_Viaje);
                i.putExtra("Hoy",Hoy);
                startActivity(i);
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        // Three cases: no trip in progress (0) shows "INICIAR VIAJE"; this trip in progress shows
        // the red-backed "TERMINAR VIAJE"; another trip in progress hides the button, so a second
        // trip cannot be started from here.
        if (settings.getInt("Id_Viaje",0)>0){
            if (settings.getInt("Id_Viaje",0)==Id_Viaje){
                btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                btnInicio.setText("TERMINAR VIAJE");
                btnInicio.setVisibility(View.VISIBLE);
            }else{
                btnInicio.setVisibility(View.INVISIBLE);
            }
        }else{
            btnInicio.setBackgroundResource(R.drawable.border_boton);
            btnInicio.setText("INICIAR VIAJE");
            btnInicio.setVisibility(View.VISIBLE);
        }


        // Registered on every resume and removed in onPause, so GPS is used only while this screen
        // is in front.
        PrenderLocalizacion();
    }

    @Override
    protected void onPause() {
        ApagarLocalizacion();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ApagarLocalizacion();
        super.onDestroy();
    }

    private void ApagarLocalizacion(){
        try{
            // onDestroy runs after onPause has already set locationManager to null, so this call
            // then throws; the catch makes the second call do nothing.
            locationManager.removeUpdates(locListener);
            locationManager = null;
        }catch (Exception e){

        }
    }

    private void PrenderLocalizacion(){
        locationManager= (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Without both location permissions (the GPS provider needs the fine one) nothing is
        // registered. Trip requests then use whatever coordinates were stored earlier, or "0".
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // The last known GPS fix is stored at once so coordinates exist before the first update
        // arrives. It may be null, in which case CapturarUbicacion fails before its commit and the
        // earlier stored values remain.
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        CapturarUbicacion(loc);
        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                CapturarUbicacion(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // Minimum interval of 1000 ms and minimum distance of 0 m, so every fix, even without
        // movement, overwrites the stored coordinates.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,0,locListener);

    }

    /**
     * Stores latitude, longitude, accuracy and speed as strings, plus the device's current time in
     * dd/MM/yyyy HH:mm:ss. The time is taken when the fix is saved, not from the fix itself.
     * commit writes synchronously, so the start/end requests read the newest values.
     */
    private void CapturarUbicacion(Location dto){
        SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString("Latitud",String.valueOf(dto.getLatitude()));
            editor.putString("Longitud",String.valueOf(dto.getLongitude()));
            editor.putString("Precision",String.valueOf(dto.getAccuracy()));
            editor.putString("Velocidad",String.valueOf(dto.getSpeed()));
            DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            editor.putString("Fecha_Ubicacion",df2.format(new Date()));
            editor.commit();
        }catch (Exception e){

        }
    }


    /**
     * Sends the end-of-trip request with this trip, the stored employee id and the last stored
     * position. The stored trip is cleared only on a "resp" true reply; any other outcome leaves
     * the trip in progress so the driver can retry.
     */
    private void TerminarViaje(){
        progress.setVisibility(View.VISIBLE);
        SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        volley = Volleys.getInstance(getApplication());
        request = volley.getRequestQueue();
        // With no position stored yet, both coordinates are sent as "0"; a missing employee id is
        // sent as 0.
        String url = Conexiones.UrlTerminarViaje(Id_Viaje,settings.getInt("Id_Empleado",0),settings.getString("Latitud","0"),settings.getString("Longitud","0"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.INVISIBLE);
                try{
                    // A reply without a boolean "resp" throws JSONException, which is caught: the
                    // spinner is already hidden and nothing else changes.
                    if(response.getBoolean("resp")){
                        btnInicio.setBackgroundResource(R.drawable.border_boton);
                        btnInicio.setText("INICIAR VIAJE");
                        btnInicio.setVisibility(View.VISIBLE);
                        SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Writing 0 marks that no trip is in progress, which makes onResume show
                        // the start button and blocks QR reading.
                        editor.putInt("Id_Viaje",0);
                        editor.commit();

                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(frmOpcionMarcacion.this);
                        builder.setTitle("Error De Conexion")
                                .setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar")
                                .setIcon(android.R.drawable.ic_delete)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        // The reply can arrive after the activity has been closed; the dialog is
                        // shown only while the activity still exists.
                        if (!isDestroyed()) alert.show();
                    }
                }catch(JSONException e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(frmOpcionMarcacion.this);
                builder.setTitle("Error De Conexion")
                        .setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                if (!isDestroyed()) alert.show();
            }
        });
        // Caching is disabled so every start or end press reaches the server instead of reusing an
        // earlier reply.
        jsonObjectRequest.setShouldCache(false);
        addToQueue(jsonObjectRequest);

    }

    /**
     * Mirror of TerminarViaje for the start-of-trip request. On success it stores this trip as the
     * one in progress and switches the button to ending it.
     */
    private void IniciarViaje(){
        progress.setVisibility(View.VISIBLE);
        SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        volley = Volleys.getInstance(getApplication());
        request = volley.getRequestQueue();
        String url = Conexiones.UrlIniciarViaje(Id_Viaje,settings.getInt("Id_Empleado",0),settings.getString("Latitud","0"),settings.getString("Longitud","0"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.INVISIBLE);
                try{
                    if(response.getBoolean("resp")){
                        btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                        btnInicio.setText("TERMINAR VIAJE");
                        btnInicio.setVisibility(View.VISIBLE);
                        SharedPreferences settings = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // This stored id is what onResume, the QR button and the start/end toggle
                        // all compare against.
                        editor.putInt("Id_Viaje",Id_Viaje);
                        editor.commit();

                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(frmOpcionMarcacion.this);
                        builder.setTitle("Error De Conexion")
                                .setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar")
                                .setIcon(android.R.drawable.ic_delete)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        if (!isDestroyed()) alert.show();
                    }
                }catch(JSONException e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(frmOpcionMarcacion.this);
                builder.setTitle("Error De Conexion")
                        .setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alert = builder.create();
                if (!isDestroyed()) alert.show();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        addToQueue(jsonObjectRequest);

    }

    /**
     * Tags the request with this activity, which lets it be cancelled by tag, and applies a 3000
     * ms initial timeout with 3 retries. With Volley's default backoff multiplier of 1, each retry
     * adds the current timeout to itself, so the attempts wait 3, 6, 12 and 24 seconds.
     */
    public void addToQueue(Request request) {
        // A null request is ignored.
        if (request != null) {
            request.setTag(this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }
}
