/*
 * Stand-in for the Daltalia runtime's sign-in, which no registry serves: it answers the user it
 * was given.
 */
package org.daltalia.runtime.user;

/**
 * Provides the signed-in user.
 */
public class CurrentUserProvider
{
    /** Avalon Role */
    public static final String ROLE = CurrentUserProvider.class.getName();
    
    private final String _user;
    private final boolean _superUser;
    
    /**
     * Constructor.
     * @param user the login of the signed-in user.
     * @param superUser true when the user is a super user.
     */
    public CurrentUserProvider(String user, boolean superUser)
    {
        _user = user;
        _superUser = superUser;
    }
    
    /**
     * Returns the login of the signed-in user.
     * @return the login.
     */
    public String getUser()
    {
        return _user;
    }
    
    /**
     * Tells whether the signed-in user is a super user.
     * @return true for a super user.
     */
    public boolean isSuperUser()
    {
        return _superUser;
    }
}
