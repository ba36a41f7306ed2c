package com.prirabex.subx;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prirabex.subx.rkst.DatabaseUtil;
import com.prirabex.subx.rkst.MainActivity;
import com.prirabex.subx.rkst.R;
import com.prirabex.subx.service.KbService;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The harness's part of the device: the app's /data/data folder, the system's start of KbService,
 * and the stand-in server (on a copy of stubs/data, one per test JVM).
 */
public final class App {
    public static final Path LINK = Paths.get("/data/data/com.prirabex.subx.rkst");
    private static HttpsServer server;
    private static Path data;
    /** The system holds a started service; KbService's handler holds it only weakly. */
    private static final List<KbService> SERVICES = new ArrayList<>();

    private App() {
    }

    /** The stand-in's data folder; a test may change its files. */
    public static Path standIn() throws Exception {
        if (server == null) {
            data = Files.createTempDirectory("standin");
            Path from = Paths.get(System.getProperty("standin.data"));
            try (Stream<Path> files = Files.walk(from)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Path to = data.resolve(from.relativize(f).toString());
                    if (!Files.exists(to)) Files.copy(f, to);
                }
            }
            server = StandInServer.start(data);
        }
        return data;
    }

    /**
     * Starts MainActivity as the launcher does, then KbService as the system would, and lets their
     * fetches from the stand-in land (notice time stored, bank update run).
     */
    public static ActivityController<MainActivity> start() throws Exception {
        standIn();
        Files.createDirectories(LINK.getParent());
        Files.deleteIfExists(LINK);
        Files.createSymbolicLink(LINK, context().getDataDir().toPath());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        reopenDatabases();
        SERVICES.add(Robolectric.buildService(KbService.class).create().get());
        idleUntil(() -> config().contains("notimes") && config().contains("sqlno"));
        return main;
    }

    /** DatabaseUtil opens the files once per JVM: point it at this run's files. */
    private static void reopenDatabases() throws Exception {
        for (String name : new String[]{"dbbase", "userdb"}) {
            Field field = DatabaseUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Constructor<DatabaseUtil> constructor = DatabaseUtil.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = DatabaseUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Builds the screen that `from` started last, from the intent it built. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view of the pager's current page. */
    public static View page(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.content);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences config() {
        return context().getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
