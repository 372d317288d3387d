package name.cyvoria.android.pibalance;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.licensing.ProUnlocker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part that Robolectric leaves to the caller: it runs background tasks, started
 * services and the main looper the way the system would.
 */
public final class AppHost {

    private static android.app.Application runningFor;
    private static final Map<String, Service> running = new HashMap<>();

    /**
     * Robolectric gives every test a new application in one process, so the process-wide holders
     * are opened again for it, as at a new start of the app.
     */
    public static void newProcess() {
        DatabaseHolder.reset();
        ProUnlocker.loadProStatus(RuntimeEnvironment.getApplication());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        inlineBackgroundWork();
    }

    /**
     * A device with a ready SIM, which the store and database then use, as after a start with it.
     */
    public static void insertSim() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("25501");
        shadowOf(telephony).setSimSerialNumber("8938001");
        BalanceProvider.init(app);
        DatabaseHolder.reset();
    }

    /**
     * AsyncTasks run their background part inline; their results still go through the looper.
     */
    public static void inlineBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs every service started so far, and those they start in turn. A plain service is created
     * once and then only receives its start commands.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (runningFor != app) {
            runningFor = app;
            running.clear();
        }
        idle(0);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Class<?> type = Class.forName(name);
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
            } else if (running.containsKey(name)) {
                running.get(name).onStartCommand(intent, 0, 1);
            } else {
                running.put(name, Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1).get());
            }
            idle(0);
        }
    }

    public static Service runningService(Class<? extends Service> type) {
        return running.get(type.getName());
    }
}
