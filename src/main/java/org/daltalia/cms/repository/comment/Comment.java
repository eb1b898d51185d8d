package org.daltalia.cms.repository.comment;

import java.util.Date;

/**
 * A visitor's comment on a content. A new comment is not validated.
 */
public class Comment
{
    private final String _id;
    private final Date _creationDate;
    private String _authorName;
    private String _authorEmail;
    private boolean _emailHidden;
    private String _authorURL;
    private String _content;
    private boolean _validated;
    
    /**
     * Constructor.
     * @param id the id of the comment, unique within its content.
     * @param creationDate the date the comment was created.
     */
    public Comment(String id, Date creationDate)
    {
        _id = id;
        _creationDate = creationDate;
    }
    
    /**
     * Returns the id of the comment.
     * @return the id.
     */
    public String getId()
    {
        return _id;
    }
    
    /**
     * Returns the date the comment was created.
     * @return the creation date.
     */
    public Date getCreationDate()
    {
        return _creationDate;
    }
    
    /**
     * Returns the name of the author.
     * @return the author name, or null.
     */
    public String getAuthorName()
    {
        return _authorName;
    }
    
    /**
     * Sets the name of the author.
     * @param authorName the author name.
     */
    public void setAuthorName(String authorName)
    {
        _authorName = authorName;
    }
    
    /**
     * Returns the email of the author.
     * @return the author email, or null.
     */
    public String getAuthorEmail()
    {
        return _authorEmail;
    }
    
    /**
     * Sets the email of the author.
     * @param authorEmail the author email.
     */
    public void setAuthorEmail(String authorEmail)
    {
        _authorEmail = authorEmail;
    }
    
    /**
     * Tells whether the email of the author is hidden.
     * @return true when hidden.
     */
    public boolean isEmailHidden()
    {
        return _emailHidden;
    }
    
    /**
     * Sets whether the email of the author is hidden.
     * @param emailHidden true to hide it.
     */
    public void setEmailHiddenStatus(boolean emailHidden)
    {
        _emailHidden = emailHidden;
    }
    
    /**
     * Returns the URL of the author.
     * @return the author URL, or null.
     */
    public String getAuthorURL()
    {
        return _authorURL;
    }
    
    /**
     * Sets the URL of the author.
     * @param authorURL the author URL.
     */
    public void setAuthorURL(String authorURL)
    {
        _authorURL = authorURL;
    }
    
    /**
     * Returns the text of the comment.
     * @return the text, or null.
     */
    public String getContent()
    {
        return _content;
    }
    
    /**
     * Sets the text of the comment.
     * @param content the text.
     */
    public void setContent(String content)
    {
        _content = content;
    }
    
    /**
     * Tells whether a moderator validated the comment.
     * @return true when validated.
     */
    public boolean isValidated()
    {
        return _validated;
    }
    
    /**
     * Sets whether the comment is validated.
     * @param validated true to validate it.
     */
    public void setValidated(boolean validated)
    {
        _validated = validated;
    }
}
