package com.torsanex.utils.graphics.thumbs;

import com.torsanex.boxcloud.contacts.model.File;
import com.torsanex.boxcloud.contacts.model.Folder;
import com.torsanex.metarepository.RepositoryManager;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cloudstack.core.service.ServiceRepository;
import org.cloudstack.jobs.persistence.PersistentJob;
import org.cloudstack.jobs.persistence.PersistentJobsService;
import org.cloudstack.jobs.persistence.model.JobAttributes;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This job will process all files under the specified folder (and recursively below) and creates previews and
 * thumbnails for each. It is a persistent job which will restart if shutdown accidentally for some reason.
 */
public class ThumbnailJob extends Job implements PersistentJob
{

  /**
   * Persistent job: the state written by persistJob is read back by restoreJob after a restart,
   * and processing resumes after lastFileDone.
   */
  private static Log log = LogFactory.getLog( ThumbnailJob.class );
  /*
   * The maximum number of files added to the manifest.
   * This is to prevent a long wait when doing a folder with millions of files.
   */
  private static final int MAX_FILES = 100;
  private boolean manifestAvailable;

  private File file;
  private ArrayList manifest;
  private HashMap resolutionMap;
  private String lastFileDone;

  private static final String ATTR_FILE_URI      = "fileuri";
  private static final String ATTR_LAST_FILE_DONE = "lastFileDone";
  private static final String ATTR_FILE_PATH     = "filepath";
  private static final String ATTR_TYPE          = "fileType";
  private static final String TYPE_FOLDER        = "folder";
  private static final String TYPE_FILE          = "file";
  public static final String  ID_PERSIST_THUMBNAIL_JOB = "com.torsanex.boxcloud.thumbnailjob";

  /**
   * The no-argument form is used by the persistence service before restoreJob; it builds no
   * manifest and schedules nothing.
   */
  public ThumbnailJob()
  {
    super("thumbnail creation");
    manifestAvailable = false;
    initResolutionMap();

    //register new job with the persistence service
    PersistentJobsService pJobService = (PersistentJobsService) ServiceRepository.getInstance().getService("org.cloudstack.jobs.persistence");
    pJobService.registerJob(this);
  }

  public ThumbnailJob(File file, String lastFileDone)
  {
    super("thumbnail creation");
    this.file = file;
    this.lastFileDone = lastFileDone;
    initResolutionMap();
    // The manifest must be built before scheduling so that run() sees manifestAvailable and keeps
    // the resume trimming.
    createManifest();
    //register new job with the persistence service
    PersistentJobsService pJobService = (PersistentJobsService) ServiceRepository.getInstance().getService("org.cloudstack.jobs.persistence");
    pJobService.registerJob(this);
    schedule();
  }

  /**
   * Create a list of files the thumbnail process should process.
   */
  private void createManifest()
  {
    String path = file.getPath();
    manifest = new ArrayList();
    manifest.add(path);
    if( file instanceof Folder )
    {
      scanFolders(new java.io.File(path));
    }
    //allow manifest to only contain files that have not been completed yet
    if("".equals(lastFileDone))
    {
      manifestAvailable = true;
      lastFileDone = null;
      return;
    }

    // Keeps only the entries after lastFileDone. If that name is not in the rescanned list, the
    // result is empty and nothing gets processed.
    ArrayList tempManifest = new ArrayList();
    Iterator iter = manifest.iterator();
    boolean start = false;
    while(iter.hasNext())
    {
      String filename = (String) iter.next();
      if(start)
        tempManifest.add(filename);
      else
        if(filename.equals(lastFileDone))
          start = true;
    }

    manifest = tempManifest;
    manifestAvailable = true;
    lastFileDone = null;
  }

  /**
   *
   * @return Whether it is ok to persist right now
   */
  public boolean canIPersistNow() {
    return true;
  }

  /**
   *
   * @return An attribute object that can be persisted in an appropriate way
   */
  public JobAttributes persistJob() {
    log.info("persisting thumbnail job");
    JobAttributes attr = new JobAttributes();
    attr.setId(ID_PERSIST_THUMBNAIL_JOB);
    attr.setType(this.getClass().getName());
    attr.setAttribute(ATTR_FILE_URI, file.getURI());
    attr.setAttribute(ATTR_FILE_PATH, file.getPath());
    if(file instanceof Folder)
    {
      attr.setAttribute(ATTR_TYPE, TYPE_FOLDER);
    }
    else
    {
      attr.setAttribute(ATTR_TYPE, TYPE_FILE);
    }
    // null is stored as "", which createManifest reads as "no progress".
    if(lastFileDone != null)
      attr.setAttribute(ATTR_LAST_FILE_DONE, lastFileDone);
    else
      attr.setAttribute(ATTR_LAST_FILE_DONE,"");
    return attr;
  }

  /**
   * Initialize a map of resolutions to preview
   */
  private void initResolutionMap()
  {
    resolutionMap = new HashMap();
    resolutionMap.put(ThumbnailManager.THUMB_32x32, new Dimension(32,32)); //icons
    resolutionMap.put(ThumbnailManager.THUMB_72x72, new Dimension(72,72)); //thumbnails
    // stored under the key "preview500", though its size is 600x600
    resolutionMap.put(ThumbnailManager.PREVIEW_600x600, new Dimension(600,600)); //full previews
  }

 /**
   * Give this job a Folder or File to process.
   * @param file File or Folder
   */
  public void setFile(File file)
  {
    this.file = file;
    manifestAvailable = false;
  }

  /**
   *
   * @param attr Attributes object that contains the information that was persisted
   */
  public void restoreJob(JobAttributes attr) {
    String fileuri = attr.getAttribute(ATTR_FILE_URI);
    String filepath = attr.getAttribute(ATTR_FILE_PATH);
    String type = attr.getAttribute(ATTR_TYPE);
    log.info("in restore job for "+filepath);
    // An unknown type leaves file null and the new job fails with an NPE.
    if(type.equals(TYPE_FILE))
      file = new File(fileuri, filepath);
    if(type.equals(TYPE_FOLDER))
      file = new Folder(fileuri, filepath);

    lastFileDone = attr.getAttribute(ATTR_LAST_FILE_DONE);
    PersistentJobsService pJobService = (PersistentJobsService) ServiceRepository.getInstance().getService("org.cloudstack.jobs.persistence");
    pJobService.removeJob(this);
    // This job is unregistered and replaced by a freshly scheduled job, which registers itself.
    new ThumbnailJob(file, lastFileDone);
  }

  /**
   * Adds all files and folders under the given path into the manifest collection.
   * If a folder is encountered, it will be recursively searched as well. The MAX_FILES field
   * is used as a safeguard to stop processing when a certain number of files have been exceeded.
   * This is added to prevent long waits when doing a large folder with millions of files
   * @param folder Base path to process
   */
  private void scanFolders(java.io.File folder)
  {
    //list all files in base path - folder should already be added to manifest
    java.io.File[] allFiles = folder.listFiles();
    //This is just to protect against endless loops. We get the size so we can accurately find out how many files we have processed without keeping a count
    int count = manifest.size();
    // listFiles returns null for an unreadable or non-directory path: nothing to add below it
    if(allFiles == null)
      return;
    for(int i=0; i < allFiles.length; i++)
    {
      //if large number of files detected, just stop work!
      if(count+i > MAX_FILES)
        return;
      manifest.add(allFiles[i].getAbsolutePath());
    }
    // All entries at one level are added before descending, so the listing is breadth-first at
    // each level. Subfolders are still scanned after the cap is hit, but each one returns at once.
    for(int i=0; i < allFiles.length; i++)
    {
      if(allFiles[i].isDirectory())
        scanFolders(allFiles[i]);
    }
  }

  protected IStatus run(IProgressMonitor monitor)
  {
    //first scan all subfolders and create a list of folders and files
    if(!manifestAvailable)
    {
      monitor.setTaskName("Creating manifest");
      manifest = new ArrayList();
      String path = file.getPath();
      manifest.add(path);
      if( file instanceof Folder )
      {
        scanFolders(new java.io.File(path));
      }
    }

    RepositoryManager metaDataManager = (RepositoryManager)ServiceRepository.getInstance().getService("com.torsanex.metarepository");
    String baseDirName = metaDataManager.getRepositoryDir()+metaDataManager.getDirectoryForShare(file.getPath());
    java.io.File baseDir = new java.io.File(baseDirName);
    baseDir.mkdirs();
    int totalFiles = manifest.size();
    ListIterator iter = manifest.listIterator();
    ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
    ThumbnailProvider provider = thumbnailManager.getProvider();

    monitor.beginTask("Creating previews and thumbnails", totalFiles);
    while(iter.hasNext())
    {
      monitor.worked(1);

      String thisFileName = (String)iter.next();
      Iterator keyIter = resolutionMap.keySet().iterator();

      //process one file at a time
      while(keyIter.hasNext())
      {
        //create thumbnail for each resolution
        try
        {
          String keyId = (String)keyIter.next();
          boolean shouldCrop = false;
          // No provider shown uses shouldCrop.
          if( keyId.equals(ThumbnailManager.PREVIEW_600x600) )
            shouldCrop = true;
  
          String relPath = metaDataManager.getRelativePath(thisFileName, file.getPath(), keyId);
          String targetFileName = baseDirName+java.io.File.separator+relPath;
          java.io.File targetFile = new java.io.File(targetFileName);
          targetFile.getParentFile().mkdirs();
          log.info("processing "+thisFileName+" - targetFileName: "+targetFileName);
          if ( provider.isThumbnailable(thisFileName) )
          {
            // a copy, as the provider may shrink the Dimension that it is given to the image's size
            Dimension dimension = new Dimension((Dimension)resolutionMap.get(keyId));
            provider.generate(new java.io.File(thisFileName), targetFile, dimension, shouldCrop);
          }
        }
        catch(Throwable t)
        {
          log.error(t);
          t.printStackTrace();
        }
      }
      // Progress is recorded per file, not per resolution, so a restart reprocesses nothing
      // already marked done.
      lastFileDone = thisFileName;
      try
      {
        // Pauses between files to throttle the load.
        Thread.sleep(500);
      }
      catch( InterruptedException e )
      {
        e.printStackTrace();
      }
    }
    PersistentJobsService pJobService = (PersistentJobsService) ServiceRepository.getInstance().getService("org.cloudstack.jobs.persistence");
    pJobService.removeJob(this);
    return Status.OK_STATUS;
  }
}
