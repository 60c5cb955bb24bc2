package com.torsanex.boxcloud.contacts.model;

/**
 * A folder of a share; its path is scanned for the files below it.
 */
public class Folder extends File
{
    /**
     * Adds nothing to File; only the type differs.
     */
    public Folder( String uri, String path )
    {
        super( uri, path );
    }
}
