package com.torsanex.metarepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * The repository that holds the previews of each share, below one root folder.
 */
public class RepositoryManager
{
    private File repositoryDir;

    public RepositoryManager( File repositoryDir )
    {
        this.repositoryDir = repositoryDir;
    }

    /**
     * Returns the root folder of the repository, ending in a separator.
     */
    public String getRepositoryDir()
    {
        // Ends in a separator so a share folder name can be appended directly.
        return repositoryDir.getAbsolutePath() + File.separator;
    }

    /**
     * Returns the folder name of the given share: the same one for the same path, another for
     * each other path.
     */
    public String getDirectoryForShare( String sharePath )
    {
        // A name-based UUID of the path string as given, so "/s" and "/s/" give different folders.
        return UUID.nameUUIDFromBytes( sharePath.getBytes( StandardCharsets.UTF_8 ) ).toString();
    }

    /**
     * Returns the path of a file's preview below its share's folder: the file's path below the
     * share, then the size key with ".jpg" (share /s, file /s/sub/a.png, thumb72 give
     * sub/a.png/thumb72.jpg).
     */
    public String getRelativePath( String fileName, String sharePath, String sizeKey )
    {
        // Both are made absolute because relativize cannot mix an absolute and a relative path; a
        // file outside the share gives a path with "..".
        Path relPath = Paths.get( sharePath ).toAbsolutePath().relativize( Paths.get( fileName ).toAbsolutePath() );
        return relPath.resolve( sizeKey + ".jpg" ).toString(); //$NON-NLS-1$
    }
}
