/*
 * Checks RewardedInterstitialLoader.run from the outside under Robolectric. Each case builds a
 * loader with unit id "unit" and a request supplier, runs it, drains the main looper so posted
 * callbacks fire, then inspects the failures the callback collected and the log.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardedInterstitialLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback, one entry for each reported failure.
     */
    private final List<LoadAdError> errors = new ArrayList<>();
    private final AdLoadCallback callback = new AdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            errors.add(error);
        }
    };

    @Test
    public void run_reportsTheLoadAnswerToTheCallback() {
        new RewardedInterstitialLoader(context, "unit", () -> new AdRequest.Builder().build(), callback).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors.size());
        // Under Robolectric the load is expected to answer with no fill, and that arrives as the
        // single failure.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, errors.get(0).getCode());
    }

    @Test
    public void run_reportsAnIllegalStateExceptionInsteadOfThrowing() {
        IllegalStateException failure = new IllegalStateException("no request");
        // This supplier throws when asked, so the exception surfaces inside run.
        new RewardedInterstitialLoader(context, "unit", () -> { throw failure; }, callback).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The exception does not reach the callback; it is logged once under tag "Ads" with the
        // same throwable instance.
        assertTrue(errors.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        assertEquals(1, logs.size());
        assertEquals("RewardedInterstitialAd.load", logs.get(0).msg);
        assertSame(failure, logs.get(0).throwable);
    }
}
