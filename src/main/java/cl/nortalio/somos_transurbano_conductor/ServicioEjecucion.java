/*
 * Background service that polls the server every two minutes for trips awaiting confirmation for
 * the Id_Empleado stored at login. onCreate starts MyTarea, whose background thread runs
 * Confirmar's loop while funcionando is true. Each pass queues a Volley request whose reply
 * arrives on the main thread in TerminoPositivo. TerminoPositivo parses the trips, saves them
 * through BaseDatos and opens frmConfirmacion. onDestroy clears funcionando and cancels the task
 * to stop the loop.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioEjecucion extends Service {
    public Intent inte;
    MyTarea Hilo;
    public ServicioEjecucion() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        contx = this;
        funcionando = true;
        Hilo = new MyTarea();
        Hilo.execute();
    }

    /**
     * Looks for the class name among the services ActivityManager reports; Integer.MAX_VALUE puts
     * no cap on how many are listed.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass){
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if(service.service.getClassName().equals(serviceClass.getName())){
                return true;
            }
        }
        return false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        funcionando = true;
        inte=intent;
        return Service.START_STICKY;
    }
    @Override
    public void onDestroy() {
        // Clearing funcionando ends both loops at their next check. cancel(true) interrupts the
        // worker thread, so a pending two-minute sleep throws and is swallowed, and the loop then
        // sees false right away.
        funcionando = false;
        Hilo.cancel(true);
        super.onDestroy();
    }
    public boolean funcionando = false;
    public Context contx;
    Volleys volley2;
    RequestQueue request2;
    private Thread workerThread = null;
    /**
     * Runs on the AsyncTask thread and only queues a request each pass without waiting for the
     * reply. The employee id is reread every pass, so a login after the service started is picked
     * up on the next pass; with none stored it is 0.
     */
    private void Confirmar() {
        while (funcionando) {
            // Any exception while building or queueing the request is swallowed so one failed pass
            // does not end the loop.
            try {

                int Id_Empleado = getSharedPreferences("RYECONDUCTOR",Context.MODE_PRIVATE).getInt("Id_Empleado",0);
                volley2 = Volleys.getInstance(getApplication());
                request2 = volley2.getRequestQueue();
                JsonArrayRequest jsonRequest = new JsonArrayRequest(
                        Conexiones.UrlBuscarConfirmaciones(Id_Empleado),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray jsonObject) {
                                TerminoPositivo(jsonObject);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error is discarded; the next pass simply asks again.
                        volleyError.toString();
                    }
                });
                jsonRequest.setShouldCache(false);
                addToQueue2(jsonRequest);
            }
            catch (Exception ex){

            }
            try {
                // 2*60000 ms is a two-minute pause, counted from when the request was queued, not
                // from its reply.
                Thread.sleep(2*60000);
            }
            catch (Exception ex){

            }
        }
    }
    /**
     * Builds one ViajeDto per array element. An element missing any read key, or holding a
     * non-numeric Id_Viaje or Tipo, throws inside the loop and is skipped on its own. Example:
     * three elements where the second lacks Tipo give a list of two.
     */
    public void TerminoPositivo(JSONArray response){

        if(response.length()>0){
            List<ViajeDto> lista=new ArrayList<>();
            for (int i=0; i < response.length(); i++){
                try {
                    JSONObject dt=response.getJSONObject(i);
                    ViajeDto dto=new ViajeDto();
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
                    dto.setTipo(dt.getInt("Tipo"));
                    lista.add(dto);
                }
                catch (JSONException e){

                }
            }
            // Only a non-empty list is stored and opens frmConfirmacion, so every poll that
            // returns valid trips brings that screen up again.
            if(lista.size()>0){
                BaseDatos db=new BaseDatos(getApplicationContext());
                db.IngresarViajesPorConfirmar(lista);
                Intent i=new Intent(contx,frmConfirmacion.class);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context;
                // contx is this service, set in onCreate.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(i);
            }
        }
    }
    /**
     * Same tagging, null fallback and retry policy as MainActivity.addToQueue (3000 ms, 3
     * retries), with the service as tag. volley2 is set in Confirmar before this is called.
     */
    public void addToQueue2(Request request){
        if (request != null){
            request.setTag(this);
            if (this.request2 == null){
                this.request2 = volley2.getRequestQueue();
            }
            request.setRetryPolicy(new DefaultRetryPolicy(
                    3000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.request2.add(request);
        }
    }

    /*
        Hilo de AsyncTask - Trabajo en background
     */
    private class MyTarea extends AsyncTask<String, String, String> {
        int confi=1;
        private boolean entr = true;
        @Override
        protected void onPreExecute() {
            // Metodo llamado antes de comenzar el background
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            if (entr) {
                // Confirmar returns only once funcionando is false, so this outer loop ends
                // together with it.
                while (funcionando) {
                    getSharedPreferences("RYECONDUCTOR", Context.MODE_PRIVATE);
                    Confirmar();
                }
            }

            return null; }
        @Override
        protected void onProgressUpdate(String... values) {
            switch (values[0]){
                case "Subir_Posicion":
                    break;
                case "Confirmacion":
                    break;
            }

        }
        @Override
        protected void onCancelled() {
            // Metodo es llamado si la tarea fue cancelada desde fuera
            super.onCancelled();
        }
    }

}
