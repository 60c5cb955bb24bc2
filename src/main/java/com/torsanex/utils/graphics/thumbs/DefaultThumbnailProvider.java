/*
 * Scales an image with ImageIO and AWT to fit a requested box and encodes it as JPEG. The boolean
 * generate writes the bytes produced by the byte-array generate to a target file. That byte-array
 * generate draws at the size that getImageAspectDimension computes. Every file is reported as
 * thumbnailable, and no default thumbnail is offered.
 */
package com.torsanex.utils.graphics.thumbs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of an image thumbnail provider.
 */
public class DefaultThumbnailProvider implements ThumbnailProvider
{
    private static Log log = LogFactory.getLog( DefaultThumbnailProvider.class );

    /**
     * Returns true only after the bytes are written. Any exception is logged and gives false,
     * including the one thrown when the byte-array generate returns null.
     */
    public boolean generate( File srcFile, File targetFile, Dimension dim, boolean shouldCrop )
    {
        try
        {
            byte[] imageContents = generate( srcFile, dim );
            FileOutputStream fileOutputStream = new FileOutputStream( targetFile );
            try
            {
                fileOutputStream.write( imageContents );
            }
            finally
            {
                // Closing in finally releases the file handle even when write throws.
                fileOutputStream.close();
            }
            return true;
        }
        catch ( Exception ex )
        {
            log.error( ex );
        }
        return false;
    }

    /**
     * Returns JPEG bytes, or null after logging when reading, sizing, scaling or encoding throws;
     * an unreadable format makes ImageIO.read return null, and the resulting exception ends the
     * same way.
     */
    public byte[] generate( File srcFile, Dimension dimension ) throws Exception
    {
        log.info( "Using DefaultThumbnailProvider" ); //$NON-NLS-1$
        ByteArrayOutputStream outputStream = null;
        try
        {

            BufferedImage image = ImageIO.read( srcFile );

            // This reads the source image a second time. A null result here means the image is
            // already smaller than the target, so it keeps its own size.
            Dimension imageAspectDimension = getImageAspectDimension( srcFile, dimension );
            if ( imageAspectDimension == null )
            {
                imageAspectDimension = new Dimension( image.getWidth(), image.getHeight() );
            }
            java.awt.Image scaledImage = image.getScaledInstance( imageAspectDimension.width,
                                                                  imageAspectDimension.height,
                                                                  java.awt.Image.SCALE_SMOOTH );

            // The RGB buffer has no alpha channel, so transparent source pixels are drawn over its
            // initial black.
            BufferedImage bufferedImage =
                new BufferedImage( imageAspectDimension.width,
                                   imageAspectDimension.height,
                                   BufferedImage.TYPE_INT_RGB );
            Graphics gc = bufferedImage.createGraphics();
            gc.drawImage( scaledImage, 0, 0, null );
            outputStream = new ByteArrayOutputStream();
            ImageIO.write( bufferedImage, "jpg", outputStream ); //$NON-NLS-1$
            gc.dispose();
            return outputStream.toByteArray();
        }
        catch ( Exception e )
        {
            log.error( e );
        }
        return null;

    }

    /**
     * Fits the image's longer side to the matching side of referenceDimension and scales the other
     * side by the same float ratio; square images take the portrait branch. For example, 1000x500
     * against 72x72 gives width 72 and height 500/(1000/72) = 36. Returns null when the longer
     * side is already under the reference, and a 0x0 Dimension when reading throws IOException.
     */
    public static Dimension getImageAspectDimension( File imageFile, Dimension referenceDimension )
    {
        int wscaled;
        int hscaled;
        Dimension imageAspectDimension = new Dimension();
        try
        {
            BufferedImage image = ImageIO.read( imageFile );
            float w = image.getWidth();
            float h = image.getHeight();
            if ( w > h )
            { // Landscape
                if ( w < referenceDimension.width )
                {
                    // Image is smaller than the preview size. Simply return;
                    return null;
                }
                wscaled = referenceDimension.width;
                hscaled = (int) ( (double) h / ( w / referenceDimension.width ) );
                imageAspectDimension.height = hscaled;
                imageAspectDimension.width = wscaled;
            }
            else
            { // Portrait
                if ( h < referenceDimension.height )
                {
                    // Image is smaller than the preview size. Simply return;
                    return null;
                }

                hscaled = referenceDimension.height;
                wscaled = (int) ( (double) w / ( h / referenceDimension.height ) );
                imageAspectDimension.height = hscaled;
                imageAspectDimension.width = wscaled;
            }

            // This overwrites the caller's Dimension: if either image side is below the reference,
            // the reference takes the image size. For example, 1000x50 against 72x72 returns 72x3
            // but leaves the argument at 1000x50.
            if ( w < referenceDimension.width || h < referenceDimension.height )
            {
                referenceDimension.height = (int) h;
                referenceDimension.width = (int) w;
            }
        }
        catch ( IOException e )
        {
            log.error( e );
        }
        return imageAspectDimension;
    }

    /**
     * Returns the default thumnail for the given filename.
     */
    public ThumbnailData getDefaultThumbnail( String fileName )
    {
        // No default image exists here, so every name yields null.
        return null;
    }

    /**
     * Verify whether the given file can be thumbnailed or not.
     * <p>
     * For the default implemenration, we simply return true.
     * 
     * @param fileName
     * @return true or false
     */
    public boolean isThumbnailable( String fileName )
    {
        return true;
    }
}
