/*
 * Stand-in for the Daltalia kernel's exception, which no registry serves.
 */
package org.daltalia.plugins.repository.metadata;

/**
 * Thrown when an object holds no metadata under the asked name.
 */
public class UnknownMetadataException extends RuntimeException
{
    /**
     * Constructor.
     * @param message the message.
     */
    public UnknownMetadataException(String message)
    {
        super(message);
    }
}
