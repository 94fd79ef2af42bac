/*
 * Holds the settings of one form field as mutable properties that Input reads when rendering. The
 * constructor calls cleanUp, so after construction the strings are empty and the Boolean flags are
 * false rather than null. Callers set values and hand the object to Input.InputTag, which resets
 * it through cleanUp for reuse.
 */
package com.dalvavo.webframework.gui.property;

public class BaseProperty { 

	
	/**
	 * cleanUp is overridable, so a subclass override runs here before the subclass's own field
	 * initializers.
	 */
	public BaseProperty() { 
		cleanUp();
	}
	
	/**
	 * Input looks for the letters W and R in the display mode; the blank mode renders only the
	 * label.
	 */
	public static final String DISPLAY_MODE_READ = "R";
	public static final String DISPLAY_MODE_WRITE = "W";
	public static final String DISPLAY_MODE_READWRITE = "RW";
	public static final String DISPLAY_MODE_BLANK = "";
	
	
	private String id_;
	private String textLabel_;
	private String containerClass_;
	private String valueItem_;
	
	private String displayMode_;
	private String type_;
	private String validationRegExp_;
	private String validationMessage_;
	private Boolean requiredItem_;
	private String otherAttributes_;
	private Boolean isIncludeClear_;

	public void cleanUp() { 
		setId("");
		setTextLabel("");
		setContainerClass("");
		setValueItem("");
		setDisplayMode("");
		setType("");
		setValidationRegExp("");
		setValidationMessage("");
		setRequiredItem(false);
		setOtherAttributes("");
		setIsIncludeClear(false);
	}

	public String getId() {
		return id_;
	}

	public void setId(String id) {
		this.id_ = id;
	}

	public String getTextLabel() {
		return textLabel_;
	}

	public void setTextLabel(String textLabel) {
		this.textLabel_ = textLabel;
	}

	public String getContainerClass() {
		return containerClass_;
	}

	public void setContainerClass(String containerClass) {
		this.containerClass_ = containerClass;
	}

	public String getValueItem() {
		return valueItem_;
	}

	public void setValueItem(String valueItem) {
		this.valueItem_ = valueItem;
	}

	public String getDisplayMode() {
		return displayMode_;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode_ = displayMode;
	}

	public String getType() {
		return type_;
	}

	public void setType(String type) {
		this.type_ = type;
	}

	public String getValidationRegExp() {
		return validationRegExp_;
	}

	public void setValidationRegExp(String validationRegExp) {
		this.validationRegExp_ = validationRegExp;
	}

	public String getValidationMessage() {
		return validationMessage_; 
	}

	public void setValidationMessage(String validationMessage) {
		this.validationMessage_ = validationMessage;
	}
 
	/**
	 * Unboxes the Boolean, which is never null once cleanUp has run.
	 */
	public boolean getRequiredItem() {
		return requiredItem_;
	}

	public void setRequiredItem(boolean requiredItem) {
		this.requiredItem_ = requiredItem;
	}

	public String getOtherAttributes() {
		return otherAttributes_;
	}

	public void setOtherAttributes(String otherAttributes) {
		this.otherAttributes_ = otherAttributes;
	}

	public void setIsIncludeClear(boolean includeClear) {
		this.isIncludeClear_ = includeClear;
	}

	public boolean getIsIncludeClear() {
		return isIncludeClear_;
	}

 
}
