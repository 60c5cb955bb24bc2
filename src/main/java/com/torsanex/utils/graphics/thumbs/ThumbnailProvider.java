package com.torsanex.utils.graphics.thumbs;

import java.awt.Dimension;
import java.io.File;

/**
 * Generic interface for thumbnail providers.
 */
public interface ThumbnailProvider
{
    /**
     * Checks whether a thumbnail can be generated for the given file.
     * 
     * @param fileName
     *            File path
     * @return true if a thumbnail can be generated, false otherwise.
     */
    public boolean isThumbnailable( String fileName );

    /**
     * Returns the default thumnail for the given filename. If no default thumbnail is found, simply return null.
     * 
     * @param fileName
     *            File path
     * @return Thumbnail data
     */
    public ThumbnailData getDefaultThumbnail( String fileName );

    /**
     * Writes a thumbnail scaled to dim into targetFile; returns false on failure rather than
     * throwing.
     */
    public boolean generate( File srcFile, File targetFile, Dimension dim, boolean shouldCrop );
    
    /**
     * Returns the encoded thumbnail bytes; a provider may return null.
     */
    public byte[] generate( File srcFile, Dimension dim ) throws Exception;

}
