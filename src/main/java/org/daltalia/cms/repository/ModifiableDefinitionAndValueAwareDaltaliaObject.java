package org.daltalia.cms.repository;

import org.daltalia.plugins.repository.data.ametysobject.ModifiableDataAwareDaltaliaObject;
import org.daltalia.plugins.repository.data.holder.ModifiableModelAwareDataHolder;
import org.daltalia.plugins.repository.data.holder.group.impl.ModifiableModelAwareComposite;
import org.daltalia.plugins.repository.data.holder.group.impl.ModifiableModelAwareRepeater;
import org.daltalia.runtime.model.BadItemTypeException;
import org.daltalia.runtime.model.UndefinedItemPathException;

/**
 * Modifiable version of an {@link DefinitionAndValueAwareDaltaliaObject} allowing to modify some data properties.
 * 
 * A {@link ModifiableDataAwareDaltaliaObject} where data object are inputs as defined by the cms datamodel (see {@link Model}).
 */
public interface ModifiableDefinitionAndValueAwareDaltaliaObject extends DefinitionAndValueAwareDaltaliaObject, ModifiableDataAwareDaltaliaObject, ModifiableModelAwareDataHolder
{
    /**
     * Redeclared because two parent interfaces both declare getDataHolder; this return type must
     * fit both, and lets callers write data.
     */
    @Override
    public ModifiableModelAwareDataHolder getDataHolder();
    
    /**
     * Returns the modifiable composite, so nested data can be edited in place.
     */
    @Override
    public ModifiableModelAwareComposite getComposite(String compositePath) throws UndefinedItemPathException, BadItemTypeException;
    
    /**
     * Likewise returns the modifiable repeater, so its entries can be changed.
     */
    @Override
    public ModifiableModelAwareRepeater getRepeater(String repeaterPath) throws UndefinedItemPathException, BadItemTypeException;
    
}
