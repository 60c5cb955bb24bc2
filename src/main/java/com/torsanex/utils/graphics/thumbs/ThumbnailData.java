package com.torsanex.utils.graphics.thumbs;

/**
 * A thumbnail as a provider hands it back: the name of its image and that image's content type.
 */
public class ThumbnailData
{
    private String name;
    private String contentType;

    /**
     * The content type stays null until setContentType is called.
     */
    public ThumbnailData( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType( String contentType )
    {
        this.contentType = contentType;
    }

    public String toString()
    {
        return name;
    }
}
