// Stand-in for the org.cloudstack framework, which can't be had: only the members this plug-in calls.
package org.cloudstack.core.service;

import java.util.HashMap;

/**
 * Holds the services of the application under their ids.
 */
public class ServiceRepository
{
    private static ServiceRepository _instance = new ServiceRepository();

    private HashMap services = new HashMap();

    public static ServiceRepository getInstance()
    {
        return _instance;
    }

    public synchronized void registerService( String id, Object service )
    {
        services.put( id, service );
    }

    public synchronized Object getService( String id )
    {
        return services.get( id );
    }
}
