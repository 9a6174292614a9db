/*
 * Driver's main menu screen. On creation it reads the employee id from the RYECONDUCTOR
 * preferences and sends the user to MainActivity when none is stored; otherwise it wires buttons
 * that open frmMenuViajes, frmOpcionVehiculo and frmRendicion1, log out, or end the stored trip.
 * It then queues two Volley requests: one fetches pending confirmations, whose parsed trips are
 * saved through BaseDatos before frmConfirmacion opens, and one compares the server's version with
 * this build. Ending a trip sends the stored ids and coordinates, and clears Id_Viaje in
 * preferences when the server accepts it. Confirmar must run before BuscarVersion because
 * addToQueue2 depends on the volley2 it sets.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frmMenu extends AppCompatActivity {
    private Button btnViajes;
    private TextView txtNombre;
    private Actualizacion Actualizacion;
    private String Version;
    private Button btnCerrar;
    private Button btnCerrarViaje;
    private Button btnRendicion;
    /**
     * Trip id captured once in onCreate from preferences; TerminarViaje sends this value, so a
     * trip stored after the screen opened is not picked up until the activity is recreated.
     */
    private int Id_Viaje = 0;
    private Button btnVehiculo;
    private RequestQueue request;
    private Volleys volley;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_menu);
        getSupportActionBar().hide();
        // Declared final so the end-trip click handler below can re-read Id_Viaje from it at click
        // time.
        final SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        int Id_Empleado = setting.getInt("Id_Empleado", 0);
        // No stored employee (default 0) means nobody is logged in: go to MainActivity and return,
        // so no views are wired and no requests are sent.
        if (Id_Empleado == 0) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return;
        }
        btnCerrar = (Button) findViewById(R.id.btnCerrar);
        btnCerrar.setVisibility(View.VISIBLE);
        txtNombre = (TextView) findViewById(R.id.txtNombre);
        txtNombre.setText("BIENVENIDO " + setting.getString("Nombre", "").toUpperCase() + " " + setting.getString("Paterno", "").toUpperCase() + " " + setting.getString("Materno", "").toUpperCase());
        btnViajes = (Button) findViewById(R.id.btnViajes);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);
        btnViajes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(frmMenu.this, frmMenuViajes.class);
                startActivity(i);
            }
        });
        btnVehiculo = (Button) findViewById(R.id.btnVehiculo);
        btnVehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(frmMenu.this, frmOpcionVehiculo.class);
                startActivity(i);
            }
        });
        btnCerrarViaje = (Button) findViewById(R.id.btnCerrarViaje);
        // The end-trip button is shown only while a positive trip id is stored; 0 or a missing key
        // hides it.
        if (setting.getInt("Id_Viaje", 0) > 0) {
            btnCerrarViaje.setVisibility(View.VISIBLE);
            Id_Viaje = setting.getInt("Id_Viaje", 0);
        } else {
            btnCerrarViaje.setVisibility(View.INVISIBLE);
            Id_Viaje = 0;
        }
        btnRendicion = (Button) findViewById(R.id.btnRendicion);
        btnRendicion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent frm = new Intent(getApplicationContext(), frmRendicion1.class);
                startActivity(frm);
            }
        });

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Logging out resets the employee id and the three name parts; Id_Viaje and any
                // other keys keep their stored values.
                SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt("Id_Empleado", 0);
                editor.putString("Nombre", "");
                editor.putString("Paterno", "");
                editor.putString("Materno", "");
                // commit writes synchronously, so the cleared id is saved before MainActivity
                // starts and this screen finishes.
                editor.commit();
                Intent frm = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(frm);
                finish();

            }
        });

        btnCerrarViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the preference at click time rather than the field, so no request is sent
                // once a successful end has reset the stored id to 0.
                if (setting.getInt("Id_Viaje", 0) > 0) {

                    TerminarViaje();
                }

            }
        });


        // Order matters: Confirmar sets volley2 and request2, which addToQueue2 needs when
        // BuscarVersion queues its request.
        Confirmar();
        BuscarVersion();
    }

    @Override
    protected void onDestroy() {
        // Actualizacion exists only when BuscarVersion saw a different version, so it is released
        // only in that case.
        if (Actualizacion != null) {
            Actualizacion.borrarRegistro(Actualizacion);
        }
        super.onDestroy();
    }

    /**
     * Asks the server for the app's version. A version other than this build's downloads the new
     * one through Actualizacion; a failed request downloads nothing.
     */
    private void BuscarVersion() {
        JsonObjectRequest peticion = new JsonObjectRequest(Conexiones.UrlBuscarVersion(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Version = response.getString("Version");
                    if (!Version.equals(BuildConfig.VERSION_NAME)) {
                        Actualizacion = new Actualizacion(frmMenu.this);
                        Actualizacion.registrar(Actualizacion);
                        Actualizacion.Descargar();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Caching is off so each opening of this screen asks the server afresh for the current
        // version.
        peticion.setShouldCache(false);
        addToQueue2(peticion);
    }

    private void TerminarViaje() {
        // The progress bar is hidden again in both the success and the error callback.
        progress.setVisibility(View.VISIBLE);
        final SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        volley = Volleys.getInstance(getApplication());
        request = volley.getRequestQueue();

        // Sends the trip id from onCreate, the stored employee id, and the stored coordinates as
        // strings, each coordinate defaulting to "0" when never saved.
        JsonObjectRequest peticion = new JsonObjectRequest(Conexiones.UrlTerminarViaje(Id_Viaje, setting.getInt("Id_Empleado", 0),setting.getString("Latitud","0"),setting.getString("Longitud","0")), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.INVISIBLE);
                try {
                    // Only resp true counts as ended: the button is hidden and the stored trip id
                    // reset to 0. resp false shows the same retry dialog as a network error, and a
                    // missing resp key is swallowed with no message.
                    if (response.getBoolean("resp")) {


                        btnCerrarViaje.setVisibility(View.INVISIBLE);
                        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putInt("Id_Viaje", 0);
                        editor.commit();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(frmMenu.this);
                        builder.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        AlertDialog alert = builder.create();
                        // The response can arrive after the activity is gone, and showing a dialog
                        // on a destroyed activity can throw, so it is skipped then.
                        if (!isDestroyed()) alert.show();
                    }

                } catch (JSONException e) {
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(frmMenu.this);

                builder.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alert = builder.create();
                if (!isDestroyed()) alert.show();
            }
        });
        /// Evito el Cache
        peticion.setShouldCache(false);
        addToQueue(peticion);

    }

    public void addToQueue(Request request) {

        if (request != null) {
            // Requests are tagged with this activity, the key Volley's cancelAll(Object) matches
            // against.
            request.setTag(this);

            // Lazily fetches the queue; this needs volley to be set, which TerminarViaje does
            // before calling here.
            if (this.request == null) {
                this.request = volley.getRequestQueue();
            }
            // 3000 ms initial timeout, 3 retries and the default backoff multiplier of 1: attempts
            // wait 3000, 6000, 12000 and 24000 ms, four tries in all before the error listener
            // runs.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }

    /**
     * Second queue reference, filled by Confirmar and used by addToQueue2 for both startup
     * requests.
     */
    RequestQueue request2;
    Volleys volley2;

    private void Confirmar() {


        try {

            SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
            int Id_Empleado = setting.getInt("Id_Empleado", 0);
            volley2 = Volleys.getInstance(getApplication());
            request2 = volley2.getRequestQueue();
            // Any exception while building or queueing is swallowed, and a failed request is
            // ignored, so the menu stays usable when confirmations cannot be fetched.
            JsonArrayRequest peticion = new JsonArrayRequest(Conexiones.UrlBuscarConfirmaciones(Id_Empleado), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    frmMenu.this.TerminoPositivo(response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.toString();
                }
            });
            /// Evito el Cache
            peticion.setShouldCache(false);
            addToQueue2(peticion);
        } catch (Exception e) {
        }

    }


    public void TerminoPositivo(JSONArray response) {


        // An empty array does nothing and the menu stays on screen.
        if (response.length() > 0) {

            List<ViajeDto> lista = new ArrayList<ViajeDto>();
            for (int i = 0; i < response.length(); i++) {
                // Parsing is per element: an object missing any read key or holding a wrong type
                // is dropped and the loop continues. With three objects where one lacks Tipo, two
                // trips are stored.
                try {

                    JSONObject dt = response.getJSONObject(i);
                    ViajeDto dto = new ViajeDto();
                    dto.setId_Viaje(dt.getInt("Id_Viaje"));
                    dto.setCliente(dt.getString("Cliente"));
                    dto.setFecha_Presentacion(dt.getString("Fecha_Presentacion"));
                    dto.setFecha_Inicio(dt.getString("Fecha_Inicio"));
                    dto.setFecha_Termino(dt.getString("Fecha_Termino"));
                    dto.setHora_Presentacion(dt.getString("Hora_Presentacion"));
                    dto.setHora_Inicio(dt.getString("Hora_Inicio"));
                    dto.setHora_Termino(dt.getString("Hora_Termino"));


                    dto.setNombre_Viaje(dt.getString("Nombre_Viaje"));
                    dto.setLugar_Presentacion(dt.getString("Lugar_Presentacion"));


                    dto.setNumero_Vehiculo(dt.getString("Numero_Vehiculo"));
                    dto.setTipo(dt.getInt("Tipo"))
                    ;

                    lista.add(dto);
                } catch (JSONException e) {
                }

            }
            // Only when at least one trip parsed are they saved through BaseDatos and
            // frmConfirmacion opened on top of this menu.
            if (lista.size() > 0) {
                BaseDatos db = new BaseDatos(getApplicationContext());
                db.IngresarViajesPorConfirmar(lista);
                Intent i = new Intent(this, frmConfirmacion.class);
                startActivity(i);

            }
        }


    }

    public void addToQueue2(Request request) {

        if (request != null) {
            // Same tagging and retry policy as addToQueue, but the queue comes from volley2, so
            // Confirmar must have run first or volley2 is null here.
            request.setTag(this);

            if (request2 == null) {
                request2 = volley2.getRequestQueue();
            }
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request2.add(request);
        }
    }

}
