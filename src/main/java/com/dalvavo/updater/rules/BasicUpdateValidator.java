/*
 * Registers itself with the service locator, when the class is initialized, as implementation "1"
 * of IUpdateValidator, and checks that both the update and the deployment passed to validate are
 * present. The result starts valid and is marked invalid, with a message, when an argument is
 * missing.
 */
package com.dalvavo.updater.rules;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.ValidationInfo;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateValidator;
import com.dalvavo.updater.data.UpdateMetadata;

public class BasicUpdateValidator implements IUpdateValidator
{
  static { ServiceLocator.getInstance().register(IUpdateValidator.class.getName(),"1", BasicUpdateValidator.class.getName()); }
    
  public ValidationInfo validate(UpdateMetadata update, IDeployment deployment)
  {
    ValidationInfo validationInfo = ValidationInfo.makeValid();

    try
    {
      // The checks are exclusive, so when both arguments are null only the update message is
      // recorded.
      if ( update == null )
      {
        validationInfo.addValidationMessage("Update archive is null.");
        validationInfo.setValid(false);
      }
      else if ( deployment  == null )
      {
        validationInfo.addValidationMessage("Deployment is null.");
        validationInfo.setValid(false);
      } 
    }
    catch ( RuntimeException e )
    {
      validationInfo.setValid(false);
      validationInfo.addValidationMessage(e.toString());
    }
    catch ( Exception e )
    {
      validationInfo.setValid(false);
      validationInfo.addValidationMessage(e.toString());
    }

    return validationInfo;
  }
}
