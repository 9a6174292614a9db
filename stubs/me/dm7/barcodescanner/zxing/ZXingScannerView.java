/*
 * Stand-in for the barcode scanner library's ZXingScannerView, which no registry here serves. The
 * camera is a device, so this view opens none: it keeps the ResultHandler and answers the calls
 * that the app makes. A decoded code reaches ResultHandler.handleResult(Result) as the camera
 * would deliver it.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.Result;

public class ZXingScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera(int cameraId) {
    }

    public void stopCamera() {
    }
}
