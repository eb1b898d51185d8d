/*
 * Stand-in for the Daltalia runtime's rights system, which no registry serves: it holds the
 * granted rights in memory.
 */
package org.daltalia.runtime.right;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers whether a user holds a right on a context.
 */
public class RightsManager
{
    /** Avalon Role */
    public static final String ROLE = RightsManager.class.getName();
    
    /**
     * The answer to a rights check.
     */
    public enum RightResult
    {
        /** The user holds the right. */
        RIGHT_OK,
        /** The user does not hold the right. */
        RIGHT_KO
    }
    
    private final Set<List<String>> _granted = new HashSet<>();
    
    /**
     * Grants a right to a user on a context.
     * @param login the user's login.
     * @param rightId the id of the right.
     * @param context the context.
     */
    public void grant(String login, String rightId, String context)
    {
        _granted.add(List.of(login, rightId, context));
    }
    
    /**
     * Tells whether a user holds a right on a context.
     * @param login the user's login.
     * @param rightId the id of the right.
     * @param context the context.
     * @return RIGHT_OK when that right was granted to that login on that very context, else RIGHT_KO.
     */
    public RightResult hasRight(String login, String rightId, String context)
    {
        return _granted.contains(List.of(login, rightId, context)) ? RightResult.RIGHT_OK : RightResult.RIGHT_KO;
    }
}
