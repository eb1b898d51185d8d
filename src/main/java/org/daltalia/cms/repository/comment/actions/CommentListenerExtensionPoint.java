package org.daltalia.cms.repository.comment.actions;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.daltalia.cms.repository.Content;
import org.daltalia.cms.repository.comment.Comment;
import org.apache.cocoon.util.AbstractLogEnabled;

/**
 * The component the comment actions report their outcomes to. Outcomes go into the results map
 * of the action, each entry holding its items comma-separated, in call order.
 */
public class CommentListenerExtensionPoint extends AbstractLogEnabled
{
    /** Avalon Role */
    public static final String ROLE = CommentListenerExtensionPoint.class.getName();
    
    /**
     * A comment was validated: appends "content id/comment id" to the entry "validated".
     * @param results the results of the action.
     * @param content the content of the comment.
     * @param comment the comment.
     */
    public void valSuccess(Map<String, String> results, Content content, Comment comment)
    {
        append(results, "validated", content.getId() + "/" + comment.getId());
    }
    
    /**
     * A comment was invalidated: appends "content id/comment id" to the entry "invalidated".
     * @param results the results of the action.
     * @param content the content of the comment.
     * @param comment the comment.
     */
    public void invalSuccess(Map<String, String> results, Content content, Comment comment)
    {
        append(results, "invalidated", content.getId() + "/" + comment.getId());
    }
    
    /**
     * A validation failed: appends each error key to the entry "errors".
     * @param results the results of the action.
     * @param content the content, or null when it could not be resolved.
     * @param comment the comment, or null.
     * @param errors the error keys.
     */
    public void valFailure(Map<String, String> results, Content content, Comment comment, List<String> errors)
    {
        appendErrors(results, content, errors);
    }
    
    /**
     * An invalidation failed: appends each error key to the entry "errors".
     * @param results the results of the action.
     * @param content the content, or null when it could not be resolved.
     * @param comment the comment, or null.
     * @param errors the error keys.
     */
    public void invalFailure(Map<String, String> results, Content content, Comment comment, List<String> errors)
    {
        appendErrors(results, content, errors);
    }
    
    /**
     * A comment was edited and saved: logs the previous values.
     * @param content the content of the comment.
     * @param comment the comment.
     * @param oldAuthorName the previous author name.
     * @param oldAuthorEmail the previous author email.
     * @param oldAuthorEmailHidden the previous hidden status of the email.
     * @param oldAuthorURL the previous author URL.
     * @param oldContent the previous text.
     * @param creationDate the creation date of the comment.
     */
    public void editSuccess(Content content, Comment comment, String oldAuthorName, String oldAuthorEmail, boolean oldAuthorEmailHidden, String oldAuthorURL, String oldContent, Date creationDate)
    {
        getLogger().info("Comment " + comment.getId() + " of content " + content.getId() + " created on " + creationDate + " was edited; previous values: author name '" + oldAuthorName + "', author email '" + oldAuthorEmail + "', email hidden " + oldAuthorEmailHidden + ", author URL '" + oldAuthorURL + "', text '" + oldContent + "'");
    }
    
    private void appendErrors(Map<String, String> results, Content content, List<String> errors)
    {
        for (String error : errors)
        {
            append(results, "errors", content != null ? content.getId() + "/" + error : error);
        }
    }
    
    private void append(Map<String, String> results, String key, String item)
    {
        results.merge(key, item, (items, added) -> items + "," + added);
    }
}
