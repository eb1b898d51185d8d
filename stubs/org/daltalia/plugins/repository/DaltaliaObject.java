/*
 * Stand-in for the Daltalia kernel's repository object, which no registry serves.
 */
package org.daltalia.plugins.repository;

/**
 * An object of the repository, known by its id and its name.
 */
public interface DaltaliaObject
{
    /**
     * Returns the id of this object.
     * @return the id.
     */
    String getId();
    
    /**
     * Returns the name of this object.
     * @return the name.
     */
    String getName();
}
