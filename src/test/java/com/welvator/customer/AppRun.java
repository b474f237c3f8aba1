package com.welvator.customer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: the launcher activity from the manifest, the main looper with the
 * clock going on, and each screen that an activity starts.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the activity that the manifest names as the launcher, once installed as Android would. */
    public static Activity launch() {
        install();
        bindServices();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** The permissions of the manifest that Android grants at install, without asking. */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
            Manifest.permission.NFC, Manifest.permission.RECEIVE_BOOT_COMPLETED);

    /** What Android does at install and start: grants the normal permissions, creates the providers. */
    @SuppressWarnings("unchecked")
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            for (String permission : info.requestedPermissions) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
            for (ProviderInfo provider : info.providers != null ? info.providers : new ProviderInfo[0]) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app bind the services of its manifest that answer onBind, as Android would:
     * Robolectric itself connects every bind to a null binder.
     */
    @SuppressWarnings("unchecked")
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
                if (!info.name.startsWith("com.welvator.") || cls.getMethod("onBind", Intent.class).getDeclaringClass() != cls) {
                    continue;
                }
                Intent intent = new Intent(app, cls);
                IBinder binder = service(cls).onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one instance of each service that the app binds or starts, created on first use. */
    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();

    private static Service service(Class<? extends Service> cls) {
        Service service = SERVICES.get(cls);
        if (service == null || RuntimeEnvironment.getApplication() != service.getApplication()) {
            service = Robolectric.buildService(cls).create().get();
            SERVICES.put(cls, service);
        }
        return service;
    }

    /** Runs the services that the app started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            try {
                service((Class<? extends Service>) Class.forName(name.getClassName())).onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the pending job of this tag on a worker thread, as the platform's job service would. */
    public static Job.Result runJob(String tag) throws Exception {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        Service service = Robolectric.buildService(PlatformJobService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(service, new JobCat(tag), request.getJobId());
        return Executors.newSingleThreadExecutor().submit(() -> common.executeJobRequest(common.getPendingRequest(true, true), null)).get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with the clock going on, while background work answers. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            runStartedServices();
        }
    }

    /** Settles, then starts the screen that the activity started, if any, and settles again; returns the one shown. */
    public static Activity follow(Activity activity) {
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            // a request that the system answers, such as a permission request
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            return activity;
        }
        Activity shown = start(next);
        settle();
        return shown;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
