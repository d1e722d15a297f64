package com.samsung.android.beltetra.start;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTrace;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import com.samsung.android.beltetra.main.BelteTraActivity;

import standin.account.AccountService;
import standin.camera2.ShadowBurstCaptureSession;
import standin.display.ShadowFoldState;
import standin.gif.GifService;
import standin.system.ShadowServiceStarts;
import standin.media.MediaProviderStandIn;

/** Run by {@link Start}: the host's part of a start, as a device would do it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String kind = System.getProperty("start.kind");
        if (kind.equals("broadcast")) {
            Intent intent = new Intent(System.getProperty("start.target")).setPackage(app.getPackageName());
            broadcast(intent);
            // The work it starts (WorkManager's workers, bound services) gets two seconds, as the launcher's start does.
            run(2000);
            System.out.println("broadcast " + intent.getAction() + " delivered");
            Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("started activity: " + (started == null ? "none" : started.getComponent()));
            return;
        }
        Activity activity = open(kind.equals("launcher") || kind.equals("tap") ? null : new Intent().setClassName(app, System.getProperty("start.target")));
        if (kind.equals("tap")) {
            // A tap on the launched screen's view of that id, as a user's, and the screen it opens.
            activity.findViewById(app.getResources().getIdentifier(System.getProperty("start.target"), "id", app.getPackageName())).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? activity : launch(next);
            run(500);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + activity.getComponentName().flattenToShortString()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");
        String png = System.getProperty("start.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /**
     * Delivers a broadcast to the app as the system does (am broadcast); a service the app then binds is created as on a
     * device. A receiver that recreates the screen waits for its renderer and its new window's first frame meanwhile.
     */
    public static void broadcast(Intent intent) throws InterruptedException {
        System.setProperty("robolectric.bindRealServices", "true");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        blocking(() -> shadowOf(Looper.getMainLooper()).idle());
    }
    private static final java.nio.file.Path STORAGE = new java.io.File(System.getProperty("java.io.tmpdir"),
            "beltetra-storage-" + ProcessHandle.current().pid()).toPath();

    /** The application of the app's process the last {@link #open} started in. */
    private static Application process;

    /** The controller of the activity the last {@link #open} left running, for its pause, resume and destroy. */
    public static ActivityController<? extends Activity> controller;

    /**
     * Starts the launcher's activity (intent null) or the given one as a device would, follows the app's forwarding
     * activities and gives the shown surfaces and the app's threads two seconds; returns the activity left running.
     */
    public static Activity open(Intent intent) throws Exception {
        // The GIF search, download and update-check services, on this machine (stubs/shadows/standin/gif).
        GifService.start();
        // As on a device, each activity gets its own context tied to its display (Activity.getDisplay()).
        System.setProperty("robolectric.createActivityContexts", "true");
        // As on a device, binding one of the app's services creates it and hands back its binder.
        System.setProperty("robolectric.bindRealServices", "true");
        // A fresh device: unfolded, no camera session running (the stand-ins keep static state across tests).
        ShadowFoldState.reset();
        ShadowBurstCaptureSession.reset();
        // A device's trace takes a section begun twice or ended unbegun (the app's threads race on them) without fault.
        ShadowTrace.doNotUseSetCrashOnIncorrectUsage(false);
        Application app = RuntimeEnvironment.getApplication();
        if (app != process) {
            // A new process of the app gets a new default event bus. One left by an earlier test may still count a
            // main-thread delivery whose message the looper's reset dropped, and then delivers nothing posted off it.
            process = app;
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        }
        // The maker's account app, as on a phone with no account signed in (stubs/shadows/standin/account).
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(AccountService.INTENT, AccountService.COMPONENT, new AccountService());
        SERVICES.clear();
        ShadowServiceStarts.STARTED.clear();
        // Online, as a device on Wi-Fi (the network services it reaches are the local stand-ins).
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        if (intent == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new AssertionError("the manifest has no launcher activity");
            }
            intent = main.setClassName(app, found.get(0).activityInfo.name);
            // The runtime permissions the app's permission screen asks for (manifest), as a user has granted them.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }
        addCameras(app);
        // MediaStore, the extended media table and the gallery's provider (stubs/shadows/standin/media).
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media;secmedia;com.sec.android.gallery3d.provider2");
        // App tracing is off, as on a device in use (Robolectric traces the app and fails on a section left open).
        ReflectionHelpers.callStaticMethod(Trace.class, "setAppTracingAllowed", ClassParameter.from(boolean.class, false));
        // Shared storage at one path for all the app's starts in this process, as on a device (the app keeps the path in statics).
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // Shared storage mounted with free room (1 GB), as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Activity activity = launch(intent);
        // An activity that forwards to another of the app's and finishes is followed, as the system would.
        for (int hops = 0; hops < 3 && activity.isFinishing(); hops++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            activity = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Vsync comes at the display's pace: a frame each 16 ms of the clock, which moves only as time passes here
        // (otherwise each frame the renderer thread asks for moves the clock on by itself).
        ShadowChoreographer.setPaused(true);
        // The window system gives each shown SurfaceView its surface; the app's threads then get two seconds to use it.
        showWindows();
        run(2000);
        return activity;
    }

    /** The screen the app recreated in place of the given one, once its preview runs (frames arrive). */
    public static BelteTraActivity recreated(Activity old) throws InterruptedException {
        assertTrue(old.isDestroyed());
        BelteTraActivity recreated = (BelteTraActivity) controller.get();
        assertNotSame(old, recreated);
        long frames = ShadowBurstCaptureSession.frames();
        assertTrue("the new screen's preview runs", runUntil(
                () -> recreated.engine.isPreviewing() && ShadowBurstCaptureSession.frames() > frames + 5, 10_000));
        return recreated;
    }

    /** Lets time pass, 100 ms at a time, until the condition holds or the given time is up; returns whether it holds. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        return done.getAsBoolean();
    }

    /** A finger drawn across the activity's window from (x0, y0) to (x1, y1), in window pixels; then 300 ms pass. */
    public static void stroke(Activity activity, float x0, float y0, float x1, float y1) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, y1, 0));
        run(300);
    }

    /** Lets the given time pass on the main looper's clock and the app's threads, a frame (16 ms) at a time. */
    public static void run(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            showWindows();
            runServices();
            Thread.sleep(16);
        }
    }

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /** What the system does with the app's services: those started are created and started, those stopped destroyed. */
    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = ShadowServiceStarts.STARTED.poll()) != null; ) {
            String name = intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())
                    ? null : intent.getComponent().getClassName();
            try {
                if (name != null && !SERVICES.containsKey(name)) {
                    SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(name + " is not in the build yet", e);
            }
            if (name != null) {
                SERVICES.get(name).startCommand(0, 1);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null : SERVICES.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /**
     * Runs a step of the main thread that waits for the app's threads (the activity's pause and destroy join the
     * renderer thread, which ends at its next vsync): the display's clock goes on a frame (16 ms) each 16 ms meanwhile,
     * as a device's vsync does while its main thread is busy.
     */
    public static void blocking(Runnable step) throws InterruptedException {
        Thread vsync = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(16);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                }
            } catch (InterruptedException done) {
                // the step has returned
            }
        }, "vsync");
        vsync.start();
        try {
            step.run();
        } finally {
            vsync.interrupt();
            vsync.join();
        }
    }

    /** The device's cameras in Robolectric's camera stand-in: a back camera "0" and a front camera "1". */
    public static void addCameras(Application app) {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        int[] facings = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int id = 0; id < facings.length; id++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facings[id]);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, id == 0 ? 90 : 270);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                    new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
            shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
            shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
            shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8.0f);
            shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                    new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
            Size[] sizes = {new Size(4000, 3000), new Size(1920, 1080), new Size(1440, 1080), new Size(1080, 1080),
                    new Size(1280, 720), new Size(960, 720), new Size(640, 480)};
            // The maker's vendor tags, which its camera HAL reports by these names.
            shadow.set(new CameraCharacteristics.Key<>("samsung.android.scaler.availablePreviewSizes", Size[].class), sizes);
            shadow.set(new CameraCharacteristics.Key<>("samsung.android.scaler.availableJpegPictureSizes", Size[].class), sizes);
            StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
            for (Size size : sizes) {
                // The map takes the HAL's formats: 0x22 private (preview), 0x23 YUV_420_888, 0x21 blob (JPEG).
                streams.addOutputSize(0x22, size).addOutputSize(0x23, size).addOutputSize(0x21, size);
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
            ((ShadowCameraManager) Shadow.extract(manager)).addCamera(Integer.toString(id), characteristics);
        }
    }

    private static final Set<View> SHOWN = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Each SurfaceView the app shows (a recreated screen's too) gets, once laid out, what the window system gives it;
     * one detached or no longer shown loses its surface (surfaceDestroyed), and gets it again when shown again.
     */
    private static void showWindows() {
        for (View view : new ArrayList<>(SHOWN)) {
            if (!view.isShown() && SHOWN.remove(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isLaidOut()) {
                createSurfaces(window);
            }
        }
    }

    /** What the window system does for a SurfaceView shown: surfaceCreated, then surfaceChanged at its size. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && SHOWN.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(component.getClassName() + " is not in the build yet", e);
        }
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
