package org.daltalia.cms.search.tool.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.daltalia.cms.contenttype.ContentTypeExtensionPoint;
import org.daltalia.cms.search.model.SearchCriterion;
import org.daltalia.cms.search.query.Query;
import org.daltalia.core.util.I18nizableText;
import org.daltalia.plugins.workflow.Workflow;
import org.daltalia.runtime.plugin.component.LogEnabled;
import org.apache.avalon.framework.activity.Disposable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.apache.avalon.framework.context.Context;
import org.apache.avalon.framework.context.ContextException;
import org.apache.avalon.framework.context.Contextualizable;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.slf4j.Logger;

/**
 * Base class for all the search tool models
 */
public abstract class AbstractSearchToolModel implements SearchToolModel, LogEnabled, Serviceable, Contextualizable, Configurable, Disposable
{
    /** Content type extension point */
    protected ContentTypeExtensionPoint _cTypeEP;
    /** Workflow manager */
    protected Workflow _workflow;
    /** Search model helper */
    protected SearchToolModelHelper _searchModelHelper;
    /** The logger */
    protected Logger _logger;
    /** The service manager */
    protected ServiceManager _manager;
    /** The context */
    protected Context _context;
    /** All the content types that are part of the search filter (should be empty when there is no filter) */
    protected Set<String> _cTypes;
    /** All the content types that are to be excluded from the search filter */
    protected Set<String> _excludedCTypes;
    /** Criteria associated to the default search */
    protected Map<String, SearchToolCriterion> _searchCriteria;
    /** Criteria associated to the advanced (extended) search */
    protected Map<String, SearchToolCriterion> _advancedSearchCriteria;
    /** Criteria associated to the faceted search */
    protected Map<String, SearchToolCriterion> _facetedCriteria;
    /** The result columns displayed by the tool UI */
    protected Map<String, SearchToolColumn> _columns;
    
    @Override
    public void setLogger(Logger logger)
    {
        _logger = logger;
    }

    /**
     * Retrieves the logger.
     * @return the logger.
     */
    protected final Logger getLogger()
    {
        return _logger;
    }
    
    @Override
    public void contextualize(Context context) throws ContextException
    {
        _context = context;
    }

    @Override
    public void service(ServiceManager manager) throws ServiceException
    {
        _cTypeEP = (ContentTypeExtensionPoint) manager.lookup(ContentTypeExtensionPoint.ROLE);
        _searchModelHelper = (SearchToolModelHelper) manager.lookup(SearchToolModelHelper.ROLE);
        _manager = manager;

        _workflow = (Workflow) manager.lookup(Workflow.ROLE);
    }
    
    @Override
    public void dispose()
    {
        // Nothing to do
    }

    /**
     * Reads nothing: content types, criteria and columns come only from the setters.
     */
    @Override
    public void configure(Configuration configuration) throws ConfigurationException
    {
        // Nothing to do
    }
    
    @Override
    public Set<String> getContentTypes(Map<String, Object> contextualParameters)
    {
        // setContentTypes must have been called first, because a null field makes this throw
        // NullPointerException. The view wraps the set held at call time, and a later setter call
        // swaps in a new set rather than changing this one.
        return Collections.unmodifiableSet(_cTypes);
    }
    
    /**
     * Sets the base content types to filter. A base content type means that every descending of this content type can be found in the results.
     * @param cTypes The base content types to filter
     */
    public void setContentTypes(Set<String> cTypes)
    {
        // Copied so that later changes to the caller's set do not alter the filter. A null
        // argument throws NullPointerException, and an empty set leaves no type filter.
        _cTypes = new HashSet<>(cTypes);
    }
    
    @Override
    public Set<String> getExcludedContentTypes(Map<String, Object> contextualParameters)
    {
        // setExcludedContentTypes must have been called first, because a null field makes this
        // throw NullPointerException.
        return Collections.unmodifiableSet(_excludedCTypes);
    }

    /**
     * Sets the base content types to exclude.
     * @param cTypes  The content types to exclude
     */
    public void setExcludedContentTypes(Set<String> cTypes)
    {
        _excludedCTypes = new HashSet<>(cTypes);
    }
    
    @Override
    public Map<String, SearchToolCriterion> getCriteria(Map<String, Object> contextualParameters)
    {
        // setCriteria must have been called first. The map is read-only, and its iteration order
        // is the order in which criteria were given.
        return Collections.unmodifiableMap(_searchCriteria);
    }
    
    /**
     * Sets the criteria specific for the search tool
     * @param criteria The criteria
     */
    public void setCriteria(Collection<SearchToolCriterion> criteria)
    {
        // LinkedHashMap keeps criteria in the order of the collection. With a duplicate id, the
        // later criterion replaces the earlier one but stays at the earlier one's position.
        _searchCriteria = new LinkedHashMap<>();
        for (SearchCriterion criterion : criteria)
        {
            _searchCriteria.put(criterion.getId(), (SearchToolCriterion) criterion);
        }
    }
    
    @Override
    public Map<String, SearchToolCriterion> getAdvancedCriteria(Map<String, Object> contextualParameters)
    {
        return Collections.unmodifiableMap(_advancedSearchCriteria);
    }

    /**
     * Sets the criteria specific for the extended search
     * @param criteria The criteria
     */
    public void setAdvancedCriteria(Collection<SearchToolCriterion> criteria)
    {
        // Same ordering and duplicate-id rule as setCriteria: the last criterion with a given id
        // wins.
        _advancedSearchCriteria = new LinkedHashMap<>();
        for (SearchToolCriterion criterion : criteria)
        {
            _advancedSearchCriteria.put(criterion.getId(), criterion);
        }
    }
    
    @Override
    public Map<String, SearchToolCriterion> getFacetedCriteria(Map<String, Object> contextualParameters)
    {
        return Collections.unmodifiableMap(_facetedCriteria);
    }

    /**
     * Sets the criteria specific for the faceted search
     * @param criteria The criteria
     */
    public void setFacetedCriteria(Collection<SearchCriterion> criteria)
    {
        _facetedCriteria = new LinkedHashMap<>();
        for (SearchCriterion criterion : criteria)
        {
            // Every element must actually be a SearchToolCriterion, otherwise this throws
            // ClassCastException partway through and leaves the map partly filled.
            _facetedCriteria.put(criterion.getId(), (SearchToolCriterion) criterion);
        }
    }
    
    @Override
    public Map<String, SearchToolColumn> getResultFields(Map<String, Object> contextualParameters)
    {
        return Collections.unmodifiableMap(_columns);
    }

    /**
     * Sets the result columns of the tool
     * @param fields The list of displayed search tool columns
     */
    public void setResultFields(Collection<SearchToolColumn> fields)
    {
        // Columns keep the order given and are keyed by id. A later column with the same id
        // replaces the earlier one at its original position.
        _columns = new LinkedHashMap<>();
        for (SearchToolColumn column : fields)
        {
            _columns.put(column.getId(), column);
        }
    }
    
    /**
     * Utility method which build an {@link IndexingFieldCriterion} configuration from the given parameters 
     * @param contentTypeId the content type id (optional)
     * @param path the indexing path
     * @param operator The search operator (<i>OPERATOR_EXACT_MATCH</i>, <i>OPERATOR_IS_OR_IS_IN</i>, <i>OPERATOR_CONTAINS_ONE_OF_WORD</i>, <i>OPERATOR_CONTAINS_PHRASE_WORD</i>...)
     * @return the configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getIndexingFieldCriteriaConfiguration(String contentTypeId, String path, Query.Operator operator) throws ConfigurationException
    {
        // A null group means no group child is added.
        return getIndexingFieldCriteriaConfiguration(contentTypeId, path, operator, null);
    }
    
    /**
     * Utility method which build an {@link IndexingFieldCriterion} configuration from the given parameters 
     * @param contentTypeId the content type id (optional)
     * @param path the indexing path
     * @param operator The search operator (<i>OPERATOR_EXACT_MATCH</i>, <i>OPERATOR_IS_OR_IS_IN</i>, <i>OPERATOR_CONTAINS_ONE_OF_WORD</i>, <i>OPERATOR_CONTAINS_PHRASE_WORD</i>...)
     * @param group The group to assign the criterion to (optional)
     * @return the configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getIndexingFieldCriteriaConfiguration(String contentTypeId, String path, Query.Operator operator, I18nizableText group) throws ConfigurationException
    {
        // The result is rooted in a new, empty "criteria" element.
        return getIndexingFieldCriteriaConfiguration(new DefaultConfiguration("criteria"), contentTypeId, path, operator, group);
    }

    /**
     * Utility method which build an {@link IndexingFieldCriterion} configuration from the given parameters 
     * @param originalConf The configuration to update (will be cloned)
     * @param contentTypeId the content type id (optional)
     * @param path the indexing path
     * @param operator The search operator (<i>OPERATOR_EXACT_MATCH</i>, <i>OPERATOR_IS_OR_IS_IN</i>, <i>OPERATOR_CONTAINS_ONE_OF_WORD</i>, <i>OPERATOR_CONTAINS_PHRASE_WORD</i>...)
     * @param group The group to assign the criterion to (optional)
     * @return the configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getIndexingFieldCriteriaConfiguration(Configuration originalConf, String contentTypeId, String path, Query.Operator operator, I18nizableText group) throws ConfigurationException
    {
        // Children are added to this copy, so originalConf itself gets no new child elements.
        DefaultConfiguration conf = new DefaultConfiguration(originalConf);
        DefaultConfiguration metaConf = new DefaultConfiguration("field");
        conf.addChild(metaConf);
        metaConf.setAttribute("path", path);

        // With a null operator no test-operator child is written.
        if (operator != null)
        {            
            DefaultConfiguration opConf = new DefaultConfiguration("test-operator");
            conf.addChild(opConf);
            opConf.setValue(operator.getName());
        }
        
        // Add the content types to search
        Set<String> contentTypes = _searchModelHelper.getAllContentTypes(this, Collections.emptyMap());
        DefaultConfiguration cTypesConf = new DefaultConfiguration("contentTypes");
        conf.addChild(cTypesConf);
        for (String contentType : contentTypes)
        {
            DefaultConfiguration cTypeConf = new DefaultConfiguration("type");
            cTypeConf.setAttribute("id", contentType);
            cTypesConf.addChild(cTypeConf);
        }
        // baseId is written only when a content type is given, while the full type list is always
        // present.
        if (contentTypeId != null)
        {
            cTypesConf.setAttribute("baseId", contentTypeId);
        }

        // Add group
        if (group != null)
        {
            DefaultConfiguration groupConf = new DefaultConfiguration("group");
            // Tells readers of the configuration whether the value below is an i18n key or a
            // literal label.
            groupConf.setAttribute("i18n", group.isI18n());
            // An i18n group is written as "catalogue:key", e.g. catalogue "plugin.cms" and key
            // "GROUP" give "plugin.cms:GROUP". Otherwise the plain label is used.
            groupConf.setValue(group.isI18n() ? group.getCatalogue() + ":" + group.getKey() : group.getLabel());
            conf.addChild(groupConf);
        }
        
        return conf;
    }

    /**
     * Gets the configuration for a criterion on a system property
     * @param contentTypeId Id of the content type to consider. Can be null
     * @param property The property to consider
     * @return The configuration
     */
    protected Configuration getSystemCriteriaConfiguration(String contentTypeId, String property) 
    {
        // Returns null rather than throwing when the configuration cannot be built.
        return getSystemCriteriaConfiguration(contentTypeId, property, null);
    }
    
    /**
     * Gets the configuration for a criterion on a system property
     * @param contentTypeId Id of the content type to consider. Can be null
     * @param property The property to consider
     * @param group the search group
     * @return The configuration, or null if it could not be built
     */
    protected Configuration getSystemCriteriaConfiguration(String contentTypeId, String property, I18nizableText group) 
    {
        // A ConfigurationException is swallowed and null is returned, so callers must check for
        // null.
        try
        {
            return getSystemCriteriaConfiguration(new DefaultConfiguration("criteria"), contentTypeId, property, group);
        }
        catch (ConfigurationException error)
        {
            return null;
        }
    }
    
    /**
     * Gets the configuration for a criterion on a system property
     * @param originalConf The configuration to update (will be cloned)
     * @param contentTypeId Id of the content type to consider. Can be null
     * @param property The property to consider
     * @param group the search group
     * @return The configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getSystemCriteriaConfiguration(Configuration originalConf, String contentTypeId, String property, I18nizableText group) throws ConfigurationException
    {
        // Children are added to this copy, so originalConf itself gets no new child elements.
        DefaultConfiguration conf = new DefaultConfiguration(originalConf);
        
        DefaultConfiguration propConf = new DefaultConfiguration("systemProperty");
        propConf.setAttribute("name", property);
        conf.addChild(propConf);

        // Add the content types to search
        Set<String> contentTypes = _searchModelHelper.getAllContentTypes(this, Collections.emptyMap());
        DefaultConfiguration cTypesConf = new DefaultConfiguration("contentTypes");
        conf.addChild(cTypesConf);
        for (String contentType : contentTypes)
        {
            DefaultConfiguration cTypeConf = new DefaultConfiguration("type");
            cTypeConf.setAttribute("id", contentType);
            cTypesConf.addChild(cTypeConf);
        }
        if (contentTypeId != null)
        {
            cTypesConf.setAttribute("baseId", contentTypeId);
        }
        
        // Add group
        if (group != null)
        {
            // Same group encoding as for indexing field criteria: "catalogue:key" when i18n,
            // otherwise the label.
            DefaultConfiguration groupConf = new DefaultConfiguration("group");
            groupConf.setAttribute("i18n", group.isI18n());
            groupConf.setValue(group.isI18n() ? group.getCatalogue() + ":" + group.getKey() : group.getLabel());
            conf.addChild(groupConf);
        }
            
        return conf;
    }

    /**
     * Gets the configuration for a criterion on a custom criterion
     * @param originalConf The configuration to update (will be cloned)
     * @param contentTypeId Id of the content type to consider. Can be null
     * @param customCriterionId The ID of the custom criterion to use
     * @param group the search group
     * @return The configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getCustomCriteriaConfiguration(Configuration originalConf, String contentTypeId, String customCriterionId, I18nizableText group) throws ConfigurationException
    {
        // Children are added to this copy, so originalConf itself gets no new child elements.
        DefaultConfiguration conf = new DefaultConfiguration(originalConf);
        
        DefaultConfiguration customCriterionConf = new DefaultConfiguration("customCriterion");
        customCriterionConf.setAttribute("id", customCriterionId);
        conf.addChild(customCriterionConf);

        // Add the content types to search
        Set<String> contentTypes = _searchModelHelper.getAllContentTypes(this, Collections.emptyMap());
        DefaultConfiguration cTypesConf = new DefaultConfiguration("contentTypes");
        conf.addChild(cTypesConf);
        for (String contentType : contentTypes)
        {
            DefaultConfiguration cTypeConf = new DefaultConfiguration("type");
            cTypeConf.setAttribute("id", contentType);
            cTypesConf.addChild(cTypeConf);
        }
        if (contentTypeId != null)
        {
            cTypesConf.setAttribute("baseId", contentTypeId);
        }
        
        // Add group
        if (group != null)
        {
            // Same group encoding as the other criterion builders.
            DefaultConfiguration groupConf = new DefaultConfiguration("group");
            groupConf.setAttribute("i18n", group.isI18n());
            groupConf.setValue(group.isI18n() ? group.getCatalogue() + ":" + group.getKey() : group.getLabel());
            conf.addChild(groupConf);
        }
            
        return conf;
    }
    
    /**
     * Gets the configuration for a column based on the given metadata
     * @param contentTypeId Id of the content type associated to the column
     * @param metadataPath Path of the metadata associated to the column
     * @return The configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getMetadataColumnConfiguration(String contentTypeId, String metadataPath) throws ConfigurationException
    {
        // The result is rooted in a new, empty "column" element.
        return getMetadataColumnConfiguration(new DefaultConfiguration("column"), contentTypeId, metadataPath);
    }
    
    /**
     * Gets the configuration for a column based on the given metadata
     * @param originalConf The configuration to update (will be cloned)
     * @param contentTypeId Id of the content type associated to the column
     * @param metadataPath Path of the metadata associated to the column
     * @return The configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getMetadataColumnConfiguration(Configuration originalConf, String contentTypeId, String metadataPath) throws ConfigurationException
    {
        // Children are added to this copy, so originalConf itself gets no new child elements.
        DefaultConfiguration conf = new DefaultConfiguration(originalConf);
        
        DefaultConfiguration metaConf = new DefaultConfiguration("metadata");
        conf.addChild(metaConf);
        metaConf.setAttribute("path", metadataPath);
        
        // Unlike the system property column, the contentType child is added here whether or not an
        // id is given.
        DefaultConfiguration cTypeConf = new DefaultConfiguration("contentType");
        conf.addChild(cTypeConf);
        cTypeConf.setAttribute("id", contentTypeId);

        return conf;
    }
    
    /**
     * Gets the configuration for a column based on the given system property
     * @param contentTypeId Id of the content type associated to the column
     * @param property Name of the property associated to the column
     * @return The configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getSystemColumnConfiguration(String contentTypeId, String property) throws ConfigurationException
    {
        // The result is rooted in a new, empty "column" element.
        return getSystemColumnConfiguration(new DefaultConfiguration("column"), contentTypeId, property);
    }
    
    /**
     * Gets the configuration for a column based on the given system property
     * @param originalConf The configuration to update (will be cloned). Can be null
     * @param contentTypeId Id of the content type associated to the column. Can be null
     * @param property Name of the property associated to the column
     * @return The configuration
     * @throws ConfigurationException if an error occurs while building the configuration
     */
    protected Configuration getSystemColumnConfiguration(Configuration originalConf, String contentTypeId, String property) throws ConfigurationException
    {
        // A null originalConf falls back to an empty "column" element, so callers may pass null.
        DefaultConfiguration conf = originalConf != null ? new DefaultConfiguration(originalConf) : new DefaultConfiguration("column");
        
        DefaultConfiguration propConf = new DefaultConfiguration("systemProperty");
        propConf.setAttribute("name", property);
        conf.addChild(propConf);
        
        // With no content type the column names only the system property.
        if (contentTypeId != null)
        {
            DefaultConfiguration cTypeConf = new DefaultConfiguration("contentType");
            cTypeConf.setAttribute("id", contentTypeId);
            conf.addChild(cTypeConf);
        }
        
        return conf;
    }
    
}
