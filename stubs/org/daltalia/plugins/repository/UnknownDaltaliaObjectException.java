/*
 * Stand-in for the Daltalia kernel's exception, which no registry serves.
 */
package org.daltalia.plugins.repository;

/**
 * Thrown when the repository holds no object with the asked id.
 */
public class UnknownDaltaliaObjectException extends RuntimeException
{
    /**
     * Constructor.
     * @param message the message.
     */
    public UnknownDaltaliaObjectException(String message)
    {
        super(message);
    }
}
