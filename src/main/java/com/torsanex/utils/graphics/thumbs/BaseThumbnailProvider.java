/*
 * Supplies the name-based half of a thumbnail provider and leaves image generation to subclasses.
 * It picks a registry default thumbnail from a file's extension, and it checks file names against
 * an extension list that must be set before isThumbnailable is called.
 */
package com.torsanex.utils.graphics.thumbs;

import com.torsanex.utils.graphics.thumbs.defaults.ThumbnailRegistry;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

public abstract class BaseThumbnailProvider implements ThumbnailProvider
{
    private static final String DOT             = "."; //$NON-NLS-1$
    private List               extnList;

    /**
     * Returns the default thumbnail for the given filename.
     */
    public ThumbnailData getDefaultThumbnail( String fileName )
    {
        File f = new File( fileName );
        if ( f.isDirectory() )
        {
            return ThumbnailRegistry.getInstance().getDefaultThumbnailForExt( "FOLDER" ); //$NON-NLS-1$
        }
        // The dot is searched in the name only, so dots in parent folders are ignored; "a.tar.gz"
        // gives key "GZ", and a name ending in a dot gives an empty key.
        int dotIdx = f.getName().lastIndexOf( DOT );
        if ( dotIdx == -1 )
        {
            return ThumbnailRegistry.getInstance().getGenericThumbnail();
        }
        String extn = f.getName().substring( dotIdx + 1 );
        return ThumbnailRegistry.getInstance().getDefaultThumbnailForExt( extn.toUpperCase() );
    }

    /**
     * Sets the extensions that we can thumbnail.
     * 
     * @param extns
     */
    public void setThumbnailableList( List extns )
    {
        extnList = extns;
    }

    public boolean isThumbnailable( String fileName )
    {
        for ( ListIterator iter = extnList.listIterator(); iter.hasNext(); )
        {
            String extn = (String)iter.next();
            // The name is lowercased but list entries are not, so only lowercase entries can ever
            // match; for example "Photo.JPG" matches "jpg" but never "JPG".
            if ( fileName.toLowerCase().endsWith( DOT + extn ) )
            {
                return true;
            }
        }
        return false;
    }
}
