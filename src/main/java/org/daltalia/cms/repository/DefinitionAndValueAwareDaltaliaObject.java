package org.daltalia.cms.repository;

import org.daltalia.plugins.repository.data.ametysobject.DataAwareDaltaliaObject;
import org.daltalia.plugins.repository.data.holder.ModelAwareDataHolder;
import org.daltalia.runtime.model.DefinitionAndValue;

/**
 * Represents an {@link DaltaliaObject} able to store {@link Data} defined in {@link Model}
 * 
 * A {@link DataAwareDaltaliaObject} where data object are inputs as defined by the cms datamodel
 * (see {@link Model}).
 */
public interface DefinitionAndValueAwareDaltaliaObject extends DataAwareDaltaliaObject, ModelAwareDataHolder
{
    /**
     * Narrows the inherited return type, so callers get model-aware access to the data without
     * casting.
     */
    @Override
    ModelAwareDataHolder getDataHolder();
    
    /**
     * Get the definitionAndValue with the given name.
     * 
     * @param name The name of the {@link DefinitionAndValue} to retrieve.
     * @return The definitionAndValue.
     */
    DefinitionAndValue getDefinitionAndValue(String name);
}
