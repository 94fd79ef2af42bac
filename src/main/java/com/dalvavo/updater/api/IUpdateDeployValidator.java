/*
 * Subtype of IUpdateValidator used for deploy validation; it declares nothing new.
 */
package com.dalvavo.updater.api;

public interface IUpdateDeployValidator extends IUpdateValidator
{

}
