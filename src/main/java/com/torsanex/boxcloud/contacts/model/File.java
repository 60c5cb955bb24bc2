package com.torsanex.boxcloud.contacts.model;

/**
 * A file of a share: its URI and its path on disk.
 */
public class File
{
    private String uri;
    private String path;

    /**
     * Kept as given, with no check that the URI and path name the same file.
     */
    public File( String uri, String path )
    {
        this.uri = uri;
        this.path = path;
    }

    public String getURI()
    {
        return uri;
    }

    public String getPath()
    {
        return path;
    }
}
