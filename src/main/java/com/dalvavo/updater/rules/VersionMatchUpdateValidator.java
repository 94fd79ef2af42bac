/*
 * Refuses an update that was built for a different application version than the one the deployment
 * runs. The static initializer registers the class as implementation "2" of
 * IUpdateDeployValidator. The comparison ignores case, so "1.2-rc" matches "1.2-RC", but "1.2"
 * does not match "1.2.0".
 */
package com.dalvavo.updater.rules;

import com.dalvavo.BaseException;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.ValidationInfo;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateDeployValidator;
import com.dalvavo.updater.data.UpdateMetadata;

public class VersionMatchUpdateValidator implements IUpdateDeployValidator
{
  static { ServiceLocator.getInstance().register(IUpdateDeployValidator.class.getName(),"2", VersionMatchUpdateValidator.class.getName()); }

  public ValidationInfo validate(UpdateMetadata update, IDeployment deployment)
  {
    ValidationInfo validationInfo = ValidationInfo.makeValid();

    try
    {
      // If the update's version is null, this throws NullPointerException, which the catch blocks
      // turn into an invalid result. A null deployment version simply fails the comparison.
      if ( !update.getApplicationVersion().equalsIgnoreCase( deployment.getApplicationVersion() ) )
      {
        validationInfo.addValidationMessage (
          "Version mismatch. Update version is [" + update.getApplicationVersion() + "], Deployment version is " 
          + deployment.getApplicationVersion() );
        validationInfo.setValid(false);
      }
    }
    catch ( RuntimeException e )
    {
      validationInfo.setValid(false);
      validationInfo.addValidationMessage(BaseException.stackTrace(e));
    }
    catch ( Exception e )
    {
      validationInfo.setValid(false);
      validationInfo.addValidationMessage(BaseException.stackTrace(e));
    }

    return validationInfo;
  }
}
