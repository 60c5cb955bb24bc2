// Stand-in for the org.cloudstack framework, which can't be had: only the members this plug-in calls.
package org.cloudstack.jobs.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cloudstack.jobs.persistence.model.JobAttributes;

/**
 * Keeps the live persistent jobs, persists them and restores them from their attributes.
 */
public class PersistentJobsService
{
    private List jobs = new ArrayList();

    public synchronized void registerJob( PersistentJob job )
    {
        jobs.add( job );
    }

    public synchronized void removeJob( PersistentJob job )
    {
        jobs.remove( job );
    }

    /**
     * Returns the attributes of each registered job that can be persisted now.
     */
    public synchronized List persistJobs()
    {
        List attrs = new ArrayList();
        for ( Iterator iter = jobs.iterator(); iter.hasNext(); )
        {
            PersistentJob job = (PersistentJob)iter.next();
            if ( job.canIPersistNow() )
            {
                attrs.add( job.persistJob() );
            }
        }
        return attrs;
    }

    /**
     * Makes a job of the type that the attributes name and lets it restore itself from them.
     */
    public void restoreJob( JobAttributes attr ) throws Exception
    {
        PersistentJob job = (PersistentJob)Class.forName( attr.getType() ).getDeclaredConstructor().newInstance();
        job.restoreJob( attr );
    }
}
