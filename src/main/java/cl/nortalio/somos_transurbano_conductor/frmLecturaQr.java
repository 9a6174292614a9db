/*
 * Runs the trip screen around a QR camera scanner, for the trip id and date passed in the starting
 * intent. Scanned codes holding RYE or RUN are stripped to bare characters, formatted as a RUT by
 * RetornarRut and sent with the trip id to frmValidacion; any other code shows a message and
 * scanning resumes. Two buttons open frmRuta and frmMarcaciones with the same id and date. The
 * finish button sends the trip end with the stored employee id and coordinates, and clears the
 * stored trip id on reply.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class frmLecturaQr extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView escaner;
    private Button btnRuta;
    private Button btnMarcacion;
    private Button btnTerminar;
    private ProgressBar progress;

    /**
     * Trip id and date from the intent. Both go to frmRuta and frmMarcaciones, while frmValidacion
     * gets only the trip id.
     */
    private int Id_Viaje = 0;
    private String Hoy = "";

    RequestQueue request;
    Volleys volley;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frm_lectura_qr);
        getSupportActionBar().hide();

        // The starting intent must carry extras, or getExtras() returns null and these lines
        // throw. A missing Id_Viaje reads as 0.
        Id_Viaje = getIntent().getExtras().getInt("Id_Viaje");
        Hoy = getIntent().getExtras().getString("Hoy");


        btnRuta = (Button)findViewById(R.id.btnRuta);
        btnMarcacion = (Button)findViewById(R.id.btnMarcacion);
        btnTerminar = (Button)findViewById(R.id.btnTerminar);

        progress = (ProgressBar)findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);

        escaner = (ZXingScannerView)findViewById(R.id.zxscan);

        escaner.startCamera(0);

        // Keeps the display awake while the scanner is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        escaner.setResultHandler(this);


        btnRuta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(frmLecturaQr.this, frmRuta.class);
                i.putExtra("Id_Viaje", Id_Viaje);
                i.putExtra("Hoy", Hoy);
                startActivity(i);
            }
        });

        btnTerminar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progress.setVisibility(View.VISIBLE);
                SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", MODE_PRIVATE);

                volley = Volleys.getInstance(getApplication());
                request = volley.getRequestQueue();

                // Latitude and longitude are read as strings defaulting to "0", and the employee
                // id defaults to 0.
                JsonObjectRequest JOR = new JsonObjectRequest(Conexiones.UrlTerminarViaje(Id_Viaje, setting.getInt("Id_Empleado", 0), setting.getString("Latitud", "0"), setting.getString("Longitud", "0")), new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Any successful reply ends the trip here, whatever its content: the
                        // stored Id_Viaje is reset to 0 and the screen closes.
                        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", MODE_PRIVATE);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putInt("Id_Viaje", 0);
                        editor.commit();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        progress.setVisibility(View.INVISIBLE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(frmLecturaQr.this);
                        builder.setTitle("Error De Conexion").setMessage("No Se Pudo Realizar El Termino Del Viaje, Vuelva A Intentar").setIcon(android.R.drawable.ic_delete).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        final AlertDialog alert = builder.create();
                        // The reply can arrive after the activity is destroyed, and showing a
                        // dialog then would throw, so it is skipped.
                        if (!isDestroyed()) alert.show();
                    }
                });
                JOR.setShouldCache(false);
                addToQueue(JOR);
            }
        });

        btnMarcacion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(frmLecturaQr.this, frmMarcaciones.class);
                i.putExtra("Id_Viaje", Id_Viaje);
                i.putExtra("Hoy", Hoy);
                startActivity(i);
            }
        });
    }

    public void addToQueue(Request request)
    {
        if (request != null)
        {
            // Falls back to volley for the queue only when the field request is null, so volley
            // must already be set, as the finish button does before calling. Timeout is 3000 ms
            // with 3 retries.
            request.setTag(this);
            if (this.request == null)
                this.request = volley.getRequestQueue();
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }

    @Override
    protected void onPause()
    {
        // Releases the camera whenever the screen leaves the foreground, including when another
        // screen opens from here.
        escaner.stopCamera();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-registers the handler and restarts the camera, which also brings scanning back after
        // a RYE or RUN code opened frmValidacion.
        escaner.setResultHandler(this);
        escaner.startCamera(0);
    }

    /**
     * Decoded QR text arrives here. RYE is tested first, so a code holding both RYE and RUN takes
     * the RYE branch.
     */
    @Override
    public void handleResult(Result result)
    {
        String valor = result.getText();
        // Aqui debe buscar un 'RYE'
        if(valor.contains("RYE"))
        {
            // Strips every marker and separator, e.g. "RYE12.345.678-9" becomes "123456789", which
            // RetornarRut turns into "12.345.678-9".
            valor = valor.replace("RYE", "");
            valor = valor.replace(",", "");
            valor = valor.replace(".", "");
            valor = valor.replace("-", "");
            valor = RetornarRut(valor);
            Intent i = new Intent(this, frmValidacion.class);
            i.putExtra("Id_Viaje", Id_Viaje);
            i.putExtra("Marcacion", valor);
            startActivity(i);
        }
        else if(valor.contains("RUN"))
        {
            // Takes the value after "RUN=" up to the next "&", or to the end when none follows.
            // Example: "RUN=12345678-9&x" gives "12345678-9".
            valor = valor.substring(valor.indexOf("RUN=") + 4);
            // The substring above expects "RUN=". With RUN but no "RUN=", indexOf gives -1 and the
            // text is kept from index 3.
            if(valor.contains("&")) valor = valor.substring(0, valor.indexOf("&"));

            // Separators are removed after the cut, e.g. "12345678-9" becomes "123456789" before
            // formatting.
            valor = valor.replace("-", "");
            valor = valor.replace(",", "");
            valor = valor.replace(".", "");

            valor = RetornarRut(valor);
            Intent i = new Intent(this, frmValidacion.class);
            i.putExtra("Id_Viaje", Id_Viaje);
            i.putExtra("Marcacion", valor);
            startActivity(i);
        }
        else
        {
            Toast.makeText(this, "Codigo Qr No Valido", Toast.LENGTH_SHORT).show();
            // The scanner stops its preview after each result; it goes on reading here.
            escaner.resumeCameraPreview(this);
        }
    }

    // Da formato de RUT con puntos de miles y guion antes del digito verificador
    private String RetornarRut(String valor)
    {
        // Length decides the grouping. The last character goes after a hyphen and the rest is
        // split into threes from the right with dots, e.g. "12345678" gives "1.234.567-8" and
        // "1234" gives "123-4". Lengths below 2 or above 10 come back unchanged.
        switch(valor.length())
        {
            case 2:
                valor = valor.substring(0, 1)+"-"+ valor.substring(1, 2);
                break;
            case 3:
                valor = valor.substring(0, 2)+"-"+ valor.substring(2, 3);
                break;
            case 4:
                valor = valor.substring(0, 3)+"-"+ valor.substring(3, 4);
                break;
            case 5:
                valor = valor.substring(0, 1)+"."+ valor.substring(1, 4)+"-"+ valor.substring(4, 5);
                break;
            case 6:
                valor = valor.substring(0, 2)+"."+ valor.substring(2, 5)+"-"+ valor.substring(5, 6);
                break;
            case 7:
                valor = valor.substring(0, 3)+"."+ valor.substring(3, 6)+"-"+ valor.substring(6, 7);
                break;
            case 8:
                valor = valor.substring(0, 1)+"."+ valor.substring(1, 4)+"."+ valor.substring(4, 7)+"-"+ valor.substring(7, 8);
                break;
            case 9:
                valor = valor.substring(0, 2)+"."+ valor.substring(2, 5)+"."+ valor.substring(5, 8)+"-"+ valor.substring(8, 9);
                break;
            case 10:
                valor = valor.substring(0, 3)+"."+ valor.substring(3, 6)+"."+ valor.substring(6, 9)+"-"+ valor.substring(9, 10);
                break;
        }
        return valor;
    }

}
