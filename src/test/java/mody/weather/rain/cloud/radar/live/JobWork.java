package mody.weather.rain.cloud.radar.live;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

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
}
