package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (the manifest's Application, then MainActivity). Statics outlive a
 * test in Robolectric's sandbox: the download folders (fixed at class load) are emptied and made
 * again, the Firestore stand-in emptied, and Picasso's singleton cleared for the next Application.
 */
public class AppRule extends ExternalResource {

    private HttpServer server;
    /** Whether the whole body went out, by path, once its handler has ended. */
    public final Map<String, Boolean> sent = new ConcurrentHashMap<>();

    @Override
    protected void before() throws Exception {
        delete(new File(StringsData.DownLoadPath));
        new File(StringsData.DownLoadPathThumb).mkdirs();
        for (String collection : new String[]{"videos1", "blocked"}) {
            for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
                document.getReference().delete();
            }
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop(0);
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while AsyncTasks run on their threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Serves body on 127.0.0.1 and returns its URL. With a gate, half the body is sent, then the
     * rest once the gate opens. Cut sends the body in chunks and drops the connection after the
     * first half, as a network error does.
     */
    public String serve(String path, byte[] body, CountDownLatch gate, boolean cut) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            boolean whole = false;
            try {
                exchange.sendResponseHeaders(200, cut ? 0 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body, 0, body.length / 2);
                out.flush();
                if (cut) {
                    throw new IOException("connection dropped");
                }
                if (gate != null) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
                out.close();
                whole = true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                sent.put(path, whole);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
