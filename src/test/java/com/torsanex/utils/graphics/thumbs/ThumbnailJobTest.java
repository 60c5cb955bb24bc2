/*
 * Runs ThumbnailJob on image trees in a temporary share and checks the previews it writes, the
 * progress it reports and how it resumes after a given file. setUp registers the jobs service and
 * a repository under the ids the job looks up, then installs a progress provider whose monitor
 * adds each worked unit into worked and, when the sum reaches 3, keeps what persistJobs returns in
 * persisted. preview rebuilds a preview's path the way RepositoryManager lays it out and reads the
 * image's size.
 */
package com.torsanex.utils.graphics.thumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torsanex.boxcloud.contacts.model.Folder;
import com.torsanex.metarepository.RepositoryManager;

import java.awt.Dimension;
import java.io.File;
import java.util.List;

import org.cloudstack.core.service.ServiceRepository;
import org.cloudstack.jobs.persistence.PersistentJobsService;
import org.cloudstack.jobs.persistence.model.JobAttributes;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThumbnailJobTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PersistentJobsService jobsService = new PersistentJobsService();
    private RepositoryManager     repository;
    private File                  share;
    /**
     * Written from the monitors the job manager creates and read by the test methods after the job
     * ends.
     */
    private volatile int          worked;
    /**
     * Stays null when the progress sum never reaches exactly 3.
     */
    private volatile List         persisted;

    @Before
    public void setUp() throws Exception
    {
        repository = new RepositoryManager( tmp.newFolder( "repository" ) );
        ServiceRepository.getInstance().registerService( "org.cloudstack.jobs.persistence", jobsService );
        ServiceRepository.getInstance().registerService( "com.torsanex.metarepository", repository );
        share = tmp.newFolder( "share" );
        // counts the progress reported, and persists the jobs as the third entry begins
        Job.getJobManager().setProgressProvider( new ProgressProvider()
        {
            public IProgressMonitor createMonitor( Job job )
            {
                return new NullProgressMonitor()
                {
                    public void worked( int work )
                    {
                        worked += work;
                        // Checked with == so persistJobs runs once per test; a step that jumped
                        // past 3 would never trigger it.
                        if ( worked == 3 )
                        {
                            persisted = jobsService.persistJobs();
                        }
                    }
                };
            }
        } );
    }

    @After
    public void tearDown()
    {
        // The job manager is process-wide, so the counting provider is cleared to keep it away
        // from later tests' jobs.
        Job.getJobManager().setProgressProvider( null );
    }

    private Dimension preview( File file, String sizeKey ) throws Exception
    {
        // getRepositoryDir ends in a separator, so this gives the repository root plus the share's
        // folder name.
        String shareDir = repository.getRepositoryDir() + repository.getDirectoryForShare( share.getPath() );
        // sizeOf returns null for a file that was never written, which is what the assertNull
        // checks rely on.
        return TestThumbnailProvider.sizeOf( new File( shareDir, repository.getRelativePath( file.getPath(), share.getPath(), sizeKey ) ) );
    }

    private File[] twoLevels() throws Exception
    {
        // the entries of sub come after every entry of share, so wide.png comes before the others
        return new File[] { TestThumbnailProvider.writeImage( new File( share, "wide.png" ), 1300, 400 ),
                            TestThumbnailProvider.writeImage( new File( share, "sub/tall.png" ), 300, 500 ),
                            TestThumbnailProvider.writeImage( new File( share, "sub/big.jpg" ), 800, 1000 ) };
    }

    @Test
    public void folderGetsEachSizeOfEachImage() throws Exception
    {
        File[] images = twoLevels();
        new ThumbnailJob( new Folder( share.toURI().toString(), share.getPath() ), "" ).join();

        // The longer side is scaled to the size and the other side truncated: 1300x400 at 32 gives
        // 400*32/1300 = 9.8, stored as 9. preview500 uses a 600 box, and tall.png at 300x500
        // already fits, so it keeps its size.
        assertEquals( new Dimension( 32, 9 ), preview( images[0], "thumb32" ) );
        assertEquals( new Dimension( 72, 22 ), preview( images[0], "thumb72" ) );
        assertEquals( new Dimension( 600, 184 ), preview( images[0], "preview500" ) );
        assertEquals( new Dimension( 19, 32 ), preview( images[1], "thumb32" ) );
        assertEquals( new Dimension( 43, 72 ), preview( images[1], "thumb72" ) );
        assertEquals( new Dimension( 300, 500 ), preview( images[1], "preview500" ) );
        assertEquals( new Dimension( 480, 600 ), preview( images[2], "preview500" ) );
        // share, wide.png, sub, tall.png, big.jpg: one step each
        assertEquals( 5, worked );
    }

    @Test
    public void folderThatCannotBeListedIsStillDone() throws Exception
    {
        // "gone" is never created, so the folder cannot be listed; the job still reports one unit
        // for the folder and ends.
        File gone = new File( share, "gone" );
        new ThumbnailJob( new Folder( gone.toURI().toString(), gone.getPath() ), "" ).join();
        assertEquals( 1, worked );
    }

    @Test
    public void jobWithLastFileDoneGoesOnAfterIt() throws Exception
    {
        File[] images = twoLevels();
        // wide.png is passed as the last file done, so it gets no preview and only the files after
        // it are processed; big.jpg at 800x1000 gives 800*32/1000 = 25.6, stored as 25.
        new ThumbnailJob( new Folder( share.toURI().toString(), share.getPath() ), images[0].getPath() ).join();

        assertNull( preview( images[0], "thumb32" ) );
        assertEquals( new Dimension( 19, 32 ), preview( images[1], "thumb32" ) );
        assertEquals( new Dimension( 25, 32 ), preview( images[2], "thumb32" ) );
    }

    @Test
    public void restoredJobGoesOnAfterLastFileDonePersisted() throws Exception
    {
        File a = TestThumbnailProvider.writeImage( new File( share, "a.png" ), 100, 50 );
        File b = TestThumbnailProvider.writeImage( new File( share, "b.png" ), 100, 50 );
        new ThumbnailJob( new Folder( share.toURI().toString(), share.getPath() ), "" ).join();

        // persisted as the third entry began: the first image of the share was done
        JobAttributes attr = (JobAttributes)persisted.get( 0 );
        // The recorded file is one of the two images; which one depends on the listing order, so
        // the other is derived from it.
        File done = new File( attr.getAttribute( "lastFileDone" ) );
        File next = done.equals( a ) ? b : a;
        // A fresh repository goes under the same id, so only previews from the restored run are
        // found; that is why done has none.
        repository = new RepositoryManager( tmp.newFolder( "restarted" ) );
        ServiceRepository.getInstance().registerService( "com.torsanex.metarepository", repository );
        // restoreJob builds the job from the type named in attr, and the test holds no reference
        // to it, so it waits on every job instead.
        jobsService.restoreJob( attr );
        Job.getJobManager().join( null, null );

        assertNull( preview( done, "thumb32" ) );
        // 100x50 fitted to 32 gives 32x16.
        assertEquals( new Dimension( 32, 16 ), preview( next, "thumb32" ) );
    }
}
