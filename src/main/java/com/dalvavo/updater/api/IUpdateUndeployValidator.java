/*
 * Subtype of IUpdateValidator used for undeploy validation; it declares nothing new.
 */
package com.dalvavo.updater.api;

public interface IUpdateUndeployValidator extends IUpdateValidator
{

}
