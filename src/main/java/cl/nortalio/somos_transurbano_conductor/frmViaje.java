/*
 * Shows one trip loaded from the local database and lets the driver start or end it on the server
 * while sending GPS positions. The RYECONDUCTOR shared preferences hold the shared state: the
 * Id_Viaje key holds the active trip (0 when none), and Latitud and Longitud hold the latest fix.
 * onResume turns location on, and onPause and onDestroy turn it off. Every fix passes through
 * CapturarUbicacion, which stores it and, while any trip is active, uploads it. IniciarViaje and
 * TerminarViaje send the stored coordinates, and only a reply whose resp flag is true changes the
 * active trip and the button label.
 */
package cl.nortalio.somos_transurbano_conductor;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class frmViaje extends AppCompatActivity {
    private TextView txtNombre;
    private TextView txtHI;
    private TextView txtHP;
    private TextView txtHT;
    private TextView txtFP;
    private TextView txtFI;
    private TextView txtFT;
    private TextView txtNumeroViaje;
    private TextView txtCliente;
    private TextView txtConductor;
    private TextView txtCopiloto;
    private TextView txtNumero;
    private TextView txtPatente;
    private TextView txtObservaciones;
    private LocationManager locationManager;
    private LocationListener locListener;
    private Button btnRuta;
    private Button btnInicio;
    private Button btnMarcacion;
    private ProgressBar progress;
    /**
     * Trip shown on this screen, taken from the launching intent; it is compared with the stored
     * active trip to choose between starting and ending.
     */
    private int Id_Viaje=0;
    /**
     * Passed with the id to BuscarViaje and forwarded unchanged to the route and marking screens.
     */
    private String Hoy="";
    private ViajeDto Dto;
    /**
     * Volley queue, set lazily; addToQueue has a parameter with the same name, so there it must be
     * reached as this.request.
     */
    RequestQueue request;
    Volleys volley;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_viaje);
        getSupportActionBar().hide();
        // The launching intent must carry extras; without them getExtras() returns null and this
        // line throws before anything is shown.
        this.Id_Viaje=getIntent().getExtras().getInt("Id_Viaje");
        this.Hoy=getIntent().getExtras().getString("Hoy");
        BaseDatos sql=new BaseDatos(this);

        Dto=sql.BuscarViaje(Id_Viaje,Hoy);
        // A lookup result without a positive id sends control to the else branch, which closes the
        // screen.
        if(Dto.getId_Viaje()>0)
        {
            txtCliente=(TextView)findViewById(R.id.txtCliente);
            txtCliente.setText(Dto.getCliente());
            txtNombre=(TextView)findViewById(R.id.txtNombre);
            txtNombre.setText(Dto.getNombre_Viaje());
            txtFP=(TextView)findViewById(R.id.txtFechaPresentacion);
            txtFP.setText(Dto.getFecha_Presentacion());
            txtFI=(TextView)findViewById(R.id.txtFechaInicio);
            txtFI.setText(Dto.getFecha_Inicio());
            txtFT=(TextView)findViewById(R.id.txtFechaTermino);
            txtFT.setText(Dto.getFecha_Termino());
            txtHP=(TextView)findViewById(R.id.txtHoraPresentacion);
            txtHP.setText(Dto.getHora_Presentacion());
            txtHI=(TextView)findViewById(R.id.txtHoraInicio);
            txtHI.setText(Dto.getHora_Inicio());
            txtHT=(TextView)findViewById(R.id.txtHoraTermino);
            txtHT.setText(Dto.getHora_Termino());
            txtConductor=(TextView)findViewById(R.id.txtConductor);
            txtConductor.setText(Dto.getConductor());
            txtCopiloto=(TextView)findViewById(R.id.txtCopiloto);
            txtCopiloto.setText(Dto.getCopiloto());
            txtNumero=(TextView)findViewById(R.id.txtNumeroVehiculo);
            txtNumero.setText("Nº "+Dto.getNumero_Vehiculo());
            txtPatente=(TextView)findViewById(R.id.txtPatente);
            txtPatente.setText(Dto.getPatente_Vehiculo());
            txtObservaciones=(TextView)findViewById(R.id.txtObservaciones);
            txtObservaciones.setText(Dto.getObservaciones());
            txtNumeroViaje=(TextView)findViewById(R.id.txtViaje);
            txtNumeroViaje.setText(String.valueOf(Dto.getId_Viaje()));

            btnRuta=(Button)findViewById(R.id.btnRuta);
            btnInicio=(Button)findViewById(R.id.btnIniciar);
            btnMarcacion=(Button)findViewById(R.id.btnMarcacion);

            progress = (ProgressBar)findViewById(R.id.progress);
            progress.setVisibility(View.INVISIBLE);


            // Three cases for the start/end button: this trip is active gives the red TERMINAR
            // VIAJE; another trip is active hides it, so a second trip cannot be started while one
            // runs; none active keeps the layout's look until onResume sets INICIAR VIAJE.
            SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
            if(setting.getInt("Id_Viaje",0)>0)
            {
                if(setting.getInt("Id_Viaje",0)==Id_Viaje)
                {
                    btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                    btnInicio.setText("TERMINAR VIAJE");
                    btnInicio.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnInicio.setVisibility(View.INVISIBLE);
                }
            }

            btnInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The stored value is read at click time rather than the label, so the action
                    // matches what was last saved; for example, stored 57 with Id_Viaje 57 ends
                    // the trip, while stored 0 starts it.
                    SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
                    if(setting.getInt("Id_Viaje",0) == Id_Viaje) {
                        TerminarViaje();
                    }
                    else
                    {
                        IniciarViaje();
                    }
                }
            });

            btnRuta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Intent i=new Intent(frmViaje.this,frmRuta.class);
                    i.putExtra("Id_Viaje",Id_Viaje);
                    i.putExtra("Hoy",Hoy);
                    startActivity(i);
                }
            });
        }
        else
        {
            // The return matters: btnMarcacion is only looked up in the branch above, so falling
            // through would call setOnClickListener on null.
            finish();
            return;
        }
        btnMarcacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent i=new Intent(frmViaje.this, frmOpcionMarcacion.class);
                i.putExtra("Id_Viaje",Id_Viaje);
                i.putExtra("Hoy",Hoy);
                startActivity(i);
            }
        });
        // Keeps the display awake for as long as this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilds the button each time the screen comes back, since the active trip may have
        // changed meanwhile; unlike onCreate, it also restores the start look and label when no
        // trip is active.
        SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
        if(setting.getInt("Id_Viaje",0)>0)
        {
            if(setting.getInt("Id_Viaje",0)==Id_Viaje)
            {
                btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                btnInicio.setText("TERMINAR VIAJE");
                btnInicio.setVisibility(View.VISIBLE);
            }
            else
            {
                btnInicio.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btnInicio.setBackgroundResource(R.drawable.border_boton);
            btnInicio.setText("INICIAR VIAJE");
            btnInicio.setVisibility(View.VISIBLE);
        }
        // Location is requested only while the activity is in the foreground; onPause removes it
        // again.
        PrenderLocalizacion();
    }
    @Override
    protected void onPause()
    {
        ApagarLocalizacion();
        super.onPause();
    }
    @Override
    protected void onDestroy()
    {
        // Runs after onPause has already called this once, so locationManager is null here; the
        // resulting exception is caught inside.
        ApagarLocalizacion();
        super.onDestroy();
    }
    private void  ApagarLocalizacion()
    {
        // If permissions were missing, locListener is null and removeUpdates throws; the catch
        // then also skips clearing locationManager.
        try
        {
            locationManager.removeUpdates(locListener);
            locationManager=null;
        }
        catch (Exception ex)
        {
        }
    }
    private void PrenderLocalizacion()
    {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider needs the fine permission: without it, or without the coarse one, no
        // updates are requested and locListener stays null.
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            return;
        }
        // The last known GPS fix is stored at once, so coordinates exist before the first update
        // arrives; it can be null, in which case CapturarUbicacion stores nothing.
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        CapturarUbicacion(loc);
        // A new listener is built on every resume, replacing the one removed in onPause.
        locListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location locat)
            {
                CapturarUbicacion(locat);
            }
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle)
            {

            }
            @Override
            public void onProviderEnabled(String s)
            {

            }
            @Override
            public void onProviderDisabled(String s)
            {

            }
        };
        // Asks for a GPS update at most every 1000 ms with a 0 m minimum distance, so fixes keep
        // coming by time alone even when the vehicle is stopped.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locListener);
    }
    // Stores the last position and, while a trip is active, uploads it to the server
    private void CapturarUbicacion(Location loc)
    {
        SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
        SharedPreferences.Editor editor=setting.edit();
        // The try also covers a null loc: loc.getLatitude() throws first, so nothing is written
        // and nothing is uploaded.
        try
        {
            editor.putString("Latitud",String.valueOf(loc.getLatitude()));
            editor.putString("Longitud",String.valueOf(loc.getLongitude()));
            editor.putString("Precision",String.valueOf(loc.getAccuracy()));
            editor.putString("Velocidad",String.valueOf(loc.getSpeed()));
            // The timestamp comes from the device clock when this runs, not from the fix's own
            // time.
            SimpleDateFormat form=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            editor.putString("Fecha_Ubicacion",form.format(new Date()));
            // commit writes synchronously, so the new coordinates are saved before the check below
            // and before a later start or end request reads them.
            editor.commit();
            // Uses the stored active trip, not this screen's Id_Viaje: while trip A is active and
            // trip B is open here, fixes still go to A.
            if(setting.getInt("Id_Viaje",0)>0)
            {
                volley=Volleys.getInstance(getApplication());
                request=volley.getRequestQueue();
                // Both the reply and any error are ignored, so a position that fails to upload is
                // not sent again.
                JsonObjectRequest json = new JsonObjectRequest(Conexiones.UrlSubirGps(setting.getInt("Id_Viaje",0),
                                String.valueOf(loc.getLatitude()),String.valueOf(loc.getLongitude())),
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                            }
                        });
                json.setShouldCache(false);
                addToQueue(json);
            }
        }
        catch(Exception ex)
        {
        }
    }
    private void TerminarViaje()
    {
        // The progress bar stays visible until one of the two callbacks hides it.
        progress.setVisibility(View.VISIBLE);
        SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
        volley=Volleys.getInstance(getApplication());
        request=volley.getRequestQueue();
        // Sends the coordinates last stored by CapturarUbicacion; with no fix yet they are "0" and
        // "0", and a missing employee id is sent as 0.
        JsonObjectRequest json = new JsonObjectRequest(Conexiones.UrlTerminarViaje(Id_Viaje,setting.getInt("Id_Empleado",0),setting.getString("Latitud","0"),setting.getString("Longitud","0")),
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    progress.setVisibility(View.INVISIBLE);
                    try
                    {
                        // A reply without a boolean resp throws JSONException, which is caught
                        // below: the progress bar is already hidden, but no dialog appears and
                        // nothing is changed.
                        if (response.getBoolean("resp"))
                        {
                            btnInicio.setBackgroundResource(R.drawable.border_boton);
                            btnInicio.setText("INICIAR VIAJE");
                            btnInicio.setVisibility(View.VISIBLE);

                            SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
                            SharedPreferences.Editor editor=setting.edit();
                            // Resetting the key to 0 stops CapturarUbicacion's uploads and lets
                            // any trip's screen offer the start button again.
                            editor.putInt("Id_Viaje",0);
                            editor.commit();
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(frmViaje.this);
                            builder.setTitle("Error De Conexion")
                                    .setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar")
                                    .setIcon(android.R.drawable.ic_delete)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            // The reply can arrive after the activity is gone, and showing a
                            // dialog then would fail on its window, so it is shown only while the
                            // activity lives.
                            if (!isDestroyed()) alert.show();
                        }
                    }
                    catch (JSONException e) {}
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    // Network failures, timeouts after all retries and error statuses land here;
                    // the stored state is left as it was, so the driver can press the button
                    // again.
                    progress.setVisibility(View.INVISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(frmViaje.this);
                    builder.setTitle("Error De Conexion")
                            .setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar")
                            .setIcon(android.R.drawable.ic_delete)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isDestroyed()) alert.show();
                }
            });
        json.setShouldCache(false);
        addToQueue(json);
    }
    private void IniciarViaje()
    {
        progress.setVisibility(View.VISIBLE);
        SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
        volley=Volleys.getInstance(getApplication());
        request=volley.getRequestQueue();
        // Same request shape as TerminarViaje, sending the same stored coordinates and employee id
        // with their defaults.
        JsonObjectRequest json = new JsonObjectRequest(Conexiones.UrlIniciarViaje(Id_Viaje,setting.getInt("Id_Empleado",0),setting.getString("Latitud","0"),setting.getString("Longitud","0")),
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    progress.setVisibility(View.INVISIBLE);
                    try
                    {
                        if (response.getBoolean("resp"))
                        {
                            btnInicio.setBackgroundResource(R.drawable.border_boton_rojo);
                            btnInicio.setText("TERMINAR VIAJE");
                            btnInicio.setVisibility(View.VISIBLE);

                            SharedPreferences setting=getSharedPreferences("RYECONDUCTOR",MODE_PRIVATE);
                            SharedPreferences.Editor editor=setting.edit();
                            // Storing this id marks the trip active: the next fix is uploaded
                            // under it, and other trips' screens hide their start button.
                            editor.putInt("Id_Viaje",Id_Viaje);
                            editor.commit();
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(frmViaje.this);
                            builder.setTitle("Error De Conexion")
                                    .setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar")
                                    .setIcon(android.R.drawable.ic_delete)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            if (!isDestroyed()) alert.show();
                        }
                    }
                    catch (JSONException e) {}
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    progress.setVisibility(View.INVISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(frmViaje.this);
                    builder.setTitle("Error De Conexion")
                            .setMessage("No Se Pudo Realizar El Inicio Del Viaje, Vuelva A Intentar")
                            .setIcon(android.R.drawable.ic_delete)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                    AlertDialog alert = builder.create();
                    if (!isDestroyed()) alert.show();
                }
            });
        json.setShouldCache(false);
        addToQueue(json);
    }
    public void addToQueue(Request request)
    {
        // A null request is ignored.
        if (request != null)
        {
            // Tags each request with this activity, letting the queue cancel this screen's
            // requests by that tag.
            request.setTag(this);
            // Callers assign volley before calling, so this fallback has an instance to take the
            // queue from.
            if (this.request == null)
                this.request = volley.getRequestQueue();
            // Starts with a 3000 ms timeout and allows 3 retries; Volley adds the current timeout
            // times the default multiplier of 1 on each retry, giving 3000, 6000, 12000 and 24000
            // ms over at most four attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(3000 ,3,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }
}
