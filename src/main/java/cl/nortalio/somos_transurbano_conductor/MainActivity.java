/*
 * Login screen that first routes the user through the policy and configuration screens and the
 * location permission, then reformats the typed Rut when the field loses focus and, on tap, sends
 * it to Conexiones.UrlLogin through the shared Volley queue. A positive Id_Empleado in the JSON
 * reply is saved with the name fields to the RYECONDUCTOR preferences, where ServicioEjecucion
 * reads it, and the menu screen replaces this one. A zero or negative id, a malformed reply or a
 * network failure hides the spinner and shows a dialog instead. Requests carry the activity as tag
 * so onDestroy can cancel any still pending.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private Volleys volley;
    private RequestQueue request;
    /**
     * Request code sent with the four-permission request in ValidarPermisos.
     */
    private final int PermisoGps=111;
    private final int PermisoCamara=222;
    private final int PermisoAlmacenamiento=333;
    private  boolean entradapolitica=false;
    private EditText txtRut;
    private Button btnIngresar;
    private ProgressBar progress;
    /**
     * Checks gates in a fixed order and acts only on the first unmet one per call: the politica
     * flag, then the confi flag, then fine location. The started screens do not finish this one.
     * Later gates are checked again only when ValidarPermisos runs again, which in this class
     * happens only in onCreate.
     */
    private void ValidarPermisos() {
        SharedPreferences setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
        if (!setting.getBoolean("politica",false)) {
            Intent i = new Intent(getApplicationContext(),frmPolitica.class);
            startActivity(i);

        }
        else if (!setting.getBoolean("confi",false)) {
            Intent i = new Intent(getApplicationContext(),frmConfi.class);
            startActivity(i);
        }
        else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > 22){
            // True when the user has denied before without asking not to be asked again. The toast
            // then appears ahead of the system dialog, which is requested either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                Toast.makeText(getApplicationContext(), "Debe Dar Permiso De Gps", Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},PermisoGps);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        // Runs before the views are bound, which is fine because it only starts activities or
        // requests permissions and touches none of them.
        ValidarPermisos();
        btnIngresar=(Button)findViewById(R.id.btnIngresar);
        txtRut=(EditText)findViewById(R.id.txtRut);
        progress=(ProgressBar)findViewById(R.id.progressBar);
        
        txtRut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               // On losing focus the text is stripped of commas, dots and hyphens. Dots are then
               // put every three characters counting left from the body's end, and a hyphen goes
               // before the last character. Example: 123456789 (9 chars) becomes 12.345.678-9, and
               // 12345 becomes 1.234-5. Lengths 0, 1 or above 10 match no case and are written
               // back stripped but unformatted.
               if(!hasFocus){
                    String Rut=txtRut.getText().toString().replace(",","").replace(".","").replace("-","");
                    switch(Rut.length()) {
                        case 2:
                            Rut=Rut.substring(0,1)+"-"+Rut.substring(1,2);
                            break;

                        case 3:
                            Rut=Rut.substring(0,2)+"-"+Rut.substring(2,3);
                            break;
                        case 4:
                            Rut=Rut.substring(0,3)+"-"+Rut.substring(3,4);
                            break;
                        case 5:
                            Rut=Rut.substring(0,1)+"."+Rut.substring(1,4)+"-"+Rut.substring(4,5);
                            break;
                        case 6:
                            Rut=Rut.substring(0,2)+"."+Rut.substring(2,5)+"-"+Rut.substring(5,6);
                            break;
                        case 7:
                            Rut=Rut.substring(0,3)+"."+Rut.substring(3,6)+"-"+Rut.substring(6,7);
                            break;
                        case 8:
                            Rut=Rut.substring(0,1)+"."+Rut.substring(1,4)+"."+Rut.substring(4,7)+"-"+Rut.substring(7,8);
                            break;
                        case 9:
                            Rut=Rut.substring(0,2)+"."+Rut.substring(2,5)+"."+Rut.substring(5,8)+"-"+Rut.substring(8,9);
                            break;
                        case 10:
                            Rut=Rut.substring(0,3)+"."+Rut.substring(3,6)+"."+Rut.substring(6,9)+"-"+Rut.substring(9,10);
                            break;

                    }
                    txtRut.setText(Rut);
                }
            }
        });
        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; any non-empty text, formatted or not, goes into the
                // login URL as it stands.
                if (txtRut.getText().length() > 0){
                    // The spinner stays up until ConexionExitosa or ConexionErronea hides it, or
                    // until the activity finishes after a successful login.
                    progress.setVisibility(View.VISIBLE);
                    // Volleys keeps one queue per process, created from the first context ever
                    // passed to getInstance.
                    volley = Volleys.getInstance(getApplication());
                    request = volley.getRequestQueue();
                    // The three-argument JsonObjectRequest sends a GET with no body. Both
                    // listeners run on the main thread, so they can touch the views directly.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(
                            Conexiones.UrlLogin(txtRut.getText().toString()),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    ConexionExitosa(jsonObject);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ConexionErronea();
                        }
                    });
                    // With caching off, every tap reaches the server instead of reusing a stored
                    // reply for the same URL.
                    jsonRequest.setShouldCache(false);
                    addToQueue(jsonRequest);
                }
                else {
                    // Empty field: OK puts focus back in the field, so leaving it later runs the
                    // formatting listener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Falta Informacion")
                            .setMessage("Debe Ingresar Su Rut")
                            .setIcon(android.R.drawable.ic_delete)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    txtRut.requestFocus();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

    }

    /**
     * cancelAll(this) matches the tag that addToQueue puts on each request. request stays null
     * until the first tap, hence the check.
     */
    @Override
    protected void onDestroy() {
        // What is still pending is dropped with the screen: its answer has no screen to show on.
        if (request != null) request.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Tags the request with this activity so onDestroy can cancel it. The null fallback reads
     * volley, which onClick sets before calling here. The retry policy starts at 3000 ms with 3
     * retries and Volley's default backoff multiplier of 1, so the timeout doubles each time. That
     * allows up to four attempts of 3, 6, 12 and 24 seconds before the error listener fires.
     */
    public void addToQueue(Request request){
        if (request != null){
            request.setTag(this);
            if (this.request == null){
                this.request = volley.getRequestQueue();
            }
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request.add(request);
        }
    }
    /**
     * An Id_Empleado above zero means the user was found; zero or negative shows the not-found
     * dialog. A missing key or non-numeric id throws JSONException before commit. In that case
     * nothing is saved and the connection-error dialog shows.
     */
    public void ConexionExitosa(JSONObject Json) {
        try{
            if(Json.getInt("Id_Empleado")>0){
                SharedPreferences  setting = getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt("Id_Empleado",Json.getInt("Id_Empleado"));
                // The reply's Nombres key is stored under the preference key Nombre.
                editor.putString("Nombre", Json.getString("Nombres"));
                editor.putString("Paterno", Json.getString("Paterno"));
                editor.putString("Materno", Json.getString("Materno"));
                // commit writes synchronously, so the values are stored before frmMenu starts and
                // before ServicioEjecucion's next poll reads Id_Empleado.
                editor.commit();
                Intent frm = new Intent(getApplicationContext(),frmMenu.class);
                startActivity(frm);

                // finish drops the login screen so Back from the menu does not return here. The
                // spinner is left as is because the screen goes away.
                finish();
            }
            else
            {
                progress.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("No Existe El Usuario")
                        .setMessage("No Existe El Usuario")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){

                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();

            }
        }
        catch (JSONException e) {
            progress.setVisibility(View.INVISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Error De Conexion")
                    .setMessage("A Ocurrido Un Error En La Comunicacion, Vuelva A Intentar")
                    .setIcon(android.R.drawable.ic_delete)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){

                        }
                    });
            AlertDialog alert=builder.create();
            alert.show();
        }

    }
    /**
     * Reached through the error listener once the retries run out or the server answers with an
     * error. OK only dismisses the dialog, so the user can tap again.
     */
    private void ConexionErronea() {
        progress.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Error De Conexion")
                .setMessage("A Ocurrido Un Error En La Comunicacion, Vuelva A Intentar")
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){

                    }
                });
        AlertDialog alert=builder.create();
        alert.show();
    }

}
