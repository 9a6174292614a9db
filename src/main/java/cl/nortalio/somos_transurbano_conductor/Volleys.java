package cl.nortalio.somos_transurbano_conductor;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Volleys {
    private static Volleys instancia = null;
    private RequestQueue mrequestqueue;

    private Volleys(Context contexto){
        mrequestqueue=Volley.newRequestQueue(contexto);
    }
    /*
     * Metodo para devolver la instancia de nuestro singleton si la instancia no existe se creada en el momento
     * retorna la unica instancia disponible.
     */
    public static Volleys getInstance(Context contexto)
    {
        if (instancia == null)
        {
            instancia = new Volleys(contexto);
        }
        return instancia;
    }
    /*
     * Metodo para devolver la cola de trabajo, la cual va encolando todos los request para luego ser ejecutadas.
     */
    public RequestQueue getRequestQueue()
    {
        return mrequestqueue;
    }


}
