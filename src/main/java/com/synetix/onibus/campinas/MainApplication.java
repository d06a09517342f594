package com.synetix.onibus.campinas;

import Q.b_2;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import com.synetix.onibus.campinas.util.NotificationHelper;

import r3.f_2;

public class MainApplication extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();

        // Installs the font interceptor once per process, before any activity inflates views, so
        // text views default to the bundled regular font.
        f_2.e(
                f_2.c()
                        .a(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/VarelaRound-Regular.ttf")
                                        .setFontAttrId(2130969073)
                                        .build()))
                        .b());

        // Receives the application itself as context.
        NotificationHelper.getInstance().initialize(MainApplication.this);
    }
}
