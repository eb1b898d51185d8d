package org.daltalia.cms.repository.comment.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.daltalia.cms.repository.Content;
import org.daltalia.cms.repository.DefaultContent;
import org.daltalia.cms.repository.comment.Comment;
import org.daltalia.plugins.repository.DaltaliaObjectResolver;
import org.daltalia.plugins.repository.UnknownDaltaliaObjectException;
import org.daltalia.plugins.repository.metadata.UnknownMetadataException;
import org.daltalia.runtime.right.RightsManager;
import org.daltalia.runtime.user.CurrentUserProvider;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.avalon.framework.service.DefaultServiceManager;
import org.apache.cocoon.acting.ServiceableAction;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the three comment actions as the runtime does: serviced with an Avalon service manager and
 * called with the client's parameters under "parent-context".
 */
public class CommentActionsTest
{
    private static final String RIGHT = "CMS_Rights_CommentModerate";
    private static final String VAL = "plugin.cms:PLUGINS_CMS_CONTENT_COMMENTS_VAL_ERROR_";
    private static final String INVAL = "plugin.cms:PLUGINS_CMS_CONTENT_COMMENTS_INVAL_ERROR_";
    
    private DefaultContent _content;
    private DaltaliaObjectResolver _resolver;
    private RightsManager _rightsManager;
    
    /**
     * A content "news" of id "c1" with three comments, and the right to moderate it granted to "mod".
     */
    @Before
    public void setUp()
    {
        _content = new DefaultContent("c1", "news");
        for (int i = 0; i < 3; i++)
        {
            Comment comment = _content.createComment();
            comment.setAuthorName("author" + i);
            comment.setContent("text" + i);
        }
        _resolver = new DaltaliaObjectResolver();
        _resolver.add(_content);
        _rightsManager = new RightsManager();
        _rightsManager.grant("mod", RIGHT, "/contents/news");
    }
    
    private Map act(ServiceableAction action, String user, boolean superUser, Map<String, Object> parameters) throws Exception
    {
        DefaultServiceManager manager = new DefaultServiceManager();
        manager.put(DaltaliaObjectResolver.ROLE, _resolver);
        manager.put(RightsManager.ROLE, _rightsManager);
        manager.put(CurrentUserProvider.ROLE, new CurrentUserProvider(user, superUser));
        manager.put(CommentListenerExtensionPoint.ROLE, new CommentListenerExtensionPoint());
        action.service(manager);
        Map<String, Object> objectModel = new HashMap<>();
        objectModel.put("parent-context", parameters);
        return action.act(null, null, objectModel, null, Parameters.EMPTY_PARAMETERS);
    }
    
    private Map moderate(ServiceableAction action, String user, boolean superUser, Map<String, List<String>> contentsIds) throws Exception
    {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("contentsIds", contentsIds);
        return act(action, user, superUser, parameters);
    }
    
    private Map<String, Object> edit(String contentId, String commentId, String name, String email, boolean hidden, String url, String text)
    {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(EditCommentAction.PARAMETER_CONTENT_ID, contentId);
        parameters.put(EditCommentAction.PARAMETER_COMMENT_ID, commentId);
        parameters.put(EditCommentAction.PARAMETER_AUTHOR_NAME, name);
        parameters.put(EditCommentAction.PARAMETER_AUTHOR_EMAIL, email);
        parameters.put(EditCommentAction.PARAMETER_AUTHOR_EMAILHIDDEN, hidden);
        parameters.put(EditCommentAction.PARAMETER_AUTHOR_URL, url);
        parameters.put(EditCommentAction.PARAMETER_TEXT, text);
        return parameters;
    }
    
    /**
     * A moderator validates two comments: both are validated, saved and reported.
     * @throws Exception if the action fails.
     */
    @Test
    public void validate() throws Exception
    {
        Map results = moderate(new ValidateCommentAction(), "mod", false, Map.of("c1", List.of("comment-1", "comment-3")));
        
        assertEquals(Map.of("validated", "c1/comment-1,c1/comment-3"), results);
        assertTrue(_content.getComment("comment-1").isValidated());
        assertFalse(_content.getComment("comment-2").isValidated());
        assertTrue(_content.getComment("comment-3").isValidated());
        assertNotNull(_content.getLastModified());
    }
    
    /**
     * A moderator invalidates a validated comment: it is invalidated, saved and reported.
     * @throws Exception if the action fails.
     */
    @Test
    public void invalidate() throws Exception
    {
        _content.getComment("comment-2").setValidated(true);
        
        Map results = moderate(new InvalidateCommentAction(), "mod", false, Map.of("c1", List.of("comment-2")));
        
        assertEquals(Map.of("invalidated", "c1/comment-2"), results);
        assertFalse(_content.getComment("comment-2").isValidated());
        assertNotNull(_content.getLastModified());
    }
    
    /**
     * A moderator edits a comment: the values are set, blank email and URL become null, and it is saved.
     * @throws Exception if the action fails.
     */
    @Test
    public void edit() throws Exception
    {
        Map results = act(new EditCommentAction(), "mod", false, edit("c1", "comment-2", "Bob", " bob@example.org ", true, "  ", "new text"));
        
        assertTrue(results.isEmpty());
        Comment comment = _content.getComment("comment-2");
        assertEquals("Bob", comment.getAuthorName());
        assertEquals("bob@example.org", comment.getAuthorEmail());
        assertTrue(comment.isEmailHidden());
        assertNull(comment.getAuthorURL());
        assertEquals("new text", comment.getContent());
        assertNotNull(_content.getLastModified());
    }
    
    /**
     * Without the right on the content's name, nothing is touched: validate and invalidate report
     * NORIGHT once for the content, edit throws.
     * @throws Exception if an action fails otherwise.
     */
    @Test
    public void refusedRight() throws Exception
    {
        _rightsManager.grant("other", RIGHT, "/contents/c1");
        _content.getComment("comment-1").setValidated(true);
        
        assertEquals(Map.of("errors", "c1/" + VAL + "NORIGHT"), moderate(new ValidateCommentAction(), "other", false, Map.of("c1", List.of("comment-2", "comment-3"))));
        assertEquals(Map.of("errors", "c1/" + INVAL + "NORIGHT"), moderate(new InvalidateCommentAction(), "other", false, Map.of("c1", List.of("comment-1"))));
        assertThrows(IllegalStateException.class, () -> act(new EditCommentAction(), "other", false, edit("c1", "comment-1", "x", null, false, null, "y")));
        
        assertTrue(_content.getComment("comment-1").isValidated());
        assertFalse(_content.getComment("comment-2").isValidated());
        assertEquals("author0", _content.getComment("comment-1").getAuthorName());
        assertNull(_content.getLastModified());
    }
    
    /**
     * A super user holds no right and is still let through.
     * @throws Exception if an action fails.
     */
    @Test
    public void superUserSkipsRightsCheck() throws Exception
    {
        assertEquals(Map.of("validated", "c1/comment-1"), moderate(new ValidateCommentAction(), "root", true, Map.of("c1", List.of("comment-1"))));
        act(new EditCommentAction(), "root", true, edit("c1", "comment-1", "x", null, false, null, "y"));
        
        assertEquals("x", _content.getComment("comment-1").getAuthorName());
    }
    
    /**
     * An unknown content is reported without a content id and the next content is still
     * processed; edit rethrows.
     * @throws Exception if an action fails otherwise.
     */
    @Test
    public void unknownContent() throws Exception
    {
        Map<String, List<String>> contentsIds = new LinkedHashMap<>();
        contentsIds.put("missing", List.of("comment-1"));
        contentsIds.put("c1", List.of("comment-1"));
        
        Map results = moderate(new ValidateCommentAction(), "mod", false, contentsIds);
        
        assertEquals(Map.of("errors", VAL + "CONTENTNOTFOUND", "validated", "c1/comment-1"), results);
        assertThrows(UnknownDaltaliaObjectException.class, () -> act(new EditCommentAction(), "mod", false, edit("missing", "comment-1", "x", null, false, null, "y")));
    }
    
    /**
     * A content that takes no comments gets one error per comment id; edit throws.
     * @throws Exception if an action fails otherwise.
     */
    @Test
    public void nonCommentableContent() throws Exception
    {
        _resolver.add(new Content()
        {
            @Override
            public String getId()
            {
                return "page";
            }
            
            @Override
            public String getName()
            {
                return "news";
            }
        });
        String error = "page/" + INVAL + "CONTENTNOTCOMMENTABLE";
        
        assertEquals(Map.of("errors", error + "," + error), moderate(new InvalidateCommentAction(), "mod", false, Map.of("page", List.of("comment-1", "comment-2"))));
        assertThrows(IllegalStateException.class, () -> act(new EditCommentAction(), "mod", false, edit("page", "comment-1", "x", null, false, null, "y")));
    }
    
    /**
     * An unknown comment is reported and the other comments of the content are still processed;
     * edit rethrows.
     * @throws Exception if an action fails otherwise.
     */
    @Test
    public void unknownComment() throws Exception
    {
        _content.getComment("comment-2").setValidated(true);
        
        Map results = moderate(new InvalidateCommentAction(), "mod", false, Map.of("c1", List.of("comment-9", "comment-2")));
        
        assertEquals(Map.of("errors", "c1/" + INVAL + "COMMENTNOTFOUND", "invalidated", "c1/comment-2"), results);
        assertThrows(UnknownMetadataException.class, () -> act(new EditCommentAction(), "mod", false, edit("c1", "comment-9", "x", null, false, null, "y")));
    }
    
    /**
     * A comment already in the asked state is reported as a success and nothing is saved.
     * @throws Exception if the action fails.
     */
    @Test
    public void alreadyValidatedIsNotSaved() throws Exception
    {
        _content.getComment("comment-1").setValidated(true);
        
        assertEquals(Map.of("validated", "c1/comment-1"), moderate(new ValidateCommentAction(), "mod", false, Map.of("c1", List.of("comment-1"))));
        assertEquals(Map.of("invalidated", "c1/comment-2"), moderate(new InvalidateCommentAction(), "mod", false, Map.of("c1", List.of("comment-2"))));
        assertNull(_content.getLastModified());
    }
    
    /**
     * An edit that changes nothing, blank email and URL standing for none, saves nothing.
     * @throws Exception if the action fails.
     */
    @Test
    public void unchangedEditIsNotSaved() throws Exception
    {
        act(new EditCommentAction(), "mod", false, edit("c1", "comment-1", "author0", "", false, " ", "text0"));
        
        assertNull(_content.getLastModified());
    }
}
