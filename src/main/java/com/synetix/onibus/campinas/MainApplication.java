/*
 * Runs once per process start: installs a ViewPump interceptor that applies Calligraphy fonts to
 * inflated views, using the Varela Round asset as the default and reading a per-view override from
 * the fontPath attribute. It then asks NotificationHelper's singleton to create the notification
 * channel, with this application as context.
 */
package com.synetix.onibus.campinas;

import android.app.Application;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import com.synetix.onibus.campinas.util.NotificationHelper;

import io.github.inflationx.viewpump.ViewPump;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/VarelaRound-Regular.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                        .build());

        NotificationHelper.getInstance().createNotificationChannel(this);
    }
}
