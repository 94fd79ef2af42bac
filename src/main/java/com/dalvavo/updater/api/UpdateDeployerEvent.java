/*
 * An event that carries only its source and adds nothing to EventObject.
 */
package com.dalvavo.updater.api;

import java.util.EventObject;

public class UpdateDeployerEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public UpdateDeployerEvent(Object source)
    {
        super(source);
    }
}
