package com.solrivo.videodownloaderforfacebook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrivo.videodownloaderforfacebook.activities.MainActivity;
import com.solrivo.videodownloaderforfacebook.model.StringsData;
import com.squareup.picasso.Picasso;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Starts the app as Android does (the manifest's Application, then MainActivity). Statics outlive a
 * test in Robolectric's sandbox: Picasso's singleton is cleared for the next Application, and the
 * download folders, fixed at class load, are made again in this test's storage.
 */
public class AppRule extends ExternalResource {

    public ActivityController<MainActivity> controller;

    @Override
    protected void before() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        new File(StringsData.DownLoadPathThumb).mkdirs();
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks' background threads, idling the main looper between. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
    }
}
