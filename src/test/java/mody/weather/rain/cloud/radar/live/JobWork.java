package mody.weather.rain.cloud.radar.live;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import android.support.v4.app.JobIntentService;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The job scheduler of every test (robolectric.properties), keeping the work that
 * JobIntentService.enqueueWork hands it, which Robolectric's scheduler drops, with the job's
 * service as its component; a test then runs that work as the job system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<Intent> work = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(new Intent(item.getIntent()).setComponent(job.getService()));
        return super.enqueue(job, item);
    }

    /**
     * Runs one piece of work as JobIntentService does: the service is created, onHandleWork runs
     * on a worker thread while the main looper goes on, then the service is destroyed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void run(Intent intent) throws Exception {
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        ServiceController controller = Robolectric.buildService((Class) Class.forName(intent.getComponent().getClassName()), intent).create();
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(controller.get(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        Assert.assertTrue(AppRun.until(() -> !worker.isAlive()));
        controller.destroy();
    }
}
