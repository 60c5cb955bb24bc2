// Stand-in for the org.cloudstack framework, which can't be had: only the members this plug-in calls.
package org.cloudstack.jobs.persistence;

import org.cloudstack.jobs.persistence.model.JobAttributes;

/**
 * A job that PersistentJobsService persists and restores after a restart.
 */
public interface PersistentJob
{
    public boolean canIPersistNow();

    public JobAttributes persistJob();

    public void restoreJob( JobAttributes attr );
}
