/*
 * Stand-in for the barcode scanner library's ZXingScannerView, which no registry here serves. The
 * camera is a device, so this view opens none: it keeps the ResultHandler and answers the calls
 * that the app makes. A decoded code, given to entregar(Result), reaches
 * ResultHandler.handleResult(Result) as the camera would deliver it: only while the preview runs,
 * which then stops until resumeCameraPreview or startCamera.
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
    private boolean mPreviewing;

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera(int cameraId) {
        mPreviewing = true;
    }

    public void stopCamera() {
        mPreviewing = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        mPreviewing = true;
    }

    /** A code decoded from the preview. */
    public void entregar(Result result) {
        if (mPreviewing && mResultHandler != null) {
            mPreviewing = false;
            mResultHandler.handleResult(result);
        }
    }
}
