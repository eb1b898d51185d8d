package org.daltalia.cms.repository.comment;

import org.daltalia.cms.repository.Content;
import org.daltalia.plugins.repository.metadata.UnknownMetadataException;

/**
 * A content that holds visitors' comments.
 */
public interface CommentableContent extends Content
{
    /**
     * Returns one of the comments of this content.
     * @param commentId the id of the comment.
     * @return the comment.
     * @throws UnknownMetadataException when the content holds no comment with that id.
     */
    Comment getComment(String commentId) throws UnknownMetadataException;
    
    /**
     * Saves the changes made to this content and its comments.
     */
    void saveChanges();
}
