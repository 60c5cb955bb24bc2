package com.torsanex.utils.graphics.thumbs;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Used to manage the instance of a ThumbnailProvider. If the given provider begins its thumbnailing job on a given
 * directory, the ThumbnailManager is used to keep track of which directories are still under thumbnailing operations.
 * 
 */
public class ThumbnailManager
{
    /**
     * Lazy singleton with no synchronization; concurrent first calls can create two managers.
     */
    private static       ThumbnailManager _instance;
    private static final String           ATT_CLASS = "class"; //$NON-NLS-1$

    private Map                          map = Collections.synchronizedMap( new HashMap() );
    private ThumbnailProvider            provider;

    // Common sizes
    public static final String THUMB_32x32        = "thumb32";  //$NON-NLS-1$
    public static final String THUMB_72x72        = "thumb72";  //$NON-NLS-1$
    public static final String PREVIEW_600x600 = "preview500";   //$NON-NLS-1$
    
    private static Log log = LogFactory.getLog( ThumbnailManager.class );

    private ThumbnailManager()
    {
        this.provider = loadProvider();
        if (provider == null) {
            log.warn("No thumbnail provider found"); //$NON-NLS-1$
        }
    }

    /**
     * Returns an instance of the ThumbnailManager.
     * 
     * @return ThumbnailManager
     */
    public static ThumbnailManager getInstance()
    {
        // The extension registry is scanned only once; the provider is fixed for the lifetime of
        // the instance.
        if ( _instance == null )
        {
            _instance = new ThumbnailManager();
        }
        return _instance;
    }

    /**
     * Retrieves the current provider for this instance of the ThumbnailManager.
     * 
     * @return ThumbnailProvider
     */
    public ThumbnailProvider getProvider()
    {
        return provider;
    }

    private ThumbnailProvider loadProvider()
    {
        ThumbnailProvider provider = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if ( registry == null )
        {
            // Outside an Eclipse runtime: read every plugin.xml on the class path, as Eclipse reads
            // each plug-in's.
            Object token = new Object();
            registry = RegistryFactory.createRegistry( null, token, null );
            try
            {
                Enumeration urls = ThumbnailManager.class.getClassLoader().getResources( "plugin.xml" ); //$NON-NLS-1$
                while ( urls.hasMoreElements() )
                {
                    URL url = (URL)urls.nextElement();
                    registry.addContribution( url.openStream(), ContributorFactorySimple.createContributor( url.toString() ),
                                              false, null, null, token );
                }
            }
            catch ( IOException e )
            {
                log.error( e );
            }
        }
        IExtensionPoint extensionPoint =
            registry.getExtensionPoint( "com.torsanex.utils.graphics", "thumbnailProvider" ); //$NON-NLS-1$ //$NON-NLS-2$
        IExtension[] extensions = extensionPoint.getExtensions();
        // The first extension whose first config element instantiates wins; creation errors are
        // logged and the next extension is tried.
        for ( int i = 0; i < extensions.length; i++ )
        {
            IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
            if ( configElements.length > 0 )
            {
                IConfigurationElement configElem = configElements[0];
                try
                {
                    provider = (ThumbnailProvider)configElem.createExecutableExtension( ATT_CLASS );
                    return provider;
                }
                catch ( CoreException e )
                {
                    log.error( e );
                }
            }
        }
        // Falls back to DefaultThumbnailProvider, so provider is never null and the warning in the
        // constructor never fires.
        return new DefaultThumbnailProvider();
    }

    public void createThumbnail( String dirName, String fileHash )
    {

        // Skips a directory already being processed. The entry is put before schedule(), so the
        // job cannot finish and remove it before it is added.
        if ( map.get( dirName ) != null )
        {
            return;
        }
        Job job = new ThumbnailThread( dirName, fileHash );
        job.setPriority( Job.LONG );
        map.put( dirName, "running" ); //$NON-NLS-1$
        job.schedule();
    }

    class ThumbnailThread extends Job
    {
        private String dirName;
        private String fileHash;

        public ThumbnailThread( String dirName, String fileHash )
        {
            super( dirName );
            this.dirName = dirName;
            this.fileHash = fileHash;
        }

        protected IStatus run( IProgressMonitor monitor )
        {
            log.info( "Thumbnail creation started on "+dirName );//$NON-NLS-1$
            Thumbnailer thumb = new Thumbnailer( provider );
            thumb.setTargetFile( dirName );
            thumb.setTargetFileHash( fileHash );
            try
            {
                thumb.generate();
            }
            catch ( Exception e )
            {
                log.error( e );
            }
            finally
            {
                log.info( "Removing from map: "+dirName ); //$NON-NLS-1$
                // Removal happens in finally so the directory can be queued again even after a
                // failure.
                map.remove( dirName );
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Usage: ThumbnailManager &lt;file&gt; &lt;hash&gt;; returns once the thumbnail job has finished.
     */
    public static void main( String[] args ) throws InterruptedException
    {
        getInstance().createThumbnail( args[0], args[1] );
        log.info( "Thumbnail thread is running!" ); //$NON-NLS-1$
        Job.getJobManager().join( null, null );
    }
}
