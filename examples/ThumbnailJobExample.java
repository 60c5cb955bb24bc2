import com.torsanex.boxcloud.contacts.model.Folder;
import com.torsanex.metarepository.RepositoryManager;
import com.torsanex.utils.graphics.thumbs.ThumbnailJob;

import java.io.File;
import java.util.List;

import org.cloudstack.core.service.ServiceRepository;
import org.cloudstack.jobs.persistence.PersistentJobsService;
import org.cloudstack.jobs.persistence.model.JobAttributes;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Does the caller's part for a ThumbnailJob: registers the services that it looks up, runs it on a
 * folder, then restarts it from what the jobs service persisted while it ran.
 * Usage: ThumbnailJobExample &lt;folder&gt; &lt;repository folder&gt;
 */
public class ThumbnailJobExample
{
    public static void main( String[] args ) throws Exception
    {
        // Made absolute so the path given to the job and the one printed below are the same
        // string: getDirectoryForShare hashes the string, so a relative and an absolute path of
        // one folder give different folders.
        File folder = new File( args[0] ).getAbsoluteFile();
        PersistentJobsService jobsService = new PersistentJobsService();
        RepositoryManager repositoryManager = new RepositoryManager( new File( args[1] ) );
        // Both services are registered before the ThumbnailJob is made, since it looks them up.
        ServiceRepository.getInstance().registerService( "org.cloudstack.jobs.persistence", jobsService );
        ServiceRepository.getInstance().registerService( "com.torsanex.metarepository", repositoryManager );

        ThumbnailJob job = new ThumbnailJob( new Folder( folder.toURI().toString(), folder.getPath() ), "" );
        // Gives the job time to start and register; if it ends first, persisted is empty.
        Thread.sleep( 1200 );
        // what the service saves of the running job at a shutdown
        List persisted = jobsService.persistJobs();
        job.join();
        System.out.println( "Previews of " + folder + " are in " + repositoryManager.getRepositoryDir()
            + repositoryManager.getDirectoryForShare( folder.getPath() ) );
        if ( persisted.isEmpty() )
        {
            System.out.println( "The job ended before it was persisted: nothing to restart" );
            return;
        }
        JobAttributes attr = (JobAttributes)persisted.get( 0 );
        System.out.println( "Restart: the restored job goes on after " + attr.getAttribute( "lastFileDone" ) );
        jobsService.restoreJob( attr );
        // Waits for every job, so the restored one finishes before main returns.
        Job.getJobManager().join( null, null );
    }
}
