/*
 * Alerts the driver to trips awaiting confirmation and sends the confirmation to the server.
 * onCreate starts ServicioEjecucion if it is not running and lists the trips BaseDatos returns for
 * confirmation. It then starts a vibration pattern and the alarm sound. The confirm button joins
 * all trip ids into one comma-separated string and sends it with the stored employee id in a
 * single Volley request. A true Resp closes the screen; a false or unreadable reply, or a network
 * error, shows the button again with a retry message.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class frmConfirmacion extends AppCompatActivity
{
    private Button btnConfirmar;
    private MediaPlayer reproductor;
    private Vibrator vibrar;
    private RequestQueue request;
    private Volleys volley;

    private List<ViajeDto> lista;
    private ListView ltLista;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_confirmacion);
        getSupportActionBar().hide();

        if (!ServicioEjecucion.isServiceRunning(getApplicationContext(), ServicioEjecucion.class))
        {
            // Any exception from starting the service is caught, so the screen still opens without
            // it.
            try
            {
                startService(new Intent(this, ServicioEjecucion.class));
            }
            catch (Exception e)
            {
                String echo = e.getMessage().toString();
            }
        }

        ltLista = (ListView)findViewById(R.id.ltLista);

        progress = (ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);

        btnConfirmar = (Button)findViewById(R.id.btnConfirmar);

        BaseDatos db = new BaseDatos(getApplicationContext());
        // The same list object backs the adapter and the ids sent on confirm, so both describe the
        // same trips.
        lista = db.BuscarViajesConfirmacion();

        data_viaje_confirmar adaptador = new data_viaje_confirmar(getBaseContext(), R.layout.data_viaje_confirmar, lista);
        ltLista.setAdapter(adaptador);


        vibrar = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // The first value is a 0 ms delay, then values alternate vibrate and pause in
        // milliseconds. 16 is the repeat index, which is the final 500 ms entry.
        long[] patron = {0, 500, 300, 1000, 500, 500, 300, 1000, 500, 500, 300, 1000, 500, 500, 300, 1000, 500 };
        vibrar.vibrate(patron, 16);

        reproductor = MediaPlayer.create(this, R.raw.alarma);
        reproductor.setLooping(false);
        reproductor.start();

        btnConfirmar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding the button blocks a second tap while the request is pending; every
                // failure path below shows it again.
                btnConfirmar.setVisibility(View.INVISIBLE);

                String Viajes = "";
                // Builds the id list without a trailing comma, e.g. ids 5, 9 and 12 give "5,9,12".
                // An empty list leaves an empty string.
                for (int i = 0; i < lista.size(); i++)
                {
                    if (i == 0)
                    {
                        Viajes = String.valueOf(lista.get(i).getId_Viaje());
                    }
                    else
                    {
                        Viajes = Viajes+","+String.valueOf(lista.get(i).getId_Viaje());
                    }
                }

                volley = Volleys.getInstance(getApplication());
                request = volley.getRequestQueue();

                SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", MODE_PRIVATE);

                // The employee id defaults to 0 when it was never stored.
                JsonObjectRequest JOR = new JsonObjectRequest(Conexiones.UrlConfirmarViajes(Viajes, setting.getInt("Id_Empleado", 0)), new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // getBoolean throws JSONException when Resp is missing or not
                            // convertible to a boolean, and the catch below treats that like a
                            // refusal.
                            if(response.getBoolean("Resp"))
                            {
                                finish();
                            }
                            else
                            {
                                btnConfirmar.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "No Se Pudo Confirmar Vuelva a Intentar", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
                            btnConfirmar.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "No Se Pudo Confirmar Vuelva a Intentar", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        btnConfirmar.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "No Se Pudo Confirmar Vuelva a Intentar", Toast.LENGTH_LONG).show();
                    }
                });
                JOR.setShouldCache(false);
                addToQueue(JOR);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Frees the MediaPlayer created in onCreate before the activity goes away.
        reproductor.release();
        super.onDestroy();
    }

    public void addToQueue(Request request)
    {
        if (request != null)
        {
            // Tagging with the activity lets this screen's requests be found by tag in the shared
            // queue.
            request.setTag(this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            // The first timeout is 3000 ms with 3 retries, so there are up to four attempts before
            // the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }
}
