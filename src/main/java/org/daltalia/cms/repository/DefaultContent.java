package org.daltalia.cms.repository;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.daltalia.cms.repository.comment.Comment;
import org.daltalia.cms.repository.comment.CommentableContent;
import org.daltalia.plugins.repository.metadata.UnknownMetadataException;

/**
 * The content the program creates. Its comments are held in memory.
 */
public class DefaultContent implements CommentableContent
{
    private final String _id;
    private final String _name;
    private final Map<String, Comment> _comments = new LinkedHashMap<>();
    private Date _lastModified;
    
    /**
     * Constructor.
     * @param id the id of the content.
     * @param name the name of the content.
     */
    public DefaultContent(String id, String name)
    {
        _id = id;
        _name = name;
    }
    
    @Override
    public String getId()
    {
        return _id;
    }
    
    @Override
    public String getName()
    {
        return _name;
    }
    
    /**
     * Creates a new comment on this content, with the id "comment-N" (N counting from 1 in order
     * of creation) and the current date.
     * @return the new comment.
     */
    public Comment createComment()
    {
        // Comments are never removed, so the count of those held gives the next number.
        Comment comment = new Comment("comment-" + (_comments.size() + 1), new Date());
        _comments.put(comment.getId(), comment);
        return comment;
    }
    
    @Override
    public Comment getComment(String commentId) throws UnknownMetadataException
    {
        Comment comment = _comments.get(commentId);
        if (comment == null)
        {
            throw new UnknownMetadataException("No comment " + commentId + " on content " + _id);
        }
        return comment;
    }
    
    @Override
    public void saveChanges()
    {
        _lastModified = new Date();
    }
    
    /**
     * Returns the date of the last save.
     * @return the date, or null before the first save.
     */
    public Date getLastModified()
    {
        return _lastModified;
    }
}
