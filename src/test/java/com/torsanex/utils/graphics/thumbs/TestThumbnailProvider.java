package com.torsanex.utils.graphics.thumbs;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The provider that the test plugin.xml contributes: images by the default provider, counting
 * the thumbnails asked for; plus the tests' image helpers.
 */
public class TestThumbnailProvider extends BaseThumbnailProvider
{
    /**
     * Static, so it counts across instances and tests; callers compare against a value read
     * before.
     */
    static AtomicInteger             generated = new AtomicInteger();
    private DefaultThumbnailProvider images    = new DefaultThumbnailProvider();

    public TestThumbnailProvider()
    {
        setThumbnailableList( Arrays.asList( new String[] { "png", "jpg" } ) );
    }

    public boolean generate( File srcFile, File targetFile, Dimension dim, boolean shouldCrop )
    {
        generated.incrementAndGet();
        return images.generate( srcFile, targetFile, dim, shouldCrop );
    }

    public byte[] generate( File srcFile, Dimension dim ) throws Exception
    {
        return images.generate( srcFile, dim );
    }

    static File writeImage( File file, int width, int height ) throws Exception
    {
        file.getParentFile().mkdirs();
        // The format comes from the extension, so the name must end in one ImageIO can write, such
        // as png or jpg; RGB without alpha can be written as either.
        String format = file.getName().substring( file.getName().lastIndexOf( '.' ) + 1 );
        ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB ), format, file );
        return file;
    }

    /** The size of the image in file, or null where there is no image. */
    static Dimension sizeOf( File file ) throws Exception
    {
        // An empty file, and content that ImageIO cannot read, both give null.
        BufferedImage image = file.length() > 0 ? ImageIO.read( file ) : null;
        return image == null ? null : new Dimension( image.getWidth(), image.getHeight() );
    }
}
