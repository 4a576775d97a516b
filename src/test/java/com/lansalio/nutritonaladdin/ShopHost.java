package com.lansalio.nutritonaladdin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lansalio.nutritonaladdin.database.AppDatabase;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the tests: Picasso's provider, the main looper, a shop stand-in to
 * talk to, and a fresh database for each test. Helpers find what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopHost {
    /**
     * Sees each connection that the app opens. While held, a connection waits; while down, it
     * fails as with no network (nothing listens on port 1).
     */
    protected static class Network extends ProxySelector {
        /**
         * Copy-on-write lists, because connecting threads append while the test thread reads.
         */
        final List<URI> asked = new CopyOnWriteArrayList<>();
        final List<URI> failed = new CopyOnWriteArrayList<>();
        /**
         * Volatile, because the test thread sets these and connecting threads read them.
         */
        volatile boolean held, down;

        @Override
        public List<Proxy> select(URI uri) {
            asked.add(uri);
            // While held is set, the connecting thread spins inside select and its connection
            // cannot start.
            while (held) {
                Thread.yield();
            }
            return Collections.singletonList(down ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            failed.add(uri);
        }

        /** The schemes that the requests for this page went over. */
        Set<String> schemes(String page) {
            // A TreeSet gives sorted, distinct schemes, so a page fetched twice over https
            // compares equal to a singleton set.
            Set<String> schemes = new TreeSet<>();
            for (URI uri : asked) {
                // The slash keeps "getOrderHistory.php" from matching a path ending in
                // "/getOrderHistoryProduct.php".
                if (uri.getPath().endsWith("/" + page)) {
                    schemes.add(uri.getScheme());
                }
            }
            return schemes;
        }

        boolean failed(String page) {
            for (URI uri : failed) {
                if (uri.getPath().endsWith("/" + page)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Static and installed as the process-wide default, so it outlives each test and is reset in
     * setUpHost.
     */
    protected static final Network network = new Network();
    protected MainActivity activity;

    @Before
    public void setUpHost() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        network.asked.clear();
        network.failed.clear();
        network.held = false;
        network.down = false;
        ProxySelector.setDefault(network);
        // nav_index is static on MainActivity and would otherwise carry over from the previous
        // test.
        MainActivity.nav_index = 0;
        // Tries a connection every 200 ms for up to 60 s; try-with-resources closes each
        // successful probe at once.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("the shop stand-in (stubs/shop_server.py) is not running", notYet);
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void closeDatabase() throws Exception {
        // INSTANCE is read and cleared by reflection, so the next db() or app access opens the
        // database anew instead of reusing a closed one.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    protected AppDatabase db() {
        // Goes through the app's own accessor, so tests see the same instance the app writes to.
        return AppDatabase.getAppDatabase(activity);
    }

    /** Launches MainActivity and waits until the catalogue and the banners are stored. */
    protected MainActivity start() {
        // setup() takes the activity through create and resume. The wait then needs stored
        // products and a "banner" key in the "user" preferences, both of which arrive
        // asynchronously.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> db().productDAO().getAllData().size() > 0
                && activity.getSharedPreferences("user", 0).contains("banner"));
        return activity;
    }

    /** Runs the main looper, with the clock, until done holds. */
    protected static void waitFor(Callable<Boolean> done) {
        // Each round advances the main looper by 10 ms of its clock and sleeps 10 ms of real time
        // for background threads. An AssertionError from fail is not an Exception, so it escapes
        // unwrapped.
        long deadline = System.currentTimeMillis() + 20_000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        // Idling after the click lets work posted by the click run before the caller asserts.
        idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Every TextView shown in any window, dialogs and snackbars included. */
    @SuppressWarnings("unchecked")
    protected static List<TextView> texts() {
        List<TextView> found = new ArrayList<>();
        try {
            // WindowManagerGlobal's private mViews holds each window's root, dialogs included. It
            // is copied first so windows added during the walk do not disturb it.
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()))) {
                collect(root, found);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // isShown also checks ancestors, so hidden layouts and pages not on screen are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    protected static boolean shows(String text) {
        for (TextView view : texts()) {
            // Matches the whole text exactly, not a part of it.
            if (view.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a text to show, as a snackbar's or a list's. */
    protected static void waitToShow(String text) {
        waitFor(() -> shows(text));
    }

    protected SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    /** Picks a drawer entry, as a tap on it would. */
    protected void open(int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // performIdentifierAction runs the item's selection handling as a tap would, and idle lets
        // the fragment swap complete.
        idle();
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The names that a list's rows show. */
    protected static List<String> names(View list) {
        // Idles first so pending adapter changes are laid out. Only attached rows are read, and
        // each must hold an R.id.name TextView.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            names.add(text(((ViewGroup) list).getChildAt(i), R.id.name));
        }
        return names;
    }

    /** The list row that shows this text. */
    protected static View row(String text) {
        // Takes the first matching text in window order, then climbs to the ancestor whose parent
        // is the RecyclerView, which is the row itself.
        for (TextView view : texts()) {
            if (view.getText().toString().equals(text)) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
