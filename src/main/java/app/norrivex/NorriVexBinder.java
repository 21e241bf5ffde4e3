/*
 * Wraps the NorriVexApiService so a client binding in the same process can reach the service
 * instance directly.
 */
package app.norrivex;

import android.os.Binder;

import com.qualario.Dashie.norrivex.NorriVexApiService;

/**
 * Binder for local (same-app) service binding.
 */
public final class NorriVexBinder extends Binder {
    public final NorriVexApiService apiService;

    public NorriVexBinder(NorriVexApiService apiService) {
        this.apiService = apiService;
    }
}
