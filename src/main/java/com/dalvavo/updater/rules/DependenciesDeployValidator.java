/*
 * Checks, before an update is deployed, that every update it lists as a dependency is already
 * installed in the deployment's local repository. The static initializer registers the class as
 * implementation "1" of IUpdateDeployValidator. Each missing dependency adds its own message and
 * marks the result invalid. An exception thrown during the check becomes an invalid result
 * carrying its stack trace instead of propagating.
 */
package com.dalvavo.updater.rules;

import com.dalvavo.BaseException;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.ValidationInfo;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateDeployValidator;
import com.dalvavo.updater.data.UpdateMetadata;

import java.util.List;

public class DependenciesDeployValidator implements IUpdateDeployValidator
{
  static { ServiceLocator.getInstance().register(IUpdateDeployValidator.class.getName(),"1", DependenciesDeployValidator.class.getName()); }

  public ValidationInfo validate(UpdateMetadata update, IDeployment deployment)
  {
    ValidationInfo validationInfo = ValidationInfo.makeValid();

    try
    {
      // An empty dependency list leaves the result valid without touching the deployment, so a
      // null deployment only fails once there is at least one dependency.
      if ( !update.getDependencyIds().isEmpty() )
      {
        List<String> ids = update.getDependencyIds();
        for ( String updateId : ids )
        {
          if ( !updateInstalled(updateId, deployment) )
          {
            validationInfo.addValidationMessage("Dependency error. Update [" + updateId + "], is required .");
            validationInfo.setValid(false);
          }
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

  /**
   * An update counts as installed when the repository's lookup by id returns a non-null record.
   */
  private boolean updateInstalled( String updateId, IDeployment deployment )
  {
    return deployment.getLocalUpdatesRepository().findInstalledUpdate(updateId) != null;
  }
}
