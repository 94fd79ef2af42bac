/*
 * Renders one labelled form field as an HTML string from a FieldProperty. InputTag copies the
 * property's values into this object's fields, turning booleans into "true"/"false" strings, then
 * calls html, which concatenates the markup, resets the fields and returns the result. InputTag
 * finally calls cleanUp on the property so it can be reused. Because html reads state that
 * InputTag has just written, one instance renders one field at a time. Field values pass through
 * the IStringEscape service, which is looked up when an Input is constructed.
 */
package com.dalvavo.webframework.gui;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.system.ServiceLocatorException;
import com.dalvavo.webframework.api.IStringEscape;
import com.dalvavo.webframework.gui.property.FieldProperty;

public class Input 
{ 
	private static final long serialVersionUID = -5034509220174254607L; 
	
	private String id_ = "";
	private String textLabel_ = "";
	private String containerClass_ = "";
	private String valueItem_ = "";
	private String displayMode_ = "RW";
	private String requiredItem_="";
	private String validationRegExp_= "";
	private String validationMessage_ = "";
	private String otherAttributes_ = "";
	private String isTextAreaFlag_ = "false";
	private String includeClear_ = "false";
	private String isPasswordFlag_ ="false";
	/**
	 * Static, so every Input shares the escaper assigned by the most recently constructed
	 * instance.
	 */
	private static IStringEscape stringEscape_;
	
	/**
	 * Throws if the service locator cannot supply the IStringEscape singleton.
	 */
	public Input() throws ServiceLocatorException {
		stringEscape_ = (IStringEscape)ServiceLocator.getInstance()
		.singleton(IStringEscape.class.getName());
	}
	
	private String html()
	{
		String inputFieldString = "";
			 
		inputFieldString += "<div class='" + containerClass_ + "'>";
			inputFieldString += " <div class='fieldItemLabel'>"; 
				inputFieldString += "  <label for='" + id_ + "'>" + textLabel_ + "</label>";
			inputFieldString += " </div>";
			// Write section: any display mode containing W emits an editable control; for "W"
			// alone the container gets showField and no read-only div follows.
			if (displayMode_.indexOf("W") >= 0)
			{   
				String optional_class = ((displayMode_ != "RW" && displayMode_ != "WR")?" showField" : " hideField");
				inputFieldString += " <div class='fieldItemInput " + optional_class + "' id='" + id_ + "_Input'>";		
		
					 // A required field gets a red asterisk before its control.
					 if (requiredItem_.length() > 0 && requiredItem_.equalsIgnoreCase("true") )
					 {
						 inputFieldString += "<div style='color:red; float:right;'> *</div>" ;
		
					 }
					 
					 if (isTextAreaFlag_ == "false")
					 {
						 inputFieldString += "  <input";
						 inputFieldString += "   name='" + id_ + "' id='" + id_ + "'"; 
					 }
					 else 
					 {
						 // The textarea takes the _TA_Holder name so that the hidden input written
						 // below can carry the field's real id and name.
						 inputFieldString += "  <textarea"; 
						 inputFieldString += "   name='" + id_ + "_TA_Holder' id='" + id_ + "_TA_Holder' ";  
					 }
					 
					 if ("true".equals(isPasswordFlag_)) {

						 inputFieldString += "   type='password'";
					 }
					 else {
						 inputFieldString += "   type='text'";  
					 }
					 
					if (requiredItem_.length() > 0 && requiredItem_.equalsIgnoreCase("true"))
					{
							inputFieldString += " required='true' ";
							// The default message is added only when no custom one exists, because
							// the next block adds the custom message, so at most one
							// invalidMessage attribute appears.
							if (validationMessage_.length() == 0)
							{
								inputFieldString += " invalidMessage='A value is required for this field'";
							}
					}		  
					if (validationMessage_.length() > 0)
					{
						inputFieldString += " invalidMessage='" + validationMessage_ + "'";
					}
					if (validationRegExp_.length() > 0)
					{
						inputFieldString += " regExp='" + validationRegExp_ + "'";
					}
		
					if (otherAttributes_.length() > 0)
					{
						inputFieldString += " " + otherAttributes_;
					}
						 
				if (isTextAreaFlag_ == "false")
				{
					String tmp = "";
					// Null or empty values skip the escaper and give value="".
					if (valueItem_ != null && !"".equals(valueItem_)) {
						tmp = stringEscape_.escapeHtml(valueItem_);
					}
					inputFieldString += "   value=\"" + tmp + "\"";  
					inputFieldString += "  />";
				} 
				else 
				{
					inputFieldString += ">";
					// The textarea body shows the escaped value, and the hidden input below
					// repeats it under the field's own id.
					String tmp = stringEscape_.escapeHtml(valueItem_);
						inputFieldString += tmp + "</textarea>";
	
						inputFieldString += "  <input";
						inputFieldString += "   name='" + id_ + "' id='" + id_ + "'"; 
						inputFieldString += "   value=\"" + stringEscape_.escapeHtml(valueItem_) + "\" style='display:none' >";
				}
				 
				 inputFieldString += " </div>";
			}
			// Read section: modes containing R add a display div, so "RW" renders both the control
			// and the read-only text.
			if (displayMode_.indexOf("R") >= 0)
			{ 
				 // Textarea displays get an extra wrapper div, which is closed after the display
				 // div.
				 if (isTextAreaFlag_ == "true")
				 {
					 inputFieldString += "<div class='fieldItemTextAreaDisplay'>";
				 }					 
				 
				 inputFieldString += " <div class='fieldItemDisplay showField' id='" + id_ + "_Display'>";
				 if ("true".equals(isPasswordFlag_))
				 {
					 // Passwords show a fixed mask instead of the value.
					 inputFieldString += "XXXXXXXXXX";
				 }
				 else {
					 String tmp = "";
					 if (valueItem_ != null && !"".equals(valueItem_)) {
						 tmp = stringEscape_.escapeHtml(valueItem_);
					 }

					 inputFieldString += tmp;
				 }
				 inputFieldString += " </div>";
				 
				 if (isTextAreaFlag_ == "true")
				 {
					 inputFieldString += "</div>";
				 }	 
			}
		
		inputFieldString += "</div>";
		
		// The clear div goes outside the container so that it follows the whole field.
		if (includeClear_.equalsIgnoreCase("true"))
		{
			inputFieldString += "<div class='clear'></div>";
		}
		
		isTextAreaFlag_ = "false";
		paramReset();
		return inputFieldString;
	}
	
	/**
	 * Entry point: the FieldProperty supplies every attribute, and the value passes through
	 * encodeString first. The property is cleaned after rendering, so its values are gone once
	 * this returns.
	 */
	public String InputTag (FieldProperty propObj)
	{
		id_ = propObj.getId();
		textLabel_ = propObj.getTextLabel();
		containerClass_ = propObj.getContainerClass();
		valueItem_ = encodeString(propObj.getValueItem());
		displayMode_ = propObj.getDisplayMode();  
		requiredItem_ =(propObj.getRequiredItem())? "true" : "false";
		validationRegExp_ = propObj.getValidationRegExp();
		validationMessage_ = propObj.getValidationMessage();
		otherAttributes_ = propObj.getOtherAttributes();
		isTextAreaFlag_ = (propObj.getIsTextAreaFlag()) ? "true" : "false";
		includeClear_ =  (propObj.getIsIncludeClear()) ? "true" : "false";
		isPasswordFlag_ = (propObj.getIsPasswordFlag()) ? "true" : "false";
		
		String toReturn = html();
		
		propObj.cleanUp();
		
		return toReturn;
	}
	
	/**
	 * Restores defaults, with displayMode_ back to "RW".
	 */
	public void paramReset()
	{
		id_ = "";
		textLabel_ = "";
		containerClass_ = "";
		valueItem_ = "";
		displayMode_ = "RW";
		requiredItem_= "";
		validationRegExp_= "";
		validationMessage_ = "";
		otherAttributes_ = "";
		isTextAreaFlag_ = "false";
		isPasswordFlag_ ="false";
	}
	
	
	/**
	 * Hook for encoding string characters into HTML entities;
	 * currently returns the string unchanged.
	 */
	public String encodeString(String aString)
	{
		return aString;
	}
}
