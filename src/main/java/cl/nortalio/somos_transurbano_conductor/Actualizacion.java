/*
 * Downloads the app's APK and records where it was saved. Descargar enqueues the download with the
 * system DownloadManager, placing it in an "apk" folder under the app's external files directory,
 * and keeps the returned id. registrar must register a receiver with this object's completion
 * filter before the download ends. onReceive then checks the download's status and, on success,
 * saves the local path under "archivo" in the "RYECONDUCTOR" preferences. Descargar must run
 * before onReceive, because onReceive uses the manager and id that Descargar sets.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;

public class Actualizacion extends BroadcastReceiver {

    /**
     * my_Context and my_activity both hold the activity given to the constructor; the context is
     * used for services and receiver registration, the activity for preferences.
     */
    private Context my_Context;
    private Activity my_activity;
    DownloadManager my_Download;
    IntentFilter my_filter;
    /**
     * Boxed id returned by enqueue; it stays null until Descargar runs, and it is unboxed when
     * passed to setFilterById.
     */
    private Long idDescarga;

    public Actualizacion(Activity activity)
    {
        my_Context=activity;
        my_activity=activity;

         // The filter matches only ACTION_DOWNLOAD_COMPLETE, so a receiver registered through
         // registrar hears only finished downloads.
         my_filter=new IntentFilter();
         my_filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action =  intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        {

           // The broadcast's own download id is read and discarded; the query below selects the
           // row by idDescarga instead.
           intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

           DownloadManager.Query query = new DownloadManager.Query();
           query.setFilterById(idDescarga);
           Cursor c = my_Download.query(query);
            // An empty cursor (no row for that id) skips the status check, and the cursor is still
            // closed.
            if(c.moveToFirst()){
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){

                    String uriString =c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Every occurrence of "file:/" is removed from the local URI text before the
                    // result is stored as a path.
                    uriString=uriString.replace("file:/","");

                    SharedPreferences preferences=my_activity.getSharedPreferences("RYECONDUCTOR",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("archivo",uriString);
                    // commit writes the preference synchronously, so the path is on disk when
                    // onReceive returns.
                    editor.commit();
                }
            }
            c.close();


        }
    }

    public void Descargar()
    {
        my_Download = (DownloadManager) my_Context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request my_Request = new DownloadManager.Request(Uri.parse(Conexiones.UrlActualizar()));
        String extension = MimeTypeMap.getFileExtensionFromUrl(Conexiones.UrlActualizar());
        // The file name is guessed from the update URL, with the URL's own extension passed as the
        // MIME hint.
        String fileName = URLUtil.guessFileName(Conexiones.UrlActualizar(), null, extension);
        String PATH = my_Context.getExternalFilesDir(null).getAbsolutePath();
        // The "apk" subfolder is created up front if absent; it has the same name as the
        // destination folder used below.
        File miFile = new File(PATH, "apk");
        boolean isCreada = miFile.exists();
        if (!isCreada) {
            miFile.mkdirs();
        }

        my_Request.setDestinationInExternalFilesDir(my_Context, "apk", fileName);

        // enqueue returns the id that onReceive later uses to find this download's row.
        idDescarga =my_Download.enqueue(my_Request);
    }

    /**
     * The receiver passed in is registered with this instance's filter, so any Actualizacion
     * object can be attached.
     */
    public void registrar(Actualizacion actu)
    {

        my_Context.registerReceiver(actu,my_filter);
    }

    public void borrarRegistro(Actualizacion actu)
    {

        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered
        // through this context.
        my_Context.unregisterReceiver(actu);
    }
}
