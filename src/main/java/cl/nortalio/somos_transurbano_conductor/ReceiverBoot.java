/*
 * Starts ServicioEjecucion on any broadcast this receiver gets, unless ActivityManager already
 * lists it as running; the intent's action is not checked.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBoot extends BroadcastReceiver {

    public ReceiverBoot() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!ServicioEjecucion.isServiceRunning(context,ServicioEjecucion.class)) {
            Intent pushIntent = new Intent(context, ServicioEjecucion.class);
            context.startService(pushIntent);

        }
    }
}
