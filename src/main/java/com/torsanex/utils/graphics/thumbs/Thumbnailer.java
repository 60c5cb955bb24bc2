/*
 * Creates thumbnail files under a root directory taken from SettingsManager. The public generate
 * needs setTargetFile and setTargetFileHash first. It calls generateThumbDir to make
 * <root>/<thumbFolderName>/<two hash chars>/<hash>, then has the provider write a 32x32 JPEG named
 * after the file. generateThumbDir also stores the thumbDir field, which the private generate and
 * createThumbFile read and write. Those two methods handle folder scanning and direct scaling on
 * their own.
 */
package com.torsanex.utils.graphics.thumbs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cloudstack.core.util.SettingsManager;

/**
 * Thumbnailer is used to generate the thumbnails and previews for a given file or folder. It is created with a
 * ThumbnailProvider.
 * 
 */
public class Thumbnailer
{
    private static Log log = LogFactory.getLog( Thumbnailer.class );

    public final static String    DEFAULT_FOLDER = ".thumbs"; //$NON-NLS-1$
    public final static Dimension DEFAULT_SIZE   = new Dimension( 32, 32 );
    private static final int      MAX_LEVEL      = 5;

    private String                targetFile;
    private String                targetFileHash;
    private String                thumbFolderName = DEFAULT_FOLDER;
    /**
     * This starts as the shared DEFAULT_SIZE object itself; setDimension replaces the reference
     * and does not copy it.
     */
    private Dimension             dimension = DEFAULT_SIZE;
    private File                  thumbDir;
    private ThumbnailProvider     provider;

    public Thumbnailer( ThumbnailProvider provider )
    {
        this.provider = provider;
    }

    /**
     * Returns at once when level equals MAX_LEVEL (5); the level is only compared, never changed.
     * thumbDir must be set beforehand, otherwise the exception is only logged.
     */
    private void generate( File baseFile, int level )
    {
        try
        {
            if ( level == MAX_LEVEL )
            {
                return;
            }

            // empty the thumbnail folder and delete it
            if ( thumbDir.exists() )
            {
                File[] thumbFiles = thumbDir.listFiles();
                for ( int j = 0; j < thumbFiles.length; j++ )
                {
                    thumbFiles[j].delete();
                }
                thumbDir.delete();
            }

            // Image files are picked by a case-sensitive suffix match against ImageIO's reader
            // format names, so folders with no match get no thumbnail folder.
            File[] allFiles = baseFile.listFiles();
            // only process if images in dir
            final String[] formats = ImageIO.getReaderFormatNames();
            File[] imageFiles = baseFile.listFiles( new FilenameFilter()
            {
                public boolean accept( File dir, String name )
                {
                    for ( int i = 0; i < formats.length; i++ )
                    {
                        if ( name.endsWith( "." + formats[i] ) ) //$NON-NLS-1$
                        {
                            return true;
                        }
                    }
                    return false;
                }
            } );

            if ( imageFiles.length != 0 )
            { // create a folder for the images in the folder
                if ( !( thumbDir.mkdir() ) )
                {
                    throw new Exception( "Could not create thumbnail folder." ); //$NON-NLS-1$
                }
                for ( int i = 0; i < imageFiles.length; i++ )
                {
                    File file = imageFiles[i];
                }
            }
            // This loop does not recurse; it leaves thumbDir pointing into the last listed
            // subfolder. The skip check uses DEFAULT_FOLDER rather than thumbFolderName.
            for ( int i = 0; i < allFiles.length; i++ )
            { // do this for each sub folder
                if ( allFiles[i].isDirectory() )
                {
                    if ( !( allFiles[i].getName().equals( DEFAULT_FOLDER ) ) )
                    {
                        thumbDir = new File( allFiles[i], thumbFolderName );
                    }
                }
            }
        }
        catch ( Exception e )
        {
            log.error( e );
        }
    }

    /**
     * Generates a 32x32 thumbnail for the given targetFile into its thumbnail folder.
     * 
     * @throws Exception
     */
    public void generate() throws Exception
    {
        // Without a target the method fails before any folder is made; a null or one-character
        // hash fails later in substring.
        if ( targetFile == null )
        {
            throw new IllegalArgumentException( "Target directory/file not set." ); //$NON-NLS-1$
        }
        File file = new File( targetFile );
        File targetThumbDir = generateThumbDir(targetFileHash);
        // DefaultThumbnailProvider may overwrite the Dimension it receives with the image size, so
        // a copy is passed to keep the shared DEFAULT_SIZE at 32x32. The provider's boolean result
        // is not checked.
        provider.generate( file, new File( targetThumbDir, file.getName() + ".jpg" ), new Dimension( DEFAULT_SIZE ), false ); //$NON-NLS-1$
    }
    
    public File generateThumbDir(String fileHash) throws Exception{
        thumbDir = new File( SettingsManager.getInstance().getRootDir(), thumbFolderName );
        if ( !( thumbDir.exists() ) )
        {
            // The isDirectory fallback counts a folder made by another caller between exists and
            // mkdir as success.
            if ( !( thumbDir.mkdir() || thumbDir.isDirectory() ) )
            {
                throw new Exception( "Could not create thumbnail folder." ); //$NON-NLS-1$
            }
        }
        
        // <rootDir>/<thumbFolderName>/<first two chars of fileHash>/<fileHash>
        String startingChar = fileHash.substring( 0, 2 );
        File targetThumbDir = new File( thumbDir, startingChar + File.separator + fileHash  );
        if ( !( targetThumbDir.exists() ) )
        {
            // mkdirs also creates the two-character parent; for hash "ab12" the path is
            // <root>/<thumbFolderName>/ab/ab12.
            if ( !( targetThumbDir.mkdirs() || targetThumbDir.isDirectory() ) )
            {
                throw new Exception( "Could not create target thumbnail folder." ); //$NON-NLS-1$
            }
        }
        return targetThumbDir;
        
    }
    
    /**
     * Fits the longer side to the configured dimension. The divisor is computed with int division,
     * so 100x40 against 32x32 gives 100/32 = 3 and height 40/3 = 13. The result is written as
     * <name>.jpg inside the current thumbDir.
     */
    private void createThumbFile( File thisFile )
    {
        String fileName = thisFile.getName();
        try
        {

            BufferedImage image = ImageIO.read( thisFile );
            int wscaled, hscaled;
            int w = image.getWidth();
            int h = image.getHeight();
            if ( w > h )
            { // Landscape
                wscaled = dimension.width;
                hscaled = (int)( (double) h / ( w / dimension.width ) );
            }
            else
            { // Portrait
                hscaled = dimension.height;
                wscaled = (int)( (double) w / ( h / dimension.height ) );
            }
            java.awt.Image scaledImage = image.getScaledInstance( wscaled, hscaled, java.awt.Image.SCALE_SMOOTH );
            BufferedImage bufferedImage =
                new BufferedImage( wscaled, hscaled, BufferedImage.TYPE_INT_RGB );
            Graphics gc = bufferedImage.createGraphics();
            gc.drawImage( scaledImage, 0, 0, null );
            ImageIO.write( bufferedImage, "jpg", new File( thumbDir, fileName + ".jpg" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            gc.dispose();

        }
        catch ( Exception e )
        {
            log.error( e );
        }
    }

    public void setThumbFolderName( String thumbFolderName )
    {
        this.thumbFolderName = thumbFolderName;
    }

    public void setDimension( Dimension dimension )
    {
        this.dimension = dimension;
    }

    public void setTargetFile( String targetFile )
    {
        this.targetFile = targetFile;
    }
    
    public void setTargetFileHash( String targetFileHash )
    {
        this.targetFileHash = targetFileHash;
    }
}
