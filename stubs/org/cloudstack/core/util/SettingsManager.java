// Stand-in for the org.cloudstack framework, which can't be had: only the members this plug-in calls.
package org.cloudstack.core.util;

/**
 * The application's settings. The root folder is the system property cloudstack.rootDir, else
 * the working directory.
 */
public class SettingsManager
{
    public static final String ROOT_DIR = "cloudstack.rootDir"; //$NON-NLS-1$

    private static SettingsManager _instance = new SettingsManager();

    public static SettingsManager getInstance()
    {
        return _instance;
    }

    public String getRootDir()
    {
        return System.getProperty( ROOT_DIR, System.getProperty( "user.dir" ) ); //$NON-NLS-1$
    }
}
