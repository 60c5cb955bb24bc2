/*
 * Checks the command path of ThumbnailManager, the provider it returns and how
 * DefaultThumbnailProvider scales images. The first test points the settings root at a temporary
 * folder and asks twice for the same thumbnail. It then waits for every job and expects one
 * generated image at a path derived from the hash. The last test checks aspect scaling, that small
 * images are not enlarged, and that an unreadable file fails.
 */
package com.torsanex.utils.graphics.thumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;

import org.cloudstack.core.util.SettingsManager;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThumbnailManagerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandWritesThumbnailIntoHashFolderOnce() throws Exception
    {
        File root = tmp.newFolder( "root" );
        // SettingsManager reads its root from this property, so the thumbnail lands inside the
        // temporary folder.
        System.setProperty( SettingsManager.ROOT_DIR, root.getPath() );
        File photo = TestThumbnailProvider.writeImage( new File( tmp.getRoot(), "photo.png" ), 100, 50 );
        // generated is static and shared across instances and tests, so only the difference from
        // this value is checked.
        int before = TestThumbnailProvider.generated.get();

        ThumbnailManager.getInstance().createThumbnail( photo.getPath(), "abcdef" );
        // the same path again while its job runs is skipped
        ThumbnailManager.getInstance().createThumbnail( photo.getPath(), "abcdef" );
        Job.getJobManager().join( null, null );

        // The expected layout is .thumbs, the hash's first two characters, the full hash, then the
        // file name plus ".jpg".
        File thumb = new File( root, ".thumbs/ab/abcdef/photo.png.jpg" );
        assertEquals( new Dimension( 32, 16 ), TestThumbnailProvider.sizeOf( thumb ) );
        // Two requests for the same path produce a single generate call.
        assertEquals( 1, TestThumbnailProvider.generated.get() - before );
    }

    @Test
    public void contributedProviderIsTheOneReturned()
    {
        // The test plugin.xml contributes TestThumbnailProvider, and this checks that it is
        // returned.
        assertTrue( ThumbnailManager.getInstance().getProvider() instanceof TestThumbnailProvider );
    }

    @Test
    public void defaultProviderScalesLongerSideKeepsSmallAndFailsOnUnreadable() throws Exception
    {
        File wide = TestThumbnailProvider.writeImage( new File( tmp.getRoot(), "wide.png" ), 1200, 800 );
        File tall = TestThumbnailProvider.writeImage( new File( tmp.getRoot(), "tall.png" ), 800, 1200 );
        // The longer side is fitted to the 600 box: 1200x800 gives 600x400, and the tall image
        // gives the mirror result.
        assertEquals( new Dimension( 600, 400 ),
                      DefaultThumbnailProvider.getImageAspectDimension( wide, new Dimension( 600, 600 ) ) );
        assertEquals( new Dimension( 400, 600 ),
                      DefaultThumbnailProvider.getImageAspectDimension( tall, new Dimension( 600, 600 ) ) );

        DefaultThumbnailProvider provider = new DefaultThumbnailProvider();
        File small = TestThumbnailProvider.writeImage( new File( tmp.getRoot(), "small.png" ), 20, 10 );
        File text = tmp.newFile( "notes.txt" );
        // A 20x10 image already fits the 32 box, so it is written at its own size.
        assertTrue( provider.generate( small, new File( tmp.getRoot(), "s.jpg" ), new Dimension( 32, 32 ), false ) );
        assertEquals( new Dimension( 20, 10 ), TestThumbnailProvider.sizeOf( new File( tmp.getRoot(), "s.jpg" ) ) );
        // The empty text file is not an image, so generate returns false.
        assertFalse( provider.generate( text, new File( tmp.getRoot(), "t.jpg" ), new Dimension( 32, 32 ), false ) );
    }
}
