package analytics;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SeslSeekBar;
import androidx.appcompat.widget.b1_2;
import androidx.appcompat.widget.o;
import androidx.appcompat.widget.x3_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.SeekBarPreference;

import app.dispatch.j_2;

import com.bumptech.glide.manager.l_2;
import com.google.android.material.behavior.SwipeDismissBehavior;

import d3.g_2;

import app.beltetra.ui.s0_2;
import app.beltetra.ui.u0_2;

import executor.LogExecutor;

import g0.d0_2;
import g0.e0_2;
import g0.p1_2;
import g0.q_2;
import g0.r0_2;
import g0.r1_2;

import h0.t_2;

import h2.e_2;

import j.k_2;
import j.z_2;

import j2.c0_2;
import j2.g0_2;
import j2.h0_2;
import j2.x_2;
import j2.y_2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import n4.JsonElement;
import n4.p_2;
import n4.s_2;
import n4.v_2;

import p3.h_2;

import q4.r_2;

import sender.LogSender;
import sender.SendLogTask;

import u.f_2;

import w2.m_2;

/**
 * One class serves many callback interfaces. kind records which constructor ran, and each method
 * casts target to the type it expects, so calling a method its target does not match throws
 * ClassCastException.
 */
public class Tracker implements k_2, z_2, b1_2, q_2, x3_2, x2.a_2, y_2, j2.a_2, g0_2, l_2, j_2, t_2, d4.a_2, n4.z_2, s_2 {
    /**
     * Assigned only by getInstance.
     */
    public static Tracker instance;
    public int kind;
    public Object target;

    public Tracker(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public Tracker() {
        kind = 16;
        target = new e_2(this);
    }

    /**
     * target becomes a LogSender only when every check passes. Any failure is only reported
     * through V and leaves target null, so sendLog later drops every log.
     */
    public Tracker(Application application, TrackerConfig config) {
        kind = 0;
        int i = 0;
        target = null;
        if (application == null) {
            com.bumptech.glide.c_2.V("context cannot be null");
        } else if (config == null) {
            com.bumptech.glide.c_2.V("Configuration cannot be null");
        } else if (TextUtils.isEmpty(config.trackingId)) {
            com.bumptech.glide.c_2.V("TrackingId is empty, set TrackingId");
        } else if (TextUtils.isEmpty(null) && !config.autoDeviceIdEnabled) {
            com.bumptech.glide.c_2.V("Device Id is empty, set Device Id or enable auto device id");
        } else if (!TextUtils.isEmpty(null)) {
            com.bumptech.glide.c_2.V("This mode is not allowed to set device Id");
        } else if (TextUtils.isEmpty(config.uiVersion)) {
            com.bumptech.glide.c_2.V("you should set the UI version");
        } else {
            i = 1;
        }
        if (i != 0) {
            target = new LogSender(application, config);
        }
    }

    /**
     * Kind 20 holds an empty ArrayDeque, kind 22 an ArrayList, and any other kind an h0.j_2.
     */
    public Tracker(int kind) {
        this.kind = kind;
        if (kind != 20) {
            if (kind != 22) {
                target = new h0.j_2(this);
                return;
            }
            target = new ArrayList<>();
            return;
        }
        char[] chars = m_2.a;
        target = new ArrayDeque<>(0);
    }

    public Tracker(r_2 typeAdapter) {
        this(28, typeAdapter);
    }

    /**
     * Big-endian view over bytes starting at position 0. limit must lie between 0 and
     * bytes.length, or Buffer.limit throws IllegalArgumentException.
     */
    public Tracker(byte[] bytes, int limit) {
        kind = 19;
        target = (ByteBuffer) ((Buffer) ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)).limit(limit);
    }

    public Tracker(Context context, GestureDetector.OnGestureListener listener) {
        this(context, listener, 0);
    }

    /**
     * The int argument is ignored.
     */
    public Tracker(Context context, GestureDetector.OnGestureListener listener, int i) {
        kind = 7;
        target = new s0_2(context, listener);
    }

    /**
     * Accepts only "data:image...;base64,<payload>" and throws IllegalArgumentException for any
     * other form. Base64.decode also throws it for a malformed payload, and a null url throws
     * NullPointerException.
     */
    public static ByteArrayInputStream decodeDataUrl(String url) {
        if (!url.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        // 44 is the comma. For "data:image/png;base64,..." it sits at index 21, so decoding starts
        // at 22.
        int indexOf = url.indexOf(44);
        if (indexOf == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }
        if (!url.substring(0, indexOf).endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        indexOf++;
        byte[] bytes = Base64.decode(url.substring(indexOf), 0);
        return new ByteArrayInputStream(bytes);
    }

    /**
     * When no instance exists, the failure goes to V. On "user" builds a Tracker with null
     * arguments is created under the class lock; its target stays null, so its logs are dropped.
     * Other builds get null.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            com.bumptech.glide.c_2.V("call after setConfiguration() method");
            if (!!Build.TYPE.equals("user")) {
                synchronized (Tracker.class) {
                    if (instance == null) {
                        instance = new Tracker((Application) null, (TrackerConfig) null);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public final void a(j.m_2 menu, boolean allMenusAreClosing) {
        if (menu instanceof j.g0_2) {
            menu.k().c(false);
        }
        z_2 callback = ((o) target).e;
        if (callback != null) {
            callback.a(menu, allMenusAreClosing);
        }
    }

    /**
     * target must be a d3.o or null. The flag 1 or 0 tells the reader whether a payload follows.
     */
    @Override
    public final void accept(Object client, Object source) {
        try {
            d3.o payload = (d3.o) this.target;
            g_2 clientBase = (f3.d_2) client;
            p3.c_2 taskSource = (p3.c_2) source;
            j3.a_2 service = (f3.a_2) clientBase.l();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.b);
            int value = j3.c_2.a;
            if (payload == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                payload.writeToParcel(parcel, 0);
            }
            try {
                // Transaction code 1 with flag 1 (FLAG_ONEWAY), hence no reply parcel. The parcel
                // is recycled even if transact throws.
                service.a.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            // The task is updated under its lock only after the transaction succeeds. task.b.e
            // runs outside the lock.
            h_2 task = taskSource.a;
            synchronized (task.a) {
                task.b();
                task.c = true;
                task.d = null;
            }
            task.b.e(task);
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked ones included, without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * The presenter's own menu c is never forwarded. Other menus go to callback e, or false is
     * returned when none is set.
     */
    @Override
    public final boolean b(j.m_2 menu) {
        Object target = this.target;
        j.m_2 ownMenu = ((o) target).c;
        boolean handled = false;
        if (menu == ownMenu) {
            return false;
        }
        o presenter = (o) target;
        ((j.g0_2) menu).A.getClass();
        presenter.getClass();
        z_2 callback = ((o) target).e;
        return callback != null ? callback.b(menu) : handled;
    }

    /**
     * Kind 14 expects an AssetManager target and kind 17 a Resources target. All other kinds build
     * h0_2 from this.
     */
    @Override
    public final x_2 c(c0_2 factory) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 14:
                return new j2.b_2((AssetManager) target, this);
            case 17:
                return new j2.l_2((Resources) target, factory.a(Uri.class, InputStream.class));
            default:
                return new h0_2(this);
        }
    }

    /**
     * When t(view) allows it, moves the view one full width aside and makes it transparent. With
     * direction 0 and e0_2.d(view) == 1, or direction 1 and it is not 1, the view moves left
     * (width 300 gives offset -300); otherwise it moves right by +300.
     */
    @Override
    public final boolean d(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;
        boolean canSwipe = behavior.t(view);
        int i = 0;
        if (canSwipe) {
            WeakHashMap viewMap = r0_2.a;
            int rtl;
            if (e0_2.d(view) == 1) {
                rtl = 1;
            } else {
                rtl = 0;
            }
            int direction = behavior.c;
            int toLeft = direction == 0 && rtl != 0 || direction == 1 && rtl == 0 ? 1 : i;
            int width = view.getWidth();
            view.offsetLeftAndRight(toLeft != 0 ? -width : width);
            view.setAlpha(0.0F);
            behavior.getClass();
            return true;
        }
        return false;
    }

    /**
     * Acts only when insets differ from the stored layout.p. The insets are always returned
     * unchanged.
     */
    @Override
    public final r1_2 e(View view, r1_2 insets) {
        CoordinatorLayout layout = (CoordinatorLayout) this.target;
        if (!f0.c_2.a(layout.p, insets)) {
            layout.p = insets;
            int inset = insets.d();
            boolean willNotDraw = true;
            int i = 0;
            boolean hasInset;
            if (inset > 0) {
                hasInset = true;
            } else {
                hasInset = false;
            }
            layout.q = hasInset;
            // Drawing stays enabled while d() is above zero or a background is set.
            layout.setWillNotDraw(hasInset || layout.getBackground() != null ? false : willNotDraw);
            p1_2 impl = insets.a;
            if (!impl.j()) {
                int childCount = layout.getChildCount();
                for (; i < childCount; i++) {
                    View childAt = layout.getChildAt(i);
                    WeakHashMap viewMap = r0_2.a;
                    if (d0_2.b(childAt) && ((f_2) childAt.getLayoutParams()).a != null && impl.j()) {
                        break;
                    }
                }
            }
            layout.requestLayout();
        }
        return insets;
    }

    /**
     * If the menu view's presenter reports j(), panel 108 is closed. Otherwise it is opened only
     * when onPreparePanel agrees.
     */
    @Override
    public final void f(j.m_2 menu) {
        u0_2 actionBar = (u0_2) this.target;
        ActionMenuView menuView = actionBar.n.a.a;
        int i;
        if (menuView != null) {
            o presenter = menuView.t;
            i = 1;
            if ((presenter != null && presenter.j() ? 1 : 0) == 0) {
                i = 0;
            }
        } else {
            i = 0;
        }
        if (i != 0) {
            actionBar.o.onPanelClosed(108, menu);
        } else if (actionBar.o.onPreparePanel(0, null, menu)) {
            actionBar.o.onMenuOpened(108, menu);
        }
    }

    @Override
    public final boolean g(j.m_2 menu, MenuItem item) {
        return false;
    }

    /**
     * d0 stays true from h until o clears it. While it is set, l skips user changes unless g0 is
     * set.
     */
    @Override
    public final void h(SeslSeekBar bar) {
        Object preference;
        Object current = preference = this.target;
        ((SeekBarPreference) preference).d0 = true;
        ((SeekBarPreference) current).getClass();
    }

    @Override
    public void i(int i) {}

    @Override
    public void j(int i) {}

    @Override
    public final com.bumptech.glide.load.data.e_2 k(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) target, uri, 1);
    }

    @Override
    public final void l(SeslSeekBar bar, int progress, boolean fromUser) {
        Object target = this.target;
        if (fromUser) {
            SeekBarPreference preference = (SeekBarPreference) target;
            if (preference.g0 || !preference.d0) {
                SeekBarPreference.D(preference, bar);
            }
        }
        ((SeekBarPreference) target).getClass();
    }

    @Override
    public final Object m() {
        y.c_2 holder;
        return new f2.m_2((a.a_2) (holder = (y.c_2) this.target).c, (f0.e_2) holder.d);
    }

    @Override
    public final void n(Typeface typeface) {
        b4.c_2 appearance = (b4.c_2) this.target;
        if (appearance.o(typeface)) {
            appearance.i(false);
        }
    }

    /**
     * Applies the value only when it differs from Z. For example, progress 5 with a0 10 against Z
     * 15 skips the update.
     */
    @Override
    public final void o(SeslSeekBar bar) {
        SeekBarPreference preference = (SeekBarPreference) this.target;
        preference.d0 = false;
        if (bar.getProgress() + preference.a0 != preference.Z) {
            SeekBarPreference.D(preference, bar);
        }
        preference.getClass();
    }

    @Override
    public final com.bumptech.glide.load.data.k_2 p(AssetManager manager, String path) {
        return new com.bumptech.glide.load.data.k_2(manager, path, 1);
    }

    public h0.g_2 createNodeInfo(int i) {
        return null;
    }

    public h0.g_2 findFocusedNode(int i) {
        return null;
    }

    /**
     * Only kind 21 appends its target, as a fragment.
     */
    @Override
    public final String toString() {
        switch (kind) {
            case 21:
                return super.toString() + "{fragment=" + (com.bumptech.glide.manager.j_2) target + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Reads a big-endian short at an absolute offset, or returns -1 when fewer than two bytes
     * remain past it. With limit 10, offset 8 reads and offset 9 gives -1. A stored value of -1
     * looks the same.
     */
    public final short getShort(int offset) {
        Object buffer;
        Object current = buffer = this.target;
        return (((ByteBuffer) buffer).remaining() - offset >= 2 ? 1 : 0) != 0 ? ((ByteBuffer) current).getShort(offset) : (short) -1;
    }

    public boolean performAction(int id, int action, Bundle arguments) {
        return false;
    }

    /**
     * Sending runs on the LogExecutor, and the map is handed over as is.
     */
    public final void sendLog(Map map) {
        h3.a_2.a("sendLog");
        try {
            // With a null target, getClass throws NullPointerException, which is caught below, so
            // the log is dropped without notice.
            LogSender sender = (LogSender) this.target;
            sender.getClass();
            LogExecutor.getInstance().execute(new SendLogTask(sender, map, 0));
        } catch (NullPointerException ignored) {}
    }

    /**
     * A null src maps to v_2.a. Any other object is written through the gson's g using its runtime
     * class.
     */
    public final JsonElement serialize(Object src) {
        p_2 gson = ((r_2) target).c;
        gson.getClass();
        JsonElement element;
        if (src == null) {
            element = v_2.a;
        } else {
            Class type = src.getClass();
            q4.h_2 writer = new q4.h_2();
            gson.g(src, type, writer);
            element = com.samsung.android.beltetra.R();
        }
        return element;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
