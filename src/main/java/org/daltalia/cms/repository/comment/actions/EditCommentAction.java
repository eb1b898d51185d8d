/*
 * Applies a moderator's edits to one existing comment on a content item, as a Cocoon action fed by
 * values in the object model's "parent-context" map. service fetches the listener extension point,
 * object resolver, rights manager and current-user provider once, and act then resolves the
 * content by id, checks the moderate right unless the caller is a super user, reads the comment's
 * old values, and writes, saves and notifies listeners only when some field differs. A missing
 * content or comment, a content that cannot hold comments, or a missing right is logged and ends
 * in an exception rather than a result entry.
 */
package org.daltalia.cms.repository.comment.actions;

import java.util.Map;

import org.daltalia.cms.repository.Content;
import org.daltalia.cms.repository.comment.Comment;
import org.daltalia.cms.repository.comment.CommentableContent;
import org.daltalia.plugins.repository.DaltaliaObjectResolver;
import org.daltalia.plugins.repository.UnknownDaltaliaObjectException;
import org.daltalia.plugins.repository.metadata.UnknownMetadataException;
import org.daltalia.runtime.right.RightsManager;
import org.daltalia.runtime.user.CurrentUserProvider;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.cocoon.acting.ServiceableAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.commons.lang.StringUtils;

/**
 * Edit a comment
 */
public class EditCommentAction extends ServiceableAction 
{
    /** Parameter for the name of the comment author */
    public static final String PARAMETER_AUTHOR_NAME = "author-name";
    /** Parameter for the email of the comment author */
    public static final String PARAMETER_AUTHOR_EMAIL = "author-email";
    /** Parameter for the hidden status of email */
    public static final String PARAMETER_AUTHOR_EMAILHIDDEN = "author-emailhidden";
    /** Parameter for the URL of the comment author */
    public static final String PARAMETER_AUTHOR_URL = "author-url";
    /** Parameter for the content of the comment */
    public static final String PARAMETER_TEXT = "text";
    /** Parameter for the id of the content */
    public static final String PARAMETER_CONTENT_ID = "contentId";
    /** Parameter for the id of the comment */
    public static final String PARAMETER_COMMENT_ID = "commentId";
    
    /** The extension point for all comments listeners */
    protected CommentListenerExtensionPoint _commentListeners;
    
    /**
     * Turns the content id received in the request into the repository object that holds the
     * comment.
     */
    private DaltaliaObjectResolver _resolver;
    private CurrentUserProvider _currentUserProvider;
    private RightsManager _rightsManager;
    
    /**
     * Calls the parent first so the inherited service manager is set, then fetches the four
     * components that act uses; act cannot work until this has run.
     */
    @Override
    public void service (ServiceManager smanager) throws ServiceException
    {
        super.service(smanager);
        
        _commentListeners = (CommentListenerExtensionPoint) smanager.lookup(CommentListenerExtensionPoint.ROLE);
        _resolver = (DaltaliaObjectResolver) smanager.lookup(DaltaliaObjectResolver.ROLE);
        _rightsManager = (RightsManager) smanager.lookup(RightsManager.ROLE);
        _currentUserProvider = (CurrentUserProvider) smanager.lookup(CurrentUserProvider.ROLE);
    }
    
    /**
     * Returns EMPTY_MAP on success, including the case where nothing changed; every failure leaves
     * as an exception instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map act (Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters p) throws Exception
    {
        // Get parameters
        Map parameters = (Map) objectModel.get("parent-context");
        
        String authorName = (String) parameters.get(PARAMETER_AUTHOR_NAME);
        // A blank or whitespace-only email or URL becomes null, so an empty field compares equal
        // to a comment that has none; name and text are kept exactly as sent.
        String authorEmail = StringUtils.trimToNull((String) parameters.get(PARAMETER_AUTHOR_EMAIL));
        // The hidden flag must arrive in the map as a Boolean object, not as a string.
        boolean authorEmailHidden = (Boolean) parameters.get(PARAMETER_AUTHOR_EMAILHIDDEN);
        String authorURL = StringUtils.trimToNull((String) parameters.get(PARAMETER_AUTHOR_URL));
        String commentText = (String) parameters.get(PARAMETER_TEXT);
        String contentId = (String) parameters.get(PARAMETER_CONTENT_ID);
        String commentId = (String) parameters.get(PARAMETER_COMMENT_ID);
        
        // A super user gets no name from the provider; such a caller also skips the rights check
        // below, so hasRight only ever sees a name that came from the provider.
        String user = "";
        boolean isSuperUser = _currentUserProvider.isSuperUser();
        if (!isSuperUser)
        {
            user = _currentUserProvider.getUser();
        }
        try
        {
            Content content = (Content) _resolver.resolveById(contentId);
            
            // The right is checked against "/contents/" plus the content name, not its id, and any
            // result other than RIGHT_OK blocks the edit.
            if (!isSuperUser && _rightsManager.hasRight(user, "CMS_Rights_CommentModerate", "/contents/" + content.getName()) != RightsManager.RightResult.RIGHT_OK)
            {
                // User does not have the right to moderate comments on this content.
                String errorMessage = "Can not edit comment on a content with id " + contentId + " " + commentId + " because user " + (isSuperUser ? "with super extra power" : user) + " has not the right CMS_Rights_CommentModerate";
                
                getLogger().error(errorMessage);
                throw new IllegalStateException(errorMessage);
            }
            
            if (content instanceof CommentableContent)
            {
                CommentableContent cContent = (CommentableContent) content;
                
                Comment comment = cContent.getComment(commentId);
                
                // Change the infos of the comment
                // Old values are read before any setter runs, so the listeners receive the
                // previous state.
                String oldAuthorName = comment.getAuthorName();
                String oldAuthorEmail = comment.getAuthorEmail();
                boolean oldAuthorEmailHidden = comment.isEmailHidden();
                String oldAuthorURL = comment.getAuthorURL();
                String oldContent = comment.getContent();
                
                // Each field is compared null-aware through StringUtils.equals; for example, a
                // stored null email and a submitted "   " email, trimmed to null above, count as
                // equal, so when every other field also matches nothing is written or notified.
                if (StringUtils.equals(oldAuthorName, authorName) && StringUtils.equals(oldAuthorEmail, authorEmail) && oldAuthorEmailHidden == authorEmailHidden && StringUtils.equals(oldAuthorURL, authorURL) && StringUtils.equals(oldContent, commentText))
                {
                    // As there is no differences, no need to do anything.
                    getLogger().info("User " + (isSuperUser ? "with super extra power" : user) + " edit comment " + contentId + " " + commentId + " but as there was no differences, nothing was done.");
                }
                else
                {
                    comment.setAuthorName(authorName);
                    comment.setAuthorEmail(authorEmail);
                    comment.setEmailHiddenStatus(authorEmailHidden);
                    comment.setAuthorURL(authorURL);
                    comment.setContent(commentText);
                    
                    // Saving comes before notification, so if saveChanges throws, editSuccess is
                    // never called.
                    cContent.saveChanges();
                    
                    // Listeners receive the updated comment, each old value read before the
                    // setters ran, and the comment's creation date.
                    _commentListeners.editSuccess(content, comment, oldAuthorName, oldAuthorEmail, oldAuthorEmailHidden, oldAuthorURL, oldContent, comment.getCreationDate());
                }
            }
            else
            {
                // Can't edit a comment in a non commentable content
                String errorMessage = "Can not edit comment on a non commentable content with id " + contentId + " in order to edit comment";
                
                getLogger().error(errorMessage);
                throw new IllegalStateException(errorMessage);
            }
        }
        catch (UnknownDaltaliaObjectException e)
        {
            // Can't edit a comment in a non existing content
            String errorMessage = "Can not find content with id " + contentId + " in order to edit comment";
            // The log keeps the cause; the same exception is then rethrown, so the caller gets it
            // rather than an empty map.
            getLogger().error(errorMessage, e);
            
            throw e;
        }
        catch (UnknownMetadataException e)
        {
            // Can't edit a non existing comment
            String errorMessage = "Can not find comment with id " + contentId + " " + commentId + " in order to edit it";
            // Reached when the comment id is not found in the resolved content; the message
            // carries both ids before the exception is rethrown.
            getLogger().error(errorMessage, e);
            
            throw e;
        }
        
        // Reached only when the comment was saved or found unchanged.
        return EMPTY_MAP;
    }
}
