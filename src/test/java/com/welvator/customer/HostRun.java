package com.welvator.customer;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welvator.customer.firebase.PushMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what the host does with work the app hands to the system: delivers pushes as FCM does,
 * runs started services and the work enqueued for JobIntentServices. Tests that use work() need
 * {@code @Config(shadows = HostRun.Jobs.class)}: Robolectric's own JobScheduler drops the work.
 */
public final class HostRun {
    private static final Set<Intent> run = Collections.newSetFromMap(new IdentityHashMap<>());

    private HostRun() {
    }

    /** Delivers each push (its data map) to the app's PushMessagingService as FCM does, then runs the work it enqueued. */
    public static void push(List<Map<String, String>> pushes) {
        for (Map<String, String> data : pushes) {
            Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .setClass(RuntimeEnvironment.getApplication(), PushMessagingService.class);
            for (Map.Entry<String, String> e : data.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            finish(Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1).get());
        }
        AppRun.settle();
        work();
    }

    /** Runs the services of this class that the app started and that have not run yet, then settles. */
    @SuppressWarnings("unchecked")
    public static void started(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : new ArrayList<>(shadowOf(app).getAllStartedServices())) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().equals(cls.getName()) && run.add(intent)) {
                finish(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            }
        }
        AppRun.settle();
    }

    /** Waits (up to 20 s) for a service that works on its own thread to stop itself, as it does when done. */
    private static void finish(Service service) {
        for (int i = 0; i < 400 && !shadowOf(service).isStoppedBySelf(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the work enqueued for JobIntentServices, each item on a worker thread as the host does, then settles. */
    @SuppressWarnings("unchecked")
    public static void work() {
        List<Object[]> items;
        synchronized (Jobs.work) {
            items = new ArrayList<>(Jobs.work);
            Jobs.work.clear();
        }
        for (Object[] item : items) {
            try {
                Class<?> cls = Class.forName(((ComponentName) item[0]).getClassName());
                Service service = Robolectric.buildService((Class<? extends Service>) cls).create().get();
                Method onHandleWork = cls.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                Throwable[] failed = new Throwable[1];
                Thread worker = new Thread(() -> {
                    try {
                        onHandleWork.invoke(service, item[1]);
                    } catch (Throwable e) {
                        failed[0] = e;
                    }
                });
                worker.start();
                worker.join();
                if (failed[0] != null) {
                    throw new IllegalStateException(failed[0]);
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppRun.settle();
    }

    /** What the call gives, run on a worker thread (as the app reads its database). */
    public static <T> T onWorker(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e);
        } finally {
            worker.shutdown();
        }
    }

    /** The JobScheduler of these tests: keeps the work items that Robolectric's own drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.add(new Object[]{job.getService(), item.getIntent()});
            }
            return super.enqueue(job, item);
        }
    }
}
