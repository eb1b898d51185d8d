/*
 * Stand-in for the Daltalia kernel's repository, which no registry serves: it holds the objects in
 * memory.
 */
package org.daltalia.plugins.repository;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the objects of the repository by their id.
 */
public class DaltaliaObjectResolver
{
    /** Avalon Role */
    public static final String ROLE = DaltaliaObjectResolver.class.getName();
    
    private final Map<String, DaltaliaObject> _objects = new HashMap<>();
    
    /**
     * Holds an object under its id.
     * @param object the object.
     */
    public void add(DaltaliaObject object)
    {
        _objects.put(object.getId(), object);
    }
    
    /**
     * Returns the object held under an id.
     * @param id the id.
     * @return the object.
     * @throws UnknownDaltaliaObjectException when no object is held with that id.
     */
    public DaltaliaObject resolveById(String id) throws UnknownDaltaliaObjectException
    {
        DaltaliaObject object = _objects.get(id);
        if (object == null)
        {
            throw new UnknownDaltaliaObjectException("No object with id " + id);
        }
        return object;
    }
}
