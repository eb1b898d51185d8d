package org.daltalia.cms.repository;

import org.daltalia.plugins.repository.DaltaliaObject;

/**
 * A content of the CMS.
 */
public interface Content extends DaltaliaObject
{
    // The actions need no more than the id and the name.
}
