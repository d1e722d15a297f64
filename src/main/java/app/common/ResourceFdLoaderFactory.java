/*
 * Serves as both a loader factory and a data fetcher for raw resource file descriptors. build
 * picks a loader by the type given at construction, and the fetcher side opens a raw resource as
 * an AssetFileDescriptor and later closes it. Static helpers check a package's single signing
 * certificate against KnownCertificates, and another loads a class by name through reflection.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.util.Log;

import app.loader.Binder2;
import app.loader.BinderFactory;
import app.loader.ContextLoader;
import app.loader.DataFetcher;
import app.loader.ModelLoaderFactory;
import app.loader.ResourceLoader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class ResourceFdLoaderFactory implements ModelLoaderFactory, DataFetcher {
    public static ResourceFdLoaderFactory sInstance;
    public final int type;

    public final Context context;

    public ResourceFdLoaderFactory(Context context, int i) {
        this.type = i;
        this.context = context;
    }
    /**
     * Always uses type 0 and keeps the application context rather than the one passed in.
     */
    public ResourceFdLoaderFactory(Context context) {
        this.type = 0;
        Context applicationContext2 = context.getApplicationContext();
        this.context = applicationContext2;
    }

    public static void loadModule(String className) {
        Class<?> clazz;
        // A missing class becomes IllegalArgumentException, and each reflective failure while
        // calling the no-argument constructor is rethrown through throwInstantiationError.
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
        }
        Object module = null;
        try {
            module = clazz.getDeclaredConstructor().newInstance();
        } catch (InstantiationException e2) {
            throwInstantiationError(clazz, e2);
        } catch (IllegalAccessException e3) {
            throwInstantiationError(clazz, e3);
        } catch (NoSuchMethodException e4) {
            throwInstantiationError(clazz, e4);
        } catch (InvocationTargetException e5) {
            throwInstantiationError(clazz, e5);
        }
        // Any instantiated class is rejected.
        throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
    }

    public static void throwInstantiationError(Class<?> clazz, ReflectiveOperationException e) {
        throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e);
    }

    public static final GoogleCertificate matchSignature(PackageInfo packageInfo, GoogleCertificate... GoogleCertificateArr) {
        Signature[] signatureArr = packageInfo.signatures;
        // A package with null signatures, or with any count other than exactly one, yields null
        // rather than a match.
        if (signatureArr == null) {
            return null;
        }
        if (signatureArr.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        GoogleCertificate google = new SignedCertificate(packageInfo.signatures[0].toByteArray());
        // Returns the first candidate equal to the package's certificate, so the order of the
        // argument array decides which one is returned if several match.
        for (int i = 0; i < GoogleCertificateArr.length; i++) {
            if (GoogleCertificateArr[i].equals(google)) {
                return GoogleCertificateArr[i];
            }
        }
        return null;
    }

    public static final boolean isGoogleSigned(PackageInfo packageInfo) {
        // A null PackageInfo or null signatures gives false before matchSignature is called.
        return (packageInfo == null || packageInfo.signatures == null || matchSignature(packageInfo, KnownCertificates.knownCertificates) == null) ? false : true;
    }

    @Override
    public final Class getDataClass() {
        return AssetFileDescriptor.class;
    }

    @Override
    public final Binder2 build(BinderFactory factory) {
        // Type 1 uses this object as the fetcher, type 2 builds a ContextLoader, and type 0 or any
        // other value wraps the factory's Integer-to-AssetFileDescriptor loader.
        switch (this.type) {
            case 1:
                return new ResourceLoader(this.context, this);
            case 2:
                return new ContextLoader(this.context, 0);
            default:
                return new ResourceLoader(this.context, factory.build(Integer.class, AssetFileDescriptor.class));
        }
    }

    @Override
    public final void close2(Object obj) throws IOException {
        ((AssetFileDescriptor) obj).close();
    }

    @Override
    public final Object loadResource(Resources resources, int i, Resources.Theme theme) {
        // openRawResourceFd works only for resources stored uncompressed; others make it throw
        // Resources.NotFoundException.
        return resources.openRawResourceFd(i);
    }
}
