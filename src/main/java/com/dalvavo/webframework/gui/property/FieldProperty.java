/*
 * Adds textarea and password flags to the base field settings. Input reads them to choose a
 * textarea plus hidden input, or a password type with a masked display.
 */
package com.dalvavo.webframework.gui.property;

public class FieldProperty extends BaseProperty { 
	
	

	private Boolean isTextAreaFlag_;
	private boolean isPasswordFlag_ = false;
	
	

	public FieldProperty() {
		// Called again because the base constructor's call ran before this class's field
		// initializers.
		cleanUp();
	}
	
	@Override
	public void cleanUp() {
		setIsTextAreaFlag(false);
		setIsPasswordFlag(false);
		super.cleanUp();
	}
	
	public boolean getIsTextAreaFlag() {
		return isTextAreaFlag_;
	}

	public void setIsTextAreaFlag(boolean isTextAreaFlag) {
		this.isTextAreaFlag_ = isTextAreaFlag;
	}
	
	public boolean getIsPasswordFlag() {
		return isPasswordFlag_;
	}

	public void setIsPasswordFlag(boolean isPasswordFlag) {
		this.isPasswordFlag_ = isPasswordFlag;
	}

}
