/*
 * Shows the stops of one trip, loaded from the local database for the trip id and day passed in
 * the launching intent, and lets the driver start or end that trip on the server, open map
 * directions from the current GPS position, and move on to the marking screen. The trip in
 * progress is shared through the "RYECONDUCTOR" preferences under "Id_Viaje", where 0 means none.
 * onCreate and onResume set the start/end button from that value, and only a successful server
 * reply changes it. Location updates start in onResume and stop in onPause and onDestroy. Each fix
 * is written both to the Latitud/Longitud fields, which the map actions check, and to preferences,
 * which the start and end requests read.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//******************************************************************************************
//                         FORMULARIO RUTA CONDUCTOR
//******************************************************************************************

public class frmRuta extends AppCompatActivity {
    //**********************************************************************************
    // Declarar VARIABLES /*************************************************************
    //**********************************************************************************

    private ListView ltLista;
    /**
     * btnInicio switches between "INICIAR VIAJE" and a red "TERMINAR VIAJE" according to the
     * stored trip id. It is hidden while a different trip is in progress.
     */
    private Button btnRuta, btnInicio, btnMarcacion;
    private TextView txtParada;
    /**
     * Trip shown on this screen. It stays 0 until onCreate reads it from the intent extras, and it
     * is compared with the stored "Id_Viaje" to decide whether a click starts or ends the trip.
     */
    private int Id_Viaje = 0;
    /**
     * Latitud and Longitud hold the last GPS fix as text. The value "0" means no fix has arrived
     * yet, and both map handlers refuse to build a route while Latitud is still "0". Hoy is passed
     * unchanged to the database query and to the marking screen.
     */
    private String Hoy = "", Latitud="0", Longitud="0";
    /**
     * Stops in the order BuscarParadas returns them. That order is the waypoint order in the
     * full-route URL, and list positions map directly to rows because the adapter is built from
     * this same list.
     */
    private List<ParadasDto> ListaParada;
    private ProgressBar progress;
    /**
     * volley and request are assigned inside IniciarViaje and TerminarViaje just before
     * addToQueue, so addToQueue finds them already set.
     */
    Volleys volley;
    RequestQueue request;
    /**
     * locationManager is set by PrenderLocalizacion and set back to null by ApagarLocalizacion.
     * The listener is kept in a field so the same instance can later be passed to removeUpdates.
     */
    private LocationManager locationManager;
    private LocationListener locListener;

    //**********************************************************************************
    // Inicio De Activity ***************************************************************
    //**********************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_ruta);
        // The layout is used without the action bar.
        getSupportActionBar().hide();

        //-----------------------------------------------------------------------------------------
        // Validar Si No Esta Corriendo El Servicio -----------------------------------------------
        //-----------------------------------------------------------------------------------------
        if(!ServicioEjecucion.isServiceRunning(getApplicationContext(), ServicioEjecucion.class)){
            // The background service is started only when the check reports it is not running. A
            // failure to start is caught and ignored, and the screen keeps loading.
            try{
                startService(new Intent(this,ServicioEjecucion.class));
            } catch (Exception ex){
                String error=ex.getMessage().toString();
            }
        }

        //-----------------------------------------------------------------------------------------
        // Recuperar Parametros -------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------
        Id_Viaje = getIntent().getExtras().getInt("Id_Viaje");
        // The launching intent must carry extras with "Id_Viaje" and "Hoy". Without extras,
        // getExtras() returns null and onCreate throws.
        Hoy = getIntent().getExtras().getString("Hoy");

        //-----------------------------------------------------------------------------------------
        // Recuperar Lista De Paradas -------------------------------------------------------------
        //-----------------------------------------------------------------------------------------
        BaseDatos sql = new BaseDatos(this);
        // Filters the stops by both trip id and day. The result feeds the list adapter and both
        // route handlers.
        ListaParada = sql.BuscarParadas(Id_Viaje,Hoy);

        //-----------------------------------------------------------------------------------------
        // Pasar La Lista De Paradas A La Lista ---------------------------------------------------
        //-----------------------------------------------------------------------------------------
        data_ruta data = new data_ruta(this,R.layout.data_ruta,ListaParada);
        ltLista = (ListView)findViewById(R.id.ltLista);
        // The adapter renders each ParadasDto with the data_ruta row layout.
        ltLista.setAdapter(data);

        //-----------------------------------------------------------------------------------------
        // Capturar Objetos -----------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------
        btnRuta = (Button)findViewById(R.id.btnRutaCompleta);
        btnInicio = (Button)findViewById(R.id.btnIniciar);
        btnMarcacion = (Button)findViewById(R.id.btnMarcacion);

        txtParada = (TextView)findViewById(R.id.txtParada);
        // The escape is the ordinal sign "º", so trip 42 shows "PARADA VIAJE Nº42".
        txtParada.setText("PARADA VIAJE N\u00ba" + Id_Viaje);

        progress = (ProgressBar)findViewById(R.id.progress);
        // The progress bar stays hidden until a start or end request is sent.
        progress.setVisibility(View.INVISIBLE);

        //-----------------------------------------------------------------------------------------
        // Verificar Sino Hay Un Viaje Con Otro Distinto De El En Curso ---------------------------
        //-----------------------------------------------------------------------------------------
        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);

        // There are three cases. A stored value of 0 leaves the button with its layout defaults. A
        // stored value equal to this trip turns it into a red end button. Any other positive value
        // hides it, so a second trip cannot be started while one is in progress. onResume repeats
        // this check and also resets the 0 case.
        if(objPreferencias.getInt("Id_Viaje",0)>0) {
            if(objPreferencias.getInt("Id_Viaje",0) == Id_Viaje){
                btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                btnInicio.setText("TERMINAR VIAJE");
                btnInicio.setVisibility(View.VISIBLE);
            }else btnInicio.setVisibility(View.INVISIBLE);
        }

        //-----------------------------------------------------------------------------------------
        // Iniciar Viaje --------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------
        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored trip is read again at click time because a start or end response may
                // have changed it since onCreate.
                SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                // A stored id equal to this trip means it is already running, so the click ends
                // it.
                if(objPreferencias.getInt("Id_Viaje",0) == Id_Viaje){ //**** Si El Viaje Es Igual, Es Porque Se Esta Finalizando
                    TerminarViaje();
                 } else { //************************************************* Si El Viaje Es Distinto, Es Porque Se Esta Iniciando
                    // Any other stored value, including 0, means the click starts this trip. The
                    // hidden-button rule keeps a different running trip from reaching this branch
                    // through the UI.
                    IniciarViaje();
                }
            }

        });

        //*****************************************************************************************
        // Boton Ruta Completa ********************************************************************
        //*****************************************************************************************
        btnRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stops there is nothing to route, and a dialog is shown instead.
                if(ListaParada.size()>0) {
                    // "0" is the no-fix value. Until the first fix, the driver only gets a toast
                    // and can retry.
                    if (Latitud.equals("0")){
                        //----------------------------------------------------------------------------
                        // Si No Ahi Ubicacion Actual Mostrar Mensaje Alerta ----------------------------
                        //----------------------------------------------------------------------------
                        Toast aviso = Toast.makeText(frmRuta.this, "No Se A Podido Obtener La Ubicacion Actual, Vuelva A Intentar", Toast.LENGTH_LONG);
                        aviso.show();
                    } else {
                        //----------------------------------------------------------------------------
                        // Ahi Ubicacion Actual Proceder A Dibujar Ruta -------------------------------
                        //----------------------------------------------------------------------------
                        String Ruta = "https://www.google.es/maps/dir/" + Latitud + "," + Longitud ;
                        for (int i = 0; i < ListaParada.size(); i++) {
                            Ruta = Ruta + "/" + ListaParada.get(i).getLatitud().replace(",",".") + "," + ListaParada.get(i).getLongitud().replace(",",".");
                        }
                        // ACTION_VIEW hands the URL to whichever installed app handles it, such as
                        // a browser or maps app.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Ruta));
                        startActivity(i);
                    }
                }else{
                    //-------------------------------------------------------------------------------
                    // No Hay Ruta Mostrar Mensaje Alerta -------------------------------------------
                    //-------------------------------------------------------------------------------
                    AlertDialog.Builder alerta = new AlertDialog.Builder(frmRuta.this);
                    // The dialog is informational only, and its OK button does nothing beyond
                    // dismissing it.
                    alerta.setTitle("No Hay Ruta").setMessage("No Hay Ruta Para Mostrar")
                            .setIcon(android.R.drawable.ic_delete)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { //***************** Evento Por Confirmacion
                                }
                            });
                    //-------------------------------------------------------------------------------
                    // Mostrar ----------------------------------------------------------------------
                    //-------------------------------------------------------------------------------
                    AlertDialog alert = alerta.create();
                    alert.show();
                }
            }
        });

        //*****************************************************************************************
        // Clic Sobre Item Lista Parada ***********************************************************
        //*****************************************************************************************
        ltLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row needs a current fix just like the full-route button.
                if (Latitud.equals("0")){
                    //------------------------------------------------------------------------------------
                    // Si No Ahi Ubicacion Actual Mostrar Mensaje Alerta ----------------------------------
                    //------------------------------------------------------------------------------------
                    Toast aviso = Toast.makeText(frmRuta.this, "No Se A Podido Obtener La Ubicacion Actual, Vuelva A Intentar", Toast.LENGTH_LONG);
                    aviso.show();
                } else {
                    //------------------------------------------------------------------------------------
                    // Ahi Ubicacion Actual Proceder A Dibujar Ruta -------------------------------------
                    //------------------------------------------------------------------------------------
                    String Ruta = "https://www.google.es/maps/dir/" + Latitud + "," + Longitud ;
                    // Builds a route with only the tapped stop as destination. position indexes
                    // ListaParada directly because the adapter shows that same list.
                    Ruta = Ruta + "/" + ListaParada.get(position).getLatitud().replace(",",".") + "," + ListaParada.get(position).getLongitud().replace(",",".");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Ruta));
                    startActivity(i);
                }
            }
        });

        //*****************************************************************************************
        // Boton Marcacion ************************************************************************
        //*****************************************************************************************
        btnMarcacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marking screen receives the same trip id and day this screen was opened
                // with.
                Intent obj = new Intent(frmRuta.this,frmOpcionMarcacion.class);
                obj.putExtra("Id_Viaje",Id_Viaje);
                obj.putExtra("Hoy",Hoy);
                startActivity(obj);
            }
        });
        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //**********************************************************************************
    // Al Regresar De Activity **********************************************************
    //**********************************************************************************
    @Override
    protected void onResume() {
        // The button state is recomputed on every return because the stored trip may have changed
        // while this screen was in the background.
        super.onResume();

        //-----------------------------------------------------------------------------------------
        // Verificar Sino Hay Un Viaje Con Otro Distinto De El En Curso ---------------------------
        //-----------------------------------------------------------------------------------------
        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);

        // The three cases are the same as in onCreate, except that a stored 0 explicitly restores
        // the normal start button.
        if(objPreferencias.getInt("Id_Viaje",0)>0) {
            if(objPreferencias.getInt("Id_Viaje",0) == Id_Viaje){
                btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                btnInicio.setText("TERMINAR VIAJE");
                btnInicio.setVisibility(View.VISIBLE);
            }else btnInicio.setVisibility(View.INVISIBLE);
        }else{
            // This restores the start look in case the button was previously switched to the red
            // end state.
            btnInicio.setBackgroundResource(R.drawable.border_boton);
            btnInicio.setText("INICIAR VIAJE");
            btnInicio.setVisibility(View.VISIBLE);
        }

        //-----------------------------------------------------------------------------------------
        // Capturar La Localizacion ---------------------------------------------------------------
        //-----------------------------------------------------------------------------------------
        PrenderLocalizacion();
    }

    //**********************************************************************************
    // Al Salir Activity ****************************************************************
    //**********************************************************************************
    @Override
    protected void onPause() {
        // GPS updates stop whenever the screen leaves the foreground, and onResume starts them
        // again.
        ApagarLocalizacion();
        super.onPause();
    }

    //**********************************************************************************
    // Cuando Se Destruya La Activity ***************************************************
    //**********************************************************************************
    @Override
    protected void onDestroy() {
        // When onPause already ran, locationManager is null here, and the resulting exception is
        // swallowed, so the repeated stop does nothing.
        ApagarLocalizacion();
        super.onDestroy();
    }

    //**********************************************************************************
    // Rutina Que Apagara El Servicio De Localizacion ***********************************
    //**********************************************************************************
    private void ApagarLocalizacion(){
        try{
            // Any exception, including one from a never-started manager, is ignored, so this can
            // be called any number of times.
            locationManager.removeUpdates(locListener);
            // Nulling the manager marks the updates as stopped for later calls.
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
            // Without the fine location permission, which the GPS provider needs, or the coarse
            // one, no updates are requested and the current location stays unchanged. This screen
            // does not ask for the permission.
            return;
        }

        // The last known GPS fix seeds Latitud and Longitud so the map actions can work before the
        // first live update. When no fix is known, getLastKnownLocation returns null and
        // CapturarUbicacion's catch leaves everything unchanged.
        CapturarUbicacion(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));

        // The listener feeds every new fix into CapturarUbicacion. The other callbacks are
        // intentionally left empty.
        locListener = new LocationListener() {
            //****************************************************
            //* Capturar Ultima Coordenada *************************
            //****************************************************
            @Override
            public void onLocationChanged(Location location) {
                // Fixes arrive on the main thread at most about once a second, as requested below.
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
        // The fields are set first and the preferences second. A null location throws on its first
        // access, so nothing is changed in either place.
        SharedPreferences.Editor objEditor = objPreferencias.edit();

        //-----------------------------------------------------------------
        //- Agregar Datos A Preferencias------------------------------------
        //-----------------------------------------------------------------

        try{
            //----------------------------------------------------------------------------
            //- Guardar Variables Globales
            //---------------------------------------------------------------------------

            Latitud = String.valueOf(ubicacion.getLatitude());
            // The text comes from String.valueOf of a double, for example "-33.4489", which is a
            // plain decimal with a dot as separator.
            Longitud = String.valueOf(ubicacion.getLongitude());

            //----------------------------------------------------------------------------
            //- Guardar Preferencias
            //---------------------------------------------------------------------------

            objEditor.putString("Latitud",String.valueOf(ubicacion.getLatitude()));
            // The preferences copy is what IniciarViaje and TerminarViaje send, under the keys
            // Latitud, Longitud, Precision and Velocidad. Accuracy is in meters and speed in
            // meters per second, as the Location API defines them.
            objEditor.putString("Longitud",String.valueOf(ubicacion.getLongitude()));
            objEditor.putString("Precision",String.valueOf(ubicacion.getAccuracy()));
            objEditor.putString("Velocidad",String.valueOf(ubicacion.getSpeed()));

            // The stored time is the device clock when the value is saved, not the fix time. It
            // uses the pattern day/month/year with hours on a 24-hour clock.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            objEditor.putString("Fecha_Ubicacion",dateFormat.format(new Date()));

            // commit writes synchronously, so the values are on disk before the next fix or
            // request reads them.
            objEditor.commit();
        }catch (Exception ex){
        }
    }

    //**********************************************************************************
    // Terminar El Viaje ****************************************************************
    //**********************************************************************************

    private void TerminarViaje(){

        //--------------------------------------------------------------------------------------------------------
        //- Mostrar Progreso --------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------
        progress.setVisibility(View.VISIBLE);

        //--------------------------------------------------------------------------------------------------------
        //- Crear Objeto Preferencias------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------

        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);

        //--------------------------------------------------------------------------------------------------------
        //- Consultar al Servicio 1 -------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------
        volley = Volleys.getInstance(this.getApplication());
        // The queue is stored in the field before addToQueue runs, which uses it directly.
        request = volley.getRequestQueue();
        // The end request carries the trip id, the stored employee id (0 if absent) and the last
        // stored position ("0" if none was ever saved). Both listeners run on the main thread.
        JsonObjectRequest peticion = new JsonObjectRequest(Conexiones.UrlTerminarViaje(Id_Viaje,objPreferencias.getInt("Id_Empleado",0),objPreferencias.getString("Latitud","0"),objPreferencias.getString("Longitud","0")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is hidden first, so it disappears on every reply path,
                // including a parse failure.
                progress.setVisibility(View.INVISIBLE);

                //-----------------------------------------------------------------------------
                //- Decodificar El Resultado Del Servicio Web ------------------------------------
                //-----------------------------------------------------------------------------

                try {
                    // A missing or non-boolean "resp" throws JSONException. That is caught
                    // silently, leaving the button and the stored trip unchanged.
                    if(response.getBoolean("resp")){
                        //--------------------------------------------------------------------------------
                        //- Viaje Terminado, Dejar Boton Para Iniciar ----------------------------------
                        //--------------------------------------------------------------------------------
                        btnInicio.setBackgroundResource(R.drawable.border_boton);
                        // The button returns to the start state only after the server confirms the
                        // end.
                        btnInicio.setText("INICIAR VIAJE");
                        btnInicio.setVisibility(View.VISIBLE);

                        //--------------------------------------------------------------------------------
                        //- Quitar El Viaje En Curso De Preferencias -----------------------------------
                        //--------------------------------------------------------------------------------
                        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor objEditor = objPreferencias.edit();
                        // Storing 0 marks that no trip is in progress. onCreate and onResume on
                        // any trip screen then show the start button.
                        objEditor.putInt("Id_Viaje",0);
                        // The change is committed synchronously so that an immediate second click
                        // reads the new value.
                        objEditor.commit();

                    }else{
                        //----------------------------------------------------------------------------------
                        //- Respuesta Negativa Mostrar Mensaje Alerta ----------------------------------
                        //----------------------------------------------------------------------------------
                        AlertDialog.Builder alerta = new AlertDialog.Builder(frmRuta.this);
                        // A negative answer from the server leaves the trip marked as running, so
                        // the driver can try ending it again.
                        alerta.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar")
                                .setIcon(android.R.drawable.ic_delete)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) { //******************** Evento Por Confirmacion
                                    }
                                });
                        //----------------------------------------------------------------------------------
                        //- Mostrar ----------------------------------------------------------------------
                        //----------------------------------------------------------------------------------
                        AlertDialog alert = alerta.create();
                        // The reply can arrive after the activity has closed. Showing a dialog on
                        // a destroyed activity is skipped.
                        if (!isDestroyed()) alert.show();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs only after Volley's retries are exhausted or for a non-retryable
                // error, and the stored trip is left as it was.
                progress.setVisibility(View.INVISIBLE);
                //------------------------------------------------------------------------------------------------
                //- Error De Conexion Mostrar Mensaje Alerta -----------------------------------------------
                //------------------------------------------------------------------------------------------------
                AlertDialog.Builder alerta = new AlertDialog.Builder(frmRuta.this);
                alerta.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { //************************* Evento Por Confirmacion
                            }
                        });
                //------------------------------------------------------------------------------------------------
                //- Mostrar ----------------------------------------------------------------------------------
                //------------------------------------------------------------------------------------------------
                AlertDialog alert = alerta.create();
                // The same destroyed-activity guard applies as on the negative reply.
                if (!isDestroyed()) alert.show();
            }
        });
        // With caching off, each click reaches the server rather than replaying an earlier reply.
        peticion.setShouldCache(false);
        // The request is queued with the shared retry policy from addToQueue.
        addToQueue(peticion);

    }

    //**********************************************************************************
    // Iniciar El Viaje *****************************************************************
    //**********************************************************************************
    private void IniciarViaje(){

        //--------------------------------------------------------------------------------------------------------
        //- Mostrar Progreso --------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------
        progress.setVisibility(View.VISIBLE);

        //--------------------------------------------------------------------------------------------------------
        //- Crear Objeto Preferencias------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------

        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);

        //--------------------------------------------------------------------------------------------------------
        //- Consultar al Servicio 1 -------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------
        volley = Volleys.getInstance(this.getApplication());
        // As in TerminarViaje, the queue is stored before addToQueue runs.
        request = volley.getRequestQueue();
        // The start request sends the same four values as the end request. The employee id and
        // position come from preferences, not from the fields.
        JsonObjectRequest peticion = new JsonObjectRequest(Conexiones.UrlIniciarViaje(Id_Viaje,objPreferencias.getInt("Id_Empleado",0),objPreferencias.getString("Latitud","0"),objPreferencias.getString("Longitud","0")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is hidden before parsing, so it disappears on every reply path.
                progress.setVisibility(View.INVISIBLE);

                //-----------------------------------------------------------------------------
                //- Decodificar El Resultado Del Servicio Web ------------------------------------
                //-----------------------------------------------------------------------------

                try {
                    // As with ending, a missing "resp" is swallowed and nothing changes.
                    if(response.getBoolean("resp")){
                        //--------------------------------------------------------------------------------
                        //- Viaje Iniciado, Dejar Boton Para Terminar ----------------------------------
                        //--------------------------------------------------------------------------------
                        btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                        // The red end look is shown only after the server confirms the start.
                        btnInicio.setText("TERMINAR VIAJE");
                        btnInicio.setVisibility(View.VISIBLE);

                        //--------------------------------------------------------------------------------
                        //- Guardar El Viaje En Curso En Preferencias ----------------------------------
                        //--------------------------------------------------------------------------------
                        SharedPreferences objPreferencias = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor objEditor = objPreferencias.edit();
                        // Storing this trip's id marks it as in progress. Other trip screens then
                        // hide their start button, and this screen's next click ends the trip.
                        objEditor.putInt("Id_Viaje",Id_Viaje);
                        // The synchronous commit means the next click immediately sees the trip as
                        // running.
                        objEditor.commit();

                    }else{
                        //----------------------------------------------------------------------------------
                        //- Respuesta Negativa Mostrar Mensaje Alerta ----------------------------------
                        //----------------------------------------------------------------------------------
                        AlertDialog.Builder alerta = new AlertDialog.Builder(frmRuta.this);
                        // After a negative answer nothing is stored, so the button still starts
                        // the trip on the next click.
                        alerta.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar")
                                .setIcon(android.R.drawable.ic_delete)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) { //******************** Evento Por Confirmacion
                                    }
                                });
                        //----------------------------------------------------------------------------------
                        //- Mostrar ----------------------------------------------------------------------
                        //----------------------------------------------------------------------------------
                        AlertDialog alert = alerta.create();
                        // The dialog is skipped when the reply arrives after the activity is
                        // destroyed.
                        if (!isDestroyed()) alert.show();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs after retries fail. The trip stays not started.
                progress.setVisibility(View.INVISIBLE);
                //------------------------------------------------------------------------------------------------
                //- Error De Conexion Mostrar Mensaje Alerta -----------------------------------------------
                //------------------------------------------------------------------------------------------------
                AlertDialog.Builder alerta = new AlertDialog.Builder(frmRuta.this);
                alerta.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { //************************* Evento Por Confirmacion
                            }
                        });
                //------------------------------------------------------------------------------------------------
                //- Mostrar ----------------------------------------------------------------------------------
                //------------------------------------------------------------------------------------------------
                AlertDialog alert = alerta.create();
                // The same destroyed-activity guard applies.
                if (!isDestroyed()) alert.show();
            }
        });
        // Caching is off so each start attempt is really sent.
        peticion.setShouldCache(false);
        // The request goes through addToQueue, which sets the retry policy.
        addToQueue(peticion);

    }

    //**********************************************************************************
    // Control De Volley ****************************************************************
    //**********************************************************************************

    public void addToQueue(Request request) {
        // A null request is ignored.
        if (request != null) {
            // The request is tagged with this activity instance.
            request.setTag(this);
            // The fallback fetches the queue only if the field is still null. That relies on
            // volley already being set.
            if (this.request == null)
                this.request = volley.getRequestQueue();
            // The timeout starts at 3000 ms with up to 3 retries. Volley's default backoff
            // multiplier of 1 doubles the timeout on each retry: 3000, 6000, 12000, then 24000 ms.
            // That gives four attempts, so an error listener can fire after roughly 45 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(3000,3,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is added to the queue held in the field.
            this.request.add(request);
        }
    }
}
