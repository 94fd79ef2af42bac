/*
 * Declares one check of an update against a deployment, returning a ValidationInfo.
 */
package com.dalvavo.updater.api;

import com.dalvavo.updater.ValidationInfo;
import com.dalvavo.updater.data.UpdateMetadata;

public interface IUpdateValidator
{
    public ValidationInfo validate(UpdateMetadata update, IDeployment deployment);
}
