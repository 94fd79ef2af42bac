/*
 * Holds the result of validating an update: a valid flag and a collection of messages, set through
 * the constructor, the setters or addValidationMessage; makeValid gives a passing result with an
 * empty list.
 */
package com.dalvavo.updater;

import java.util.ArrayList;
import java.util.Collection;

public class ValidationInfo
{
    private boolean valid_;
    private Collection<String> validationMessages_;


    /**
     * Leaves the flag false and the message collection null until it is set or a message is added.
     */
    public ValidationInfo() { }

    public ValidationInfo(boolean valid, Collection<String> validationMessages)
    {
        this.valid_ = valid;
        this.validationMessages_ = validationMessages;
    }

    public boolean isValid()
    {
        return valid_;
    }
    public void setValid(boolean valid)
    {
        this.valid_ = valid;
    }
    public Collection<String> getValidationMessages()
    {
        return validationMessages_;
    }
    public void setValidationMessages(Collection<String> validationMessages)
    {
        this.validationMessages_ = validationMessages;
    }

    public void addValidationMessage(String message)
    {
        // Creates the list on first use, so messages can be added after the no-argument
        // constructor.
        if(validationMessages_ == null) validationMessages_ = new ArrayList<>();

        validationMessages_.add(message);
    }

    public static ValidationInfo makeValid()
    {
        return new ValidationInfo(true, new ArrayList<String>());
    }
}
