/*
 * Checked exception with no fields or constructors beyond those inherited from Exception.
 */
package com.calrelor.ginger.model.exception;

public class ModelErrorException extends Exception
{
    private static final long VERSION_ID = 373093460766926872L;

}
