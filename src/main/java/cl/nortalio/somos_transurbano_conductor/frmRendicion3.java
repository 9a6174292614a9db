/*
 * Records one expense against the trip chosen in frmRendicion2. onCreate parses the trip id from
 * the intent, then loads the expense types into the spinner, whose selection listener keeps the
 * chosen text in TipoGasto. The button checks that a type is chosen and that the amount is a
 * positive whole number. It then posts trip, employee, type and amount in one request. A reply
 * with Resp equal to 1 closes the screen; anything else re-enables the button for another try.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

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

public class frmRendicion3 extends AppCompatActivity {
    private Button btnSiguiente;
    private EditText txtMonto;
    /**
     * Set once from the intent in onCreate and used in every expense request.
     */
    private int Id_Viaje = 0;
    private Spinner cbTipo;
    private ProgressBar progres;
    private Volleys volley;
    private RequestQueue request;
    /**
     * Stays "" until the spinner reports a selection, and the button treats "" as no type chosen.
     */
    public String TipoGasto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_rendicion3);
        getSupportActionBar().hide();

        String id = getIntent().getExtras().getString("Id_Viaje");
        // The id arrives as a string, as frmRendicion2 puts it; a missing or non-numeric value
        // makes parseInt throw here.
        Id_Viaje = Integer.parseInt(id);

        cbTipo = (Spinner)findViewById(R.id.cbTipo);
        txtMonto = (EditText)findViewById(R.id.txtMonto);
        btnSiguiente = (Button)findViewById(R.id.btn);
        progres=  (ProgressBar)findViewById(R.id.progres);

        progres.setVisibility(View.VISIBLE);
        volley = Volleys.getInstance(getApplication());
        request = volley.getRequestQueue();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Conexiones.UrlBuscarTipoGasto(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // On an empty array nothing is bound: the progress bar stays visible and
                    // TipoGasto stays "", so the button keeps refusing.
                    if(response.length()>0)
                    {
                        progres.setVisibility(View.INVISIBLE);
                        List<String> Ltipo = new ArrayList<>();
                        for (int i=0;i<response.length();i++)
                        {
                            JSONObject dto = response.getJSONObject(i);
                            // Only "Tipo_Gasto" is read, so the spinner holds plain names, and the
                            // chosen name itself is what gets sent.
                            Ltipo.add(dto.getString("Tipo_Gasto"));
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.item_spinner,Ltipo);
                        cbTipo.setAdapter(adapter);


                        cbTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Stores the name as shown in the list. A Spinner reports its
                                // first entry as selected once it has items, so TipoGasto usually
                                // holds the first type before any touch.
                                TipoGasto = (String) parent.getItemAtPosition(position);
                            }


                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner gets no entries after this, so TipoGasto stays "" and the button
                // refuses until the screen is opened again.
                progres.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(),"No Se Pudo Conectar Con El Servidor",Toast.LENGTH_LONG).show();
            }
        });

        jsonArrayRequest.setShouldCache(false);
        addToQueue(jsonArrayRequest);


        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type name containing "..." is refused the same way as no type at all.
                if(!TipoGasto.equals("") && !TipoGasto.contains("..."))
                {
                    if(txtMonto.getText().length()>0){
                        // A parse failure leaves valor at 0. Text like "12a", or a number beyond
                        // int range such as "3000000000", gets the same message as zero or "-5";
                        // "1500" passes.
                        int valor =0;
                        try {
                            valor = Integer.parseInt(txtMonto.getText().toString());
                        }
                        catch (Exception ex){}
                        if(valor>0)
                        {
                            // The queue is fetched again before building the request. The button
                            // stays off while the expense is sent, so it is sent once.
                            btnSiguiente.setEnabled(false);
                            volley = Volleys.getInstance(getApplication());
                            request = volley.getRequestQueue();

                            SharedPreferences prefs = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                            // The employee id again falls back to 0 when none is stored in
                            // "RYECONDUCTOR".
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Conexiones.UrlIngresarRendicion(Id_Viaje,prefs.getInt("Id_Empleado",0),TipoGasto,valor), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        // Only a Resp of exactly 1 counts as recorded; finish
                                        // returns to the trip list.
                                        if(response.getInt("Resp")==1)
                                        {
                                            Toast.makeText(getApplicationContext(),"Se Ingreso Exitosamente La Rendicion",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                        else {
                                            // Every failure path turns the button back on so the
                                            // user can send again.
                                            btnSiguiente.setEnabled(true);
                                            Toast.makeText(getApplicationContext(),"No Se Pudo Ingresar La Rendicion, Vuelva A Intentar",Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        btnSiguiente.setEnabled(true);
                                        Toast.makeText(getApplicationContext(),"No Se Pudo Conectar Con El Servidor, Vuelva A Intentar",Toast.LENGTH_LONG).show();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    btnSiguiente.setEnabled(true);
                                    Toast.makeText(getApplicationContext(),"No Se Pudo Conectar Con El Servidor, Vuelva A Intentar",Toast.LENGTH_LONG).show();
                                }
                            });
                            jsonObjectRequest.setShouldCache(false);
                            // Queued as addToQueue does, but sent once: a retry after a slow answer
                            // would record the same expense again.
                            jsonObjectRequest.setTag(frmRendicion3.this);
                            // With zero retries, the call is abandoned after 3000 ms without an
                            // answer, and the error listener re-enables the button.
                            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            request.add(jsonObjectRequest);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Debe Ingresar Monto Del gasto",Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Debe Ingresar Monto",Toast.LENGTH_LONG).show();
                    }

                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Debe Seleccionar Tipo Gasto",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Works like frmRendicion2's method: it tags the request with this activity and allows up to
     * three retries, 3000 ms at first and doubling each time. Here it is used only for the
     * expense-type list, which can be fetched again without recording anything.
     */
    public void addToQueue(Request request)
    {
        if (request != null)
        {
            request.setTag( this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            request.setRetryPolicy( new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add( request);
        }
    }



}
