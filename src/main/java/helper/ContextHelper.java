package helper;

import android.content.Context;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ContextHelper {

    /**
     * Wraps an activity's base context for ViewPump, so the interceptors installed in
     * MainApplication (the Calligraphy default font) apply to every view it inflates.
     */
    public static Context wrap(Context base) {
        return ViewPumpContextWrapper.wrap(base);
    }
}
