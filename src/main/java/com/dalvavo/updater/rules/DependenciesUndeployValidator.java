/*
 * Before an update is undeployed, asks the deployment's local repository for installed updates
 * that depend on it, and refuses removal while any exist. The static initializer registers the
 * class as implementation "1" of IUpdateUndeployValidator. Each dependent gets a message naming it
 * and the update being removed, and exceptions become an invalid result with the stack trace.
 */
package com.dalvavo.updater.rules;

import com.dalvavo.BaseException;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.ValidationInfo;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateUndeployValidator;
import com.dalvavo.updater.data.UpdateMetadata;

import java.util.Collection;

public class DependenciesUndeployValidator implements IUpdateUndeployValidator
{
  static { ServiceLocator.getInstance().register(IUpdateUndeployValidator.class.getName(),"1", DependenciesUndeployValidator.class.getName()); }

  public ValidationInfo validate(UpdateMetadata update, IDeployment deployment)
  {
    ValidationInfo validationInfo = ValidationInfo.makeValid();

    try
    {
      Collection<UpdateMetadata> dependents = deployment.getLocalUpdatesRepository().findInstalledDependents(update.getId());
      if ( !dependents.isEmpty() )
      {
        // Validity is cleared once before the loop, because a single dependent is enough to block
        // removal.
        validationInfo.setValid(false);

        for (UpdateMetadata m : dependents)
        {
          validationInfo.addValidationMessage ( 
                  "Dependency error. Update ["+ m.getId()+"], depends on ["+ update.getId()+"]." );
        }
      }
    }
    catch ( RuntimeException e )
    {
      validationInfo.setValid(false);
      validationInfo.addValidationMessage( BaseException.stackTrace(e) );
    }
    catch ( Exception e )
    {
      validationInfo.setValid(false);
      validationInfo.addValidationMessage(BaseException.stackTrace(e));
    }

    return validationInfo;
  }
}
