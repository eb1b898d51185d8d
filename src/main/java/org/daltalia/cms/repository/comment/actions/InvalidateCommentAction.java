/*
 * Clears the validated flag on a batch of comments grouped by content, and reports each outcome
 * through the comment listener extension point into a results map returned by the action. act
 * reads a map from content id to comment ids under "contentsIds" in "parent-context", resolves
 * each content, checks the moderate right once per content unless the caller is a super user, then
 * handles each listed comment. A missing content, missing right, content that cannot hold comments
 * or unknown comment is logged and passed to invalFailure, and processing goes on with the next
 * item. service must run first to fill the component fields.
 */
package org.daltalia.cms.repository.comment.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * Invalidates comment
 */
public class InvalidateCommentAction extends ServiceableAction 
{    
    /** ID of content containing the comment */
    public static final String CONTENTID_KEY = "contentId";
    /** ID of the comment */
    public static final String COMMENTID_KEY = "commentId";
    /** Parameters for the tool */
    public static final String TOOL_KEY = "tool";

    /** The extension point for all comments listeners */
    protected CommentListenerExtensionPoint _commentListeners;
    
    /**
     * Visible to subclasses; turns each content id key into a repository object.
     */
    protected DaltaliaObjectResolver _resolver;
    
    private CurrentUserProvider _currentUserProvider;
    private RightsManager _rightsManager;
    
    @Override
    public void service (ServiceManager smanager) throws ServiceException
    {
        super.service(smanager);
        
        _resolver = (DaltaliaObjectResolver) smanager.lookup(DaltaliaObjectResolver.ROLE);
        _commentListeners = (CommentListenerExtensionPoint) smanager.lookup(CommentListenerExtensionPoint.ROLE);
        _rightsManager = (RightsManager) smanager.lookup(RightsManager.ROLE);
        _currentUserProvider = (CurrentUserProvider) smanager.lookup(CurrentUserProvider.ROLE);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Map act (Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters p) throws Exception
    {
        // Passed to every listener call in this request and returned as the result; it stays empty
        // when contentsIds has no entries.
        Map<String, String> results = new HashMap<>();

        Map<String, Object> parameters = (Map<String, Object>) objectModel.get("parent-context");
        // Each key is a content id; its list holds the ids of the comments to invalidate on that
        // content.
        Map<String, List<String>> contentAndComments = (Map<String, List<String>>) parameters.get("contentsIds");
        String user = "";
        boolean isSuperUser = _currentUserProvider.isSuperUser();
        if (!isSuperUser)
        {
            user = _currentUserProvider.getUser();
        }
        
        // Each content is handled in its own try, so one content id that cannot be resolved does
        // not stop the others.
        for (String contentId : contentAndComments.keySet())
        {
            try
            {
                Content content = (Content) _resolver.resolveById(contentId);
                
                // One check covers all comments of a content: when it fails, invalFailure is
                // called once with a null comment and none of that content's comments are touched.
                if (!isSuperUser && _rightsManager.hasRight(user, "CMS_Rights_CommentModerate", "/contents/" + content.getName()) != RightsManager.RightResult.RIGHT_OK)
                {
                    getLogger().error("User '" + user + "' does not have right to moderate comments on content '" + content.getId() + "'");
                    
                    List<String> errors = new ArrayList<>();
                    errors.add("plugin.cms:PLUGINS_CMS_CONTENT_COMMENTS_INVAL_ERROR_NORIGHT");
                    _commentListeners.invalFailure(results, content, null, errors);
                }
                else
                {
                    // invalidate the current comments if the user has the right
                    for (String commentId : contentAndComments.get(contentId))
                    {
                        // The type test runs inside the comment loop, so a content that cannot
                        // hold comments reports one failure per listed id; three comment ids give
                        // three invalFailure calls.
                        if (content instanceof CommentableContent)
                        {
                            CommentableContent cContent = (CommentableContent) content;
                            try
                            {
                                Comment comment = cContent.getComment(commentId);

                                // A comment already invalidated is not written again, yet
                                // invalSuccess is still called for it.
                                if (comment.isValidated())
                                {
                                    comment.setValidated(false);
                                    
                                    // Each change is saved at once, so invalidations made earlier
                                    // in the same content stay saved when a later comment id is
                                    // unknown.
                                    cContent.saveChanges();
                                }
                                _commentListeners.invalSuccess(results, cContent, comment);
                            }
                            catch (UnknownMetadataException e)
                            {
                                getLogger().error("Can not invalidate a non existing comment", e);
                                
                                List<String> errors = new ArrayList<>();
                                errors.add("plugin.cms:PLUGINS_CMS_CONTENT_COMMENTS_INVAL_ERROR_COMMENTNOTFOUND");
                                // Reported with the content but a null comment; the loop then
                                // moves to the next comment id.
                                _commentListeners.invalFailure(results, cContent, null, errors);
                            }
                        }
                        else
                        {
                            getLogger().error("Can not invalidate a comment on a non commentable content");
                            
                            List<String> errors = new ArrayList<>();
                            errors.add("plugin.cms:PLUGINS_CMS_CONTENT_COMMENTS_INVAL_ERROR_CONTENTNOTCOMMENTABLE");
                            _commentListeners.invalFailure(results, content, null, errors);
                        }
                    }
                }
            }
            catch (UnknownDaltaliaObjectException e)
            {
                getLogger().error("Can not invalidate a comment on a non existing content", e);
                
                List<String> errors = new ArrayList<>();
                errors.add("plugin.cms:PLUGINS_CMS_CONTENT_COMMENTS_INVAL_ERROR_CONTENTNOTFOUND");
                // Content and comment are both null because resolution failed, and that content's
                // whole list of comment ids is skipped.
                _commentListeners.invalFailure(results, null, null, errors);
            }
        }
        
        // Holds whatever the listeners added for each success and failure.
        return results;
    }
}
