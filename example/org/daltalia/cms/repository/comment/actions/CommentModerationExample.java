/*
 * Builds one in-memory content with three comments, registers the object resolver, rights manager,
 * current user and comment listener in a single Avalon service manager, then runs the validate,
 * invalidate and edit actions in that order. Every action is serviced with that same manager and
 * reads its parameters from "parent-context" of the object model. Because they share the content,
 * each action sees the changes of the previous ones, and the final print shows the state they
 * leave together.
 */
package org.daltalia.cms.repository.comment.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltalia.cms.repository.DefaultContent;
import org.daltalia.cms.repository.comment.Comment;
import org.daltalia.plugins.repository.DaltaliaObjectResolver;
import org.daltalia.runtime.right.RightsManager;
import org.daltalia.runtime.user.CurrentUserProvider;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.service.DefaultServiceManager;
import org.apache.cocoon.acting.ServiceableAction;

/**
 * The start: does the host's part, as Cocoon and the Daltalia runtime would, and runs the three
 * comment actions on a content held in memory.
 */
public final class CommentModerationExample
{
    private CommentModerationExample()
    {
        // Not instantiated.
    }
    
    /**
     * Validates, invalidates and edits comments of one content, printing what each action was
     * given and returned.
     * @param args not used.
     * @throws Exception when an action fails.
     */
    public static void main(String[] args) throws Exception
    {
        DefaultContent content = new DefaultContent("content://news-42", "news-42");
        // createComment numbers from the count already held, so these become comment-1, comment-2
        // and comment-3, in this order.
        String[][] comments = {{"Alice", "Great news!"}, {"Bob", "I disagree."}, {"Carol", "Thanks for sharing."}};
        for (String[] values : comments)
        {
            Comment comment = content.createComment();
            comment.setAuthorName(values[0]);
            comment.setContent(values[1]);
        }
        
        DaltaliaObjectResolver resolver = new DaltaliaObjectResolver();
        resolver.add(content);
        RightsManager rightsManager = new RightsManager();
        // The context uses the content's name, giving "/contents/news-42", and hasRight only
        // matches that exact string, so a context built from the id would not match.
        rightsManager.grant("moderator", "CMS_Rights_CommentModerate", "/contents/" + content.getName());
        
        DefaultServiceManager manager = new DefaultServiceManager();
        manager.put(DaltaliaObjectResolver.ROLE, resolver);
        manager.put(RightsManager.ROLE, rightsManager);
        // Not a super user, so the granted right above is what lets this user through.
        manager.put(CurrentUserProvider.ROLE, new CurrentUserProvider("moderator", false));
        manager.put(CommentListenerExtensionPoint.ROLE, new CommentListenerExtensionPoint());
        
        Map<String, Object> validate = new HashMap<>();
        // comment-9 was never created, so the content holds no comment under that id.
        validate.put("contentsIds", Map.of(content.getId(), List.of("comment-1", "comment-2", "comment-9")));
        run(new ValidateCommentAction(), manager, validate);
        
        Map<String, Object> invalidate = new HashMap<>();
        // comment-2 was also in the validation list just above, so invalidating it checks the two
        // actions against the same comment.
        invalidate.put("contentsIds", Map.of(content.getId(), List.of("comment-2")));
        run(new InvalidateCommentAction(), manager, invalidate);
        
        Map<String, Object> edit = new HashMap<>();
        edit.put(EditCommentAction.PARAMETER_CONTENT_ID, content.getId());
        edit.put(EditCommentAction.PARAMETER_COMMENT_ID, "comment-3");
        edit.put(EditCommentAction.PARAMETER_AUTHOR_NAME, "Carol");
        edit.put(EditCommentAction.PARAMETER_AUTHOR_EMAIL, "carol@example.org");
        edit.put(EditCommentAction.PARAMETER_AUTHOR_EMAILHIDDEN, Boolean.TRUE);
        edit.put(EditCommentAction.PARAMETER_AUTHOR_URL, "");
        edit.put(EditCommentAction.PARAMETER_TEXT, "Thanks for sharing, very useful.");
        run(new EditCommentAction(), manager, edit);
        
        // comment-3 exists, so getComment returns it rather than throwing
        // UnknownMetadataException.
        Comment edited = content.getComment("comment-3");
        System.out.println("comment-3 now: author name '" + edited.getAuthorName() + "', author email '" + edited.getAuthorEmail() + "', email hidden " + edited.isEmailHidden() + ", author URL " + edited.getAuthorURL() + ", text '" + edited.getContent() + "', validated " + edited.isValidated());
    }
    
    private static void run(ServiceableAction action, DefaultServiceManager manager, Map<String, Object> parameters) throws Exception
    {
        action.service(manager);
        Map<String, Object> objectModel = new HashMap<>();
        // The client's parameters go under "parent-context", the same place the tests put them.
        objectModel.put("parent-context", parameters);
        // The redirector, source resolver and source of Cocoon's act are all passed null.
        Map result = action.act(null, null, objectModel, null, Parameters.EMPTY_PARAMETERS);
        System.out.println(action.getClass().getSimpleName() + " given " + parameters + " returned " + result);
    }
}
