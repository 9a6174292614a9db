/*
 * Sends one marking validation for the trip id and marking code passed in the intent, then shows
 * the server's answer on a green or red panel with a sound and closes itself three seconds later.
 * The exit button also closes it at any time, and a network error closes it immediately. While
 * open, it tracks GPS and stores each fix in the shared "RYECONDUCTOR" preferences. Whenever a
 * trip in progress is stored there, each fix is also uploaded to the server. Location tracking
 * starts before the request is built, so the request uses the freshest stored position, and it
 * stops on close or destroy.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

//******************************************************************************************
//                         FORMULARIO VALIDACION CONDUCTOR
//******************************************************************************************

public class frmValidacion extends AppCompatActivity {
    //**********************************************************************************
    // Declarar VARIABLES /*************************************************************
    //**********************************************************************************

    private Button btnSalir;
    /**
     * volley and request are set in onCreate and again for each GPS upload, and addToQueue reads
     * them.
     */
    Volleys volley;
    RequestQueue request;
    /**
     * The progress bar shows while the validation request is pending.
     */
    private ProgressBar Progress;
    private TextView txtMensaje;
    /**
     * panel is recolored to show the result.
     */
    private RelativeLayout panel;
    /**
     * Id_Viaje is the trip the marking belongs to. GPS uploads use the stored trip instead.
     */
    private int Id_Viaje = 0;
    /**
     * The player is created per result, and it releases itself when playback completes.
     */
    private MediaPlayer Reproductor;
    /**
     * Marcacion is the marking code from the intent, sent as-is to the validation URL.
     */
    private String Marcacion = "";
    private LocationManager locationManager;
    private LocationListener locListener;

    //*********************************************************************************
    // Crear Activity *******************************************************************
    //*********************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is used without the action bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_validacion);
        getSupportActionBar().hide();

        //---------------------------------------------------------------------------------------
        // Validar Si No Esta Corriendo El Servicio ---------------------------------------------
        //---------------------------------------------------------------------------------------
        if(!ServicioEjecucion.isServiceRunning(getApplicationContext(), ServicioEjecucion.class)){
            // If the service is not reported as running, starting it is attempted. Failures are
            // swallowed.
            try{
                startService(new Intent(this,ServicioEjecucion.class));
            } catch (Exception ex){
                String error=ex.getMessage().toString();
            }
        }

        //---------------------------------------------------------------------------------------
        // Capturar La Localizacion Para Actializar Servicio Gps -------------------------------
        //---------------------------------------------------------------------------------------
        PrenderLocalizacion();

        //---------------------------------------------------------------------------------------
        // Recuperar Variables ------------------------------------------------------------------
        //---------------------------------------------------------------------------------------
        Id_Viaje = getIntent().getExtras().getInt("Id_Viaje");
        // The intent must carry extras with "Id_Viaje" and "Marcacion". Without extras,
        // getExtras() returns null and onCreate throws.
        Marcacion = getIntent().getExtras().getString("Marcacion");

        //---------------------------------------------------------------------------------------
        // Capturar Objetos ---------------------------------------------------------------------
        //---------------------------------------------------------------------------------------
        btnSalir = (Button)findViewById(R.id.btnSalir);
        txtMensaje = (TextView)findViewById(R.id.txtMensaje);
        Progress = (ProgressBar)findViewById(R.id.progress);
        panel = (RelativeLayout)findViewById(R.id.panel);

        //---------------------------------------------------------------------------------------
        // Ocultar Boton Salir Y Mostrar El Progress --------------------------------------------
        //---------------------------------------------------------------------------------------
        btnSalir.setVisibility(View.INVISIBLE);
        // The exit button stays hidden until the reply arrives, so only the progress bar is
        // visible.
        Progress.setVisibility(View.VISIBLE);

        //---------------------------------------------------------------------------------------
        // Crear Conexion -----------------------------------------------------------------------
        //---------------------------------------------------------------------------------------
        volley = Volleys.getInstance(this.getApplication());
        // The queue is set before addToQueue, which uses the field.
        request = volley.getRequestQueue();
        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        // PrenderLocalizacion has already run, so the stored Latitud/Longitud hold the last known
        // GPS fix if one exists. Otherwise they hold whatever an earlier screen saved, or "0".
        JsonObjectRequest peticion = new JsonObjectRequest(Conexiones.UrlValidarMarcacion(Id_Viaje, Marcacion, objPreferencias.getString("Latitud","0"), objPreferencias.getString("Longitud","0")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Progress.setVisibility(View.INVISIBLE);
                try {
                    // The exit button is shown before "Resp" is read, so the driver can leave even
                    // when the reply cannot be parsed.
                    btnSalir.setVisibility(View.VISIBLE);
                    // The marking counts as approved only when "Resp" contains "Bienvenido", and
                    // any other text is a rejection. A missing key throws JSONException. In that
                    // case there is no color, no sound and no automatic close.
                    if(response.getString("Resp").contains("Bienvenido")){ //------------------------------------------ Aprobado
                        txtMensaje.setText(response.getString("Resp"));
                        panel.setBackgroundColor(Color.GREEN);
                        try{
                            //*****************************************************************************
                            //* Reproducir Sonido Valido ***************************************************
                            //*****************************************************************************
                            Reproductor = MediaPlayer.create(frmValidacion.this, R.raw.valido);
                            Reproductor.setLooping(false);
                            Reproductor.start();
                            Reproductor.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    // Releasing on completion frees the player once the one-shot
                                    // sound ends.
                                    mp.release();
                                }
                            });
                        }catch (Exception ex){}
                        // The screen closes three seconds after an approval.
                        Cerrar(3000);
                    }else{ //----------------------------------------------------------------------------------- Rechazado
                        txtMensaje.setText(response.getString("Resp"));
                        panel.setBackgroundColor(Color.RED);
                        try{
                            //*****************************************************************************
                            //* Reproducir Sonido Invalido *************************************************
                            //*****************************************************************************
                            Reproductor = MediaPlayer.create(frmValidacion.this, R.raw.invalido);
                            Reproductor.setLooping(false);
                            Reproductor.start();
                            Reproductor.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        }catch (Exception ex){}
                        // The screen closes three seconds after a rejection too.
                        Cerrar(3000);
                    }
                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure after retries closes the screen without any message.
                finish();
            }
        });
        // With caching off, every opening of this screen sends a fresh validation.
        peticion.setShouldCache(false);
        addToQueue(peticion);

        //---------------------------------------------------------------------------------------
        // Evento Boton Salir -------------------------------------------------------------------
        //---------------------------------------------------------------------------------------
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing early does not cancel the timer set by Cerrar.
                finish();
            }
        });

    }

    //*********************************************************************************
    // Rutina Para Cerrar Activity ******************************************************
    //*********************************************************************************
    private void Cerrar(int Milisegundos){
        //----------------------------------------------------------------------------------------
        // Cerrar Activty ----------------------------------------------------------------------
        //----------------------------------------------------------------------------------------
        Handler h_cerrar = new Handler();
        //----------------------------------------------------------------------------------------
        //- Ejecutar Cerrar ---------------------------------------------------------------------
        //----------------------------------------------------------------------------------------
        final Runnable cerrar = new Runnable() {
            // The Handler is created on the main thread, so the runnable runs there after the
            // delay.
            @Override
            public void run() {
                // Location updates stop before finishing, so no more GPS uploads are queued.
                ApagarLocalizacion();
                finish();
            }
        };
        //----------------------------------------------------------------------------------------
        // Agendar Cronometro -------------------------------------------------------------------
        //----------------------------------------------------------------------------------------
        h_cerrar.postDelayed(cerrar,Milisegundos);
    }

    //**********************************************************************************
    // Cuando Se Destruya La Activity ***************************************************
    //**********************************************************************************
    @Override
    protected void onDestroy() {
        // Stopping again after Cerrar finds a null manager, and the exception is swallowed.
        ApagarLocalizacion();
        super.onDestroy();
    }

    //*********************************************************************************
    // Controlador Volley ***************************************************************
    //*********************************************************************************
    public void addToQueue(Request request) {
        if (request != null) {
            // The request is tagged with this activity, and the retry policy below is applied.
            request.setTag(this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            // The timeout starts at 3000 ms with 3 retries and the default backoff, which doubles
            // it each time: 3000, 6000, 12000, 24000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(3000,3,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }

    //**********************************************************************************
    // Rutina Que Apagara El Servicio De Localizacion ***********************************
    //**********************************************************************************
    private void ApagarLocalizacion(){
        try{
            // Errors are ignored, so repeated calls are harmless.
            locationManager.removeUpdates(locListener);
            // Nulling the manager marks the updates as stopped.
            locationManager = null;
        }catch (Exception ex){}
    }

    //**********************************************************************************
    // Rutina Que Prendera Servicio De Localizacion *************************************
    //**********************************************************************************
    private void PrenderLocalizacion(){
        //****************************************************
        //* Capturar Servicio De Localizacion ****************
        //****************************************************
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //****************************************************
        //* Verificar Permisos *******************************
        //****************************************************
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without both permissions nothing is seeded or tracked. The validation then uses
            // whatever position is already stored.
            return;
        }

        // The last known fix is stored immediately. A null fix is absorbed by the catch in
        // CapturarUbicacion.
        CapturarUbicacion(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));

        // Every new fix goes through CapturarUbicacion, which may also upload it.
        locListener = new LocationListener() {
            //****************************************************
            //* Capturar Ultima Coordenada *************************
            //****************************************************
            @Override
            public void onLocationChanged(Location location) {
                // Fixes can arrive about once a second because the distance filter is 0.
                CapturarUbicacion(location);
            }
            //****************************************************
            //* Controlar El Estado Del Servicio *****************
            //****************************************************
            @Override
            public void onStatusChanged(String proveedor, int estado, Bundle extras) {
            }
            //****************************************************
            //* Servicio Activado ********************************
            //****************************************************
            @Override
            public void onProviderEnabled(String proveedor) {
            }
            //****************************************************
            //* Servicio Desactivado *****************************
            //****************************************************
            @Override
            public void onProviderDisabled(String proveedor) {
            }
        };
        //****************************************************
        //* Capturar Coordenadas *****************************
        //****************************************************
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000, 0, locListener);
    }

    //**********************************************************************
    // Aqui Sin Captura La Posicion Y La Almacena En Preferencias **********
    //**********************************************************************
    private void CapturarUbicacion(Location ubicacion){
        //-----------------------------------------------------------------
        //- Variable Objeto Preferencias------------------------------------
        //-----------------------------------------------------------------
        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        // The editor is created before the try. A null location throws at its first use, before
        // anything is committed.
        SharedPreferences.Editor objEditor = objPreferencias.edit();

        //-----------------------------------------------------------------
        //- Agregar Datos A Preferencias------------------------------------
        //-----------------------------------------------------------------

        try{
            // The same keys are used as on the route screen, so both screens share the last
            // position.
            objEditor.putString("Latitud",String.valueOf(ubicacion.getLatitude()));
            objEditor.putString("Longitud",String.valueOf(ubicacion.getLongitude()));
            objEditor.putString("Precision",String.valueOf(ubicacion.getAccuracy()));
            objEditor.putString("Velocidad",String.valueOf(ubicacion.getSpeed()));
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // The stored time is the device clock at save time, not the fix time.
            objEditor.putString("Fecha_Ubicacion",dateFormat.format(new Date()));
            // The location is committed before the upload check, so other screens see it even if
            // the upload fails.
            objEditor.commit();

            //--------------------------------------------------------------------------------------------
            //- Si Hay Viaje Enviar Gps ---------------------------------------------------------------
            //--------------------------------------------------------------------------------------------
            if(objPreferencias.getInt("Id_Viaje",0) > 0){ //******************************************* Enviando Gps
                // The upload goes to the trip stored in preferences, not necessarily this screen's
                // Id_Viaje.
                volley = Volleys.getInstance(this.getApplication());
                request = volley.getRequestQueue();

                // Both listeners are empty, so a successful upload and a failed one look the same
                // to the user. With one fix per second, that can mean about one request per
                // second, each with the retry policy from addToQueue.
                JsonObjectRequest peticion = new JsonObjectRequest(Conexiones.UrlSubirGps(objPreferencias.getInt("Id_Viaje",0),String.valueOf(ubicacion.getLatitude()),String.valueOf(ubicacion.getLongitude())), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                // Caching is off so each upload actually reaches the server.
                peticion.setShouldCache(false);
                addToQueue(peticion);
            }

        }catch (Exception ex){
        }
    }
}
