/*
 * Application subclass that holds one shared string, cuShoCod, which is set and read through its
 * accessor pair.
 */
package ir.prirovio.and.pandorair;

import android.app.Application;

public class App extends Application {

    private String cuShoCod;

    @Override
    public void onCreate() {
        super.onCreate();
    }

public String get_cuShoCod(){
    return cuShoCod;
}

    public void set_cuShoCod(String dieVal){
        cuShoCod = dieVal;
    }



}
