// Stand-in for the org.cloudstack framework, which can't be had: only the members this plug-in calls.
package org.cloudstack.jobs.persistence.model;

import java.util.HashMap;

/**
 * What a persistent job records of itself: an id, the type that restores it and named values.
 */
public class JobAttributes
{
    private String id;
    private String type;
    private HashMap attributes = new HashMap();

    public void setId( String id )
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getAttribute( String name )
    {
        return (String)attributes.get( name );
    }

    public void setAttribute( String name, String value )
    {
        attributes.put( name, value );
    }
}
