/*
 * Activity that, for the Id_Viaje received in its Intent, downloads a JSON array from
 * Conexiones.UrlMarcaciones into ltLista, records GPS fixes into the "RYECONDUCTOR" shared
 * preferences while in the foreground, and lets btnInicio call either the start or the end
 * endpoint. The preference key Id_Viaje is the shared state that links these parts. The button
 * label and the request chosen on click are both derived from it, and only a successful start or
 * end response rewrites it. The Latitud and Longitud values that CapturarUbicacion stores are what
 * IniciarViaje and TerminarViaje send, so a request carries the last saved fix, or "0" if none was
 * ever saved.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frmMarcaciones extends AppCompatActivity {

    /**
     * Set by PrenderLocalizacion and nulled by ApagarLocalizacion, so a null value means no
     * updates are registered.
     */
    private LocationManager locationManager;
    private LocationListener  locListener;
    /**
     * Volley queue taken from the Volleys singleton; addToQueue fetches it again if it is still
     * null.
     */
    RequestQueue request;
    Volleys volley;
    private Button btnInicio,btnMarcacion,btnRuta;
    /**
     * Stays 0 when the Intent extra lacks this key, because Bundle.getInt defaults to 0.
     */
    private int Id_Viaje=0;
    private ProgressBar progress;
    private ListView ltLista;
    /**
     * Not used here except to be forwarded unchanged to frmOpcionMarcacion and frmRuta.
     */
    private String Hoy="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_marcaciones);
        getSupportActionBar().hide();
        // The service is started only when isServiceRunning reports it absent, so reopening this
        // screen does not start it twice.
        if (!ServicioEjecucion.isServiceRunning(getApplicationContext(),ServicioEjecucion.class)){
            try {
                startService(new Intent(frmMarcaciones.this, ServicioEjecucion.class));
            }catch (Exception ex){
                ex.getMessage().toString();
            }
        }
        // getExtras() must return a Bundle, so callers have to start this activity with extras.
        Id_Viaje=getIntent().getExtras().getInt("Id_Viaje");
        Hoy=getIntent().getExtras().getString("Hoy");
        btnRuta = (Button)findViewById(R.id.btnRuta);
        btnInicio = (Button)findViewById(R.id.btnIniciar);
        btnMarcacion = (Button)findViewById(R.id.btnMarcacion);
        progress=(ProgressBar)findViewById(R.id.progress);
        ltLista=(ListView)findViewById(R.id.ltLista);
        // The spinner stays visible until ConexionExitosa or ConexionError hides it.
        progress.setVisibility(View.VISIBLE);
        PrenderLocalizacion();
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        // A stored 0 means no trip is active, and onCreate leaves the button as the layout defines
        // it; onResume, which runs next, sets the start look. For example, stored 12 with Id_Viaje
        // 12 shows the red end button, while stored 12 with Id_Viaje 15 hides it, so a second trip
        // cannot be started from here.
        if (setting.getInt("Id_Viaje",0)>0) {
            if (setting.getInt("Id_Viaje", 0) == Id_Viaje) {
                btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                btnInicio.setText("TERMINAR VIAJE");
                btnInicio.setVisibility(View.VISIBLE);
            }else{
                btnInicio.setVisibility(View.INVISIBLE);
            }
        }
        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preferences are read again at click time because a start or end response may
                // have changed Id_Viaje since onCreate. If the extra was missing, Id_Viaje is 0,
                // which matches a stored 0, so the click calls TerminarViaje.
                SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                if (setting.getInt("Id_Viaje",0)==Id_Viaje){
                    TerminarViaje();
                }else{
                    IniciarViaje();
                }
            }
        });

        btnMarcacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening either child screen pauses this activity, and onResume then refreshes
                // the button and restarts GPS on return.
                Intent miIntent=new Intent(frmMarcaciones.this,frmOpcionMarcacion.class);
                miIntent.putExtra("Id_Viaje",Id_Viaje);
                miIntent.putExtra("Hoy",Hoy);
                startActivity(miIntent);
            }
        });

        btnRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent miIntent=new Intent(frmMarcaciones.this,frmRuta.class);
                miIntent.putExtra("Id_Viaje",Id_Viaje);
                miIntent.putExtra("Hoy",Hoy);
                startActivity(miIntent);
            }
        });
        volley=Volleys.getInstance(getApplication());
        request=volley.getRequestQueue();

        // The list is fetched only once, in onCreate; returning from a child screen does not
        // reload it. Volley delivers both callbacks on the main thread, so they can touch views
        // directly.
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Conexiones.UrlMarcaciones(Id_Viaje), new Response.Listener<JSONArray>() {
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
        // Caching is off, so each visit reads the server's current list instead of a stored
        // response.
        jsonArrayRequest.setShouldCache(false);
        addToQueue(jsonArrayRequest);

        // The screen is kept on only while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void ConexionError(){
        progress.setVisibility(View.INVISIBLE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(frmMarcaciones.this);
        alertDialog.setTitle("Error De Comunicacion");
        alertDialog.setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = alertDialog.create();
        // A response can arrive after the activity has been destroyed, and showing a dialog on a
        // dead window would throw, so the dialog is skipped then.
        if (!isDestroyed()) alert.show();
    }

    /**
     * Every element must have a string "Nombre" and a boolean "Valido". A single bad element
     * throws, and the whole list is dropped in favour of the same dialog as a network failure. An
     * empty array gives an empty list and hides the spinner.
     */
    private void ConexionExitosa(JSONArray Json){
        List<MarcacionesDto> ListaMarcacion=new ArrayList<>();
        try {
            for (int i=0;i<Json.length();i++) {
                JSONObject jResp= Json.getJSONObject(i);
                MarcacionesDto dto=new MarcacionesDto();
                dto.setNombre(jResp.getString("Nombre"));
                dto.setValido(jResp.getBoolean("Valido"));
                ListaMarcacion.add(dto);
            }
            data_marcacion adaptador=new data_marcacion(getBaseContext(), R.layout.data_marcacion,ListaMarcacion);
            ltLista.setAdapter(adaptador);
            progress.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            progress.setVisibility(View.INVISIBLE);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(frmMarcaciones.this);
            alertDialog.setTitle("Error De Comunicacion");
            alertDialog.setMessage("No Se Pudo Realizar La Conexion Con El Servidor,Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alert = alertDialog.create();
            if (!isDestroyed()) alert.show();
        }
    }

    /**
     * Unlike onCreate, this has an else branch that resets the button to the start look when no
     * trip is stored. That covers a trip ended while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        if (setting.getInt("Id_Viaje",0)>0) {
            if (setting.getInt("Id_Viaje", 0) == Id_Viaje) {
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
        // Restarts the updates that onPause stopped.
        PrenderLocalizacion();
    }

    @Override
    protected void onPause() {
        // GPS updates run only between onResume and onPause.
        ApagarLocalizacion();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ApagarLocalizacion();
        super.onDestroy();
    }

    /**
     * This runs from PrenderLocalizacion, onPause and onDestroy, and a call after another finds
     * locationManager null. If permission was never granted, locListener is also null. The catch
     * absorbs both cases.
     */
    private void ApagarLocalizacion(){
        try {
            locationManager.removeUpdates(locListener);
            locationManager=null;
        }catch (Exception ex){

        }
    }

    private void PrenderLocalizacion(){
        // onCreate and onResume both start updates: the earlier listener is removed first.
        ApagarLocalizacion();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The GPS provider needs the fine permission.
        if ((ActivityCompat.checkSelfPermission(frmMarcaciones.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(frmMarcaciones.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // The last known fix is saved at once, so preferences hold coordinates before the
            // first update arrives. If getLastKnownLocation returns null, the catch in
            // CapturarUbicacion absorbs the exception and earlier values are kept.
            Location Loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            CapturarUbicacion(Loc);

            locListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location Localizacion) {
                    CapturarUbicacion(Localizacion);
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
            // With a 1000 ms minimum interval and a 0 m minimum distance, each fix is saved, at
            // most about once per second, even when stationary.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locListener);
        }
    }

    /**
     * All four values are stored as strings because IniciarViaje and TerminarViaje read Latitud
     * and Longitud with getString and pass them straight into the URL.
     */
    private void CapturarUbicacion(Location Localizacion) {
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        SharedPreferences.Editor edita = setting.edit();
        try {
            edita.putString("Latitud", String.valueOf(Localizacion.getLatitude()));
            edita.putString("Longitud", String.valueOf(Localizacion.getLongitude()));
            edita.putString("Precision", String.valueOf(Localizacion.getAccuracy()));
            edita.putString("Velocidad", String.valueOf(Localizacion.getSpeed()));
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // The timestamp is the device time at the moment of writing, not the fix's own time,
            // so a stale last known fix is stamped with the current time.
            edita.putString("Fecha_Ubicacion", sdf.format(new Date()));
            // commit writes synchronously, so the new values are already on disk when the next
            // request reads them.
            edita.commit();
        }catch (Exception ex){

        }
    }

    private void TerminarViaje(){
        progress.setVisibility(View.VISIBLE);
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        volley=Volleys.getInstance(getApplication());
        request=volley.getRequestQueue();
        // Id_Empleado falls back to 0, and the coordinates fall back to "0", when the keys were
        // never written.
        JsonObjectRequest peticion=new JsonObjectRequest(Conexiones.UrlTerminarViaje(Id_Viaje,setting.getInt("Id_Empleado",0),setting.getString("Latitud","0"),setting.getString("Longitud","0")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is hidden before parsing, so it also disappears if "resp" is missing
                // and the JSONException is absorbed.
                progress.setVisibility(View.INVISIBLE);
                try {
                    if (response.getBoolean("resp")){
                        btnInicio.setBackgroundResource(R.drawable.border_boton);
                        btnInicio.setText("INICIAR VIAJE");
                        btnInicio.setVisibility(View.VISIBLE);
                        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edita = setting.edit();
                        // Writing 0 returns the app to its no-trip state, so every trip's screen
                        // shows the start button again on resume.
                        edita.putInt("Id_Viaje",0);
                        edita.commit();
                    }else{
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(frmMarcaciones.this);
                        alertDialog.setTitle("Error De Conexion");
                        alertDialog.setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        if (!isDestroyed()) alert.show();
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(frmMarcaciones.this);
                alertDialog.setTitle("Error De Conexion");
                alertDialog.setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = alertDialog.create();
                if (!isDestroyed()) alert.show();
            }
        });
        peticion.setShouldCache(false);
        addToQueue(peticion);
    }

    private void IniciarViaje(){
        progress.setVisibility(View.VISIBLE);
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        volley=Volleys.getInstance(getApplication());
        request=volley.getRequestQueue();
        JsonObjectRequest peticion=new JsonObjectRequest(Conexiones.UrlIniciarViaje(Id_Viaje,setting.getInt("Id_Empleado",0),setting.getString("Latitud","0"),setting.getString("Longitud","0")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.INVISIBLE);
                try {
                    if (response.getBoolean("resp")){
                        btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                        btnInicio.setText("TERMINAR VIAJE");
                        btnInicio.setVisibility(View.VISIBLE);
                        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edita = setting.edit();
                        // Storing this trip's id makes every other trip's screen hide its
                        // btnInicio until this trip is ended.
                        edita.putInt("Id_Viaje",Id_Viaje);
                        edita.commit();
                    }else{
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(frmMarcaciones.this);
                        alertDialog.setTitle("Error De Conexion");
                        alertDialog.setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        if (!isDestroyed()) alert.show();
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(frmMarcaciones.this);
                alertDialog.setTitle("Error De Conexion");
                alertDialog.setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = alertDialog.create();
                if (!isDestroyed()) alert.show();
            }
        });
        peticion.setShouldCache(false);
        addToQueue(peticion);
    }

    /**
     * Takes a raw Request so both the array and object requests share one path. A null argument is
     * ignored.
     */
    public void addToQueue(Request request) {
        if (request != null) {
            // The tag marks the request as coming from this activity within the shared queue.
            request.setTag(this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            // Timeout starts at 3000 ms with 3 retries. With Volley's default multiplier of 1,
            // each retry doubles the timeout: 3000, 6000, 12000, 24000 ms. That is up to four
            // attempts, about 45 s in total, before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }
}
