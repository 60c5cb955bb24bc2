/*
 * Checks two rules of BaseThumbnailProvider through a TestThumbnailProvider instance: which
 * default icon a name gets, and which names count as thumbnailable.
 */
package com.torsanex.utils.graphics.thumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseThumbnailProviderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BaseThumbnailProvider provider = new TestThumbnailProvider();

    @Test
    public void defaultIconByTypeFolderOrGeneric() throws Exception
    {
        // The extension ".Pdf" is mixed case yet gets the pdf icon, so the test expects extensions
        // to match regardless of case.
        ThumbnailData pdf = provider.getDefaultThumbnail( "reports/report.Pdf" );
        assertEquals( "default/icon_pdf_32.gif", pdf.getName() );
        assertEquals( "image/gif", pdf.getContentType() );
        // The temporary root exists as a directory and gets the folder icon, while a name with no
        // extension and an unknown extension both fall back to the generic icon.
        assertEquals( "default/icon_folder_32.gif", provider.getDefaultThumbnail( tmp.getRoot().getPath() ).getName() );
        assertEquals( "default/icon_generic_32.gif", provider.getDefaultThumbnail( "README" ).getName() );
        assertEquals( "default/icon_generic_32.gif", provider.getDefaultThumbnail( "data.xyz" ).getName() );
    }

    @Test
    public void thumbnailableByTheListGiven()
    {
        // Replaces the png/jpg list the TestThumbnailProvider constructor set, so png stops
        // counting while upper-case "GIF" still matches "gif".
        provider.setThumbnailableList( Arrays.asList( new String[] { "gif" } ) );
        assertTrue( provider.isThumbnailable( "/pics/ANIM.GIF" ) );
        assertFalse( provider.isThumbnailable( "/pics/photo.png" ) );
    }
}
